/*
 * Base of request parameter objects: each carries a tag, and toMap turns the object into a map
 * through ReflectUtils.
 */
package com.syrovio.framework.datatype.request;

import com.syrovio.framework.datatype.json.IMapType;
import com.syrovio.framework.utils.ReflectUtils;

import java.util.Map;

/**
 * @description：请求基础类
 */
public class BaseRequest implements IMapType {
    /** 请求唯一标识*/
    public String request_tag;

    public BaseRequest(String request_tag) {
        this.request_tag = request_tag;
    }

    public Map<String,Object> toMap(){
        return ReflectUtils.toMap(this);
    }
}
