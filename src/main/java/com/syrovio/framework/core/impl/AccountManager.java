/*
 * Keeps the login token in app preferences and turns a BaseRequest into request parameters.
 * isLogin, getToken and RequestInterceptor all read the same token key, and logout clears the
 * token, user id, cookies and member entries. The map helpers share getBaseParams, which drops
 * null values and sorts keys, and from it build a string map, a form body or a URL query string.
 * getRequestBody instead serializes the whole request to JSON.
 */
package com.syrovio.framework.core.impl;

import android.content.Context;
import android.text.TextUtils;

import com.syrovio.framework.application.AppProxyFactory;
import com.syrovio.framework.config.IConstant.IPref;
import com.syrovio.framework.core.IAccountManager;
import com.syrovio.framework.datatype.request.BaseRequest;
import com.syrovio.framework.utils.ReflectUtils;
import com.syrovio.framework.utils.StringUtils;

import java.util.Iterator;
import java.util.Map;
import java.util.SortedMap;
import java.util.TreeMap;

import okhttp3.FormBody;
import okhttp3.RequestBody;

public class AccountManager implements IAccountManager {
    private String TAG = getClass().getSimpleName();

    @Override
    public void login(Context context) {

    }

    @Override
    public void main() {
    }

    @Override
    public boolean isLogin() {
        // An empty token means logged out, and getToken defaults to "", so a token that was never
        // saved also reads as logged out.
        return !TextUtils.isEmpty(getToken());
    }


    @Override
    public void logout() {
        // removeToken runs first, dropping the user id and token and asking the HTTP manager to
        // clear cookies; then the avatar and member entries are removed.
        removeToken();
        AppProxyFactory.getProxy().getPrefManager().removeValue(IPref.PREFS_KEY_USER_AVATAR);
        AppProxyFactory.getProxy().getPrefManager().removeValue(IPref.PREFS_KEY_LETTER_MEMBERID);
        AppProxyFactory.getProxy().getPrefManager().removeValue(IPref.PREFS_KEY_MEMBER);
    }

    @Override
    public void saveToken(String token) {
        AppProxyFactory.getProxy().getPrefManager().saveValue(IPref.PREFS_KEY_USER_TOKEN, token);
    }


    @Override
    public void removeToken() {
        AppProxyFactory.getProxy().getPrefManager().removeValue(IPref.PREFS_KEY_USER_ID);
        AppProxyFactory.getProxy().getPrefManager().removeValue(IPref.PREFS_KEY_USER_TOKEN);
        AppProxyFactory.getProxy().getHttpManager().clearCookie();
    }

    @Override
    public String getToken() {
        return AppProxyFactory.getProxy().getPrefManager().getValue(IPref.PREFS_KEY_USER_TOKEN, "");
    }

    /**
     * TreeMap orders keys by String order, so {b=2, a=1, c=null} becomes {a=1, b=2}. A null
     * request or an empty map gives an empty map, never null, so callers can iterate without
     * checks.
     */
    private SortedMap getBaseParams(BaseRequest request) {
        SortedMap<String, Object> params = new TreeMap<String, Object>();
        if (request == null) {
            return params;
        }
        Map<String, Object> map = request.toMap();
        if (map == null || map.size() <= 0) {
            return params;
        }
        Iterator<String> it = map.keySet().iterator();
        while (it.hasNext()) {
            String key = it.next();
            Object value = map.get(key);
            if (value == null)
                continue;
            params.put(key, value);
        }

        return params;
    }

    @Override
    public SortedMap getSortedParams(BaseRequest request) {
        // Each value of getBaseParams is written as a string, as getStringParams writes it.
        SortedMap<String, Object> baseParams = getBaseParams(request);
        SortedMap<String, String> params = new TreeMap<String, String>();
        StringBuffer sb = new StringBuffer();
        Iterator iter = baseParams.keySet().iterator();
        while (iter.hasNext()) {
            String key = iter.next().toString();
            // String.valueOf gives each value's toString form, so Integer 5 becomes "5"; null
            // values never reach here because getBaseParams dropped them.
            String val = String.valueOf(baseParams.get(key));
            params.put(key, val);
            sb.append(key + val);
        }
        return params;
    }


    @Override
    public FormBody getFormBody(BaseRequest request) {
        FormBody.Builder builder = new FormBody.Builder();
        // Fields are added in alphabetical key order, and values are passed raw because
        // FormBody.Builder does its own form encoding.
        SortedMap<String, String> sortedParams = getSortedParams(request);
        Iterator<String> it = sortedParams.keySet().iterator();
        while (it.hasNext()) {
            String key = it.next();
            String value = sortedParams.get(key);
            builder.add(key, value);
        }
        return builder.build();
    }

    @Override
    public RequestBody getRequestBody(BaseRequest request) {
        // Unlike the other helpers, this serializes the request object itself rather than the
        // filtered map, so null fields are not removed here.
        return RequestBody.create(HttpManager.JSON, ReflectUtils.toJson(request));
    }

    @Override
    public String getStringParams(BaseRequest request) {
        SortedMap<String, Object> params = getBaseParams(request);
        StringBuilder builder = new StringBuilder();

        Iterator iter = params.keySet().iterator();
        while (iter.hasNext()) {
            String key = iter.next().toString();
            Object value = params.get(key);
            builder.append(key);
            builder.append("=");
            // Only String values are URL-encoded; other values are appended as their toString
            // form. For {a="x y", b=3} the result is "a=" plus the encoded "x y", then "&b=3&".
            // Every pair ends with "&", and empty params give "", which HttpManager uses to skip
            // the "?".
            if (value instanceof String)
                builder.append(StringUtils.toURLEncoded(value.toString()));
            else
                builder.append(value);
            builder.append("&");
        }
        return builder.toString();
    }

}
