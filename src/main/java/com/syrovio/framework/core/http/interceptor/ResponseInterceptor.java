/*
 * Passes each request on unchanged, hands the headers of the returned response to processHeaders,
 * and returns that same response to the caller.
 */
package com.syrovio.framework.core.http.interceptor;

import java.io.IOException;
import java.util.Set;

import okhttp3.Headers;
import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;

/**
 * 处理公共数据的拦截器
 */
public class ResponseInterceptor implements Interceptor {

    private static final String TAG = "ResponseInterceptor";

    @Override
    public Response intercept(Chain chain) throws IOException {
        Request originRequest = chain.request();
        // Response headers exist only after proceed returns, and the response object is returned
        // as is, so its body is left unread for the caller.
        Response originResponse = chain.proceed(originRequest);
        processHeaders(originResponse.headers());
        return originResponse;
    }

    /**
     * Walks the distinct header names of the response, as given by Headers.names().
     */
    private void processHeaders(Headers headers) {
        Set<String> headerKeys = headers.names();
        for (String key : headerKeys) {

        }
    }

}
