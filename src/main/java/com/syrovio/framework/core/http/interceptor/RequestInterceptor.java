package com.syrovio.framework.core.http.interceptor;

import com.syrovio.framework.application.AppProxyFactory;
import com.syrovio.framework.core.http.utils.HttpUtils;

import java.io.IOException;

import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;

/**
 * 补充请求消息头的拦截器
 */
public class RequestInterceptor implements Interceptor {
    private final String USER_AGENT = "X-UA";
    private final String USER_TOKEN = "X-Token";

    @Override
    public Response intercept(Chain chain) throws IOException {
        // The token is read from preferences on every request, so a login or logout takes effect
        // on the next call without rebuilding the client.
        String token = AppProxyFactory.getProxy().getAccountManager().getToken();
        Request request = chain.request();
        request = request.newBuilder()
                .addHeader(USER_AGENT, HttpUtils.getUserAgent())
                .addHeader(USER_TOKEN, token)
                .removeHeader("pragma").header("Cache-Control", "max-age=" + 15)
                .build();
        return chain.proceed(request);
    }

}
