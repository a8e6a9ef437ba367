package com.syrovio.framework.core.http;

import java.io.IOException;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;

/**
 * Parsed-response callback for HttpRequest, invoked on the main thread. Subclass it with the
 * response type, e.g. {@code new JsonCallback<User>() {...}}: getType reads that T for Gson.
 */
public abstract class JsonCallback<T> {

    public abstract void onFailure(Exception e);

    public abstract void onResponse(T response) throws IOException;

    public Type getType() {
        Type superclass = getClass().getGenericSuperclass();
        // T is read from the direct superclass, so a raw subclass with no type argument throws
        // ClassCastException here.
        return ((ParameterizedType) superclass).getActualTypeArguments()[0];
    }
}
