/*
 * Describes one request and how its reply is handled: the url, parameters, HTTP method, the class
 * the data is mapped into, and flags for the loading view, system errors, the login page and raw
 * replies. Constructors chain to shorter ones and each sets only its extra fields, so unset fields
 * keep their defaults: POST, loading shown, system errors off, login page on, raw reply off.
 */
package com.syrovio.framework.datatype.request;

/**
 * @description：请求内容包装类
 */
public class ReqBody {
    /** 请求参数*/
    public BaseRequest request;
    /** 接口URL*/
    public String url;
    /** 反射类型*/
    public Class<?> response;
    /** 是否需要显示加载*/
    public boolean needProgress = true;
    /** 是否要显示系统错误*/
    public boolean showSysError = false;
    /** 是否要显示登录页面*/
    public boolean showLoginPage = true;
    /** 返回原始数据*/
    public boolean respOrigin;
    /** 请求方式*/
    public ReqType reqType = ReqType.REQ_POST;
    /** 请求方式枚举*/
    public static enum ReqType{ REQ_POST, REQ_GET, REQ_PUT, REQ_DELETE, REQ_PATCH };
    /** 是否为外链请求*/
    public boolean isExternalUrl;

    /**
     * The url plus the class that a success reply's data object is mapped into; with a null class
     * the reply stays JSON and respOrigin decides whether the whole reply or only its data field
     * is delivered.
     */
    public ReqBody(String url, Class<?> response){
        this.url = url;
        this.response = response;
    }

    public ReqBody(String url,BaseRequest request,Class<?> response){
        this(url,response);
        this.request = request;
    }

    public ReqBody(String url,BaseRequest request,Class<?> response,ReqType reqType) {
         this(url,request,response);
         this.reqType = reqType;
    }

    public ReqBody(String url,BaseRequest request,Class<?> response,boolean showLoginPage,ReqType reqType) {
        this(url,request,response,reqType);
        this.showLoginPage = showLoginPage;
    }

    public ReqBody(String url,BaseRequest request,Class<?> response,ReqType reqType,boolean needProgress) {
        this(url,request,response,reqType);
        this.needProgress = needProgress;
    }

    public ReqBody(String url,BaseRequest request,Class<?> response,ReqType reqType,boolean needProgress,boolean showSysError) {
        this(url,request,response,reqType,needProgress);
        this.showSysError = showSysError;
    }

    /**
     * Example: (url, req, Cls, REQ_GET, false, true, false) gives a GET with no loading view,
     * system errors shown and no login page on code 401.
     */
    public ReqBody(String url,BaseRequest request,Class<?> response,ReqType reqType,boolean needProgress,boolean showSysError,boolean showLoginPage) {
        this(url,request,response,reqType,needProgress);
        this.showSysError = showSysError;
        this.showLoginPage = showLoginPage;
    }

    /**
     * Passes a null response class, so the reply stays JSON and respOrigin decides its shape.
     */
    public ReqBody(String url,BaseRequest request,boolean respOrigin,ReqType reqType) {
         this(url,request,null,reqType);
         this.respOrigin = respOrigin;
    }

    public ReqBody(String url,BaseRequest request,boolean respOrigin,ReqType reqType,boolean needProgress) {
        this(url,request,null,reqType);
        this.respOrigin = respOrigin;
        this.needProgress = needProgress;
    }
}
