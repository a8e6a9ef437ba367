/*
 * Owns one shared OkHttpClient, built once when the class loads. It has 15-second timeouts, a 100
 * MiB disk cache in the external cache directory, both interceptors, and TLS backed by the
 * platform trust store. request() takes its base URL from EnvManager unless the body is marked
 * external. GET parameters go into the query string, while other methods get a JSON body from
 * AccountManager, and the call is then queued. cancelTag cancels queued and running calls whose
 * request tag matches.
 */
package com.syrovio.framework.core.impl;

import android.text.TextUtils;

import com.syrovio.framework.application.AppProxyFactory;
import com.syrovio.framework.application.FrameworkApplication;
import com.syrovio.framework.core.IHttpManager;
import com.syrovio.framework.core.http.interceptor.RequestInterceptor;
import com.syrovio.framework.core.http.interceptor.ResponseInterceptor;
import com.syrovio.framework.datatype.request.ReqBody;
import com.syrovio.framework.utils.log.Logger;

import java.io.File;
import java.security.KeyManagementException;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.util.concurrent.TimeUnit;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSession;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;

import okhttp3.Cache;
import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;

public class HttpManager implements IHttpManager {
    private static OkHttpClient client;
    private static String TAG = HttpManager.class.getName();

    public static final MediaType JSON = MediaType.parse("application/json; charset=utf-8");

    static {
        // The static block runs when the class is first loaded, so the application instance must
        // already exist at that point.
        File cacheFile = FrameworkApplication.getApplication().getExternalCacheDir();
        // Network interceptors run only for requests that reach the network, not for responses
        // served from the cache, and RequestInterceptor runs outside ResponseInterceptor in the
        // order added.
        OkHttpClient.Builder builder = new OkHttpClient().newBuilder()
                .readTimeout(15, TimeUnit.SECONDS)
                .connectTimeout(15, TimeUnit.SECONDS)
                .writeTimeout(15, TimeUnit.SECONDS)
                .cache(new Cache(cacheFile, 100 * 1024 * 1024))
                .addNetworkInterceptor(new RequestInterceptor())
                .addNetworkInterceptor(new ResponseInterceptor());
        try {
            initSSL(builder);
            client = builder.build();
        } catch (Exception e) {
            // Failures are rethrown unchecked from the static block, which fails class
            // initialization, so every later use of HttpManager throws as well.
            throw new RuntimeException(e);
        }
    }


    private static void initSSL(OkHttpClient.Builder builder) throws NoSuchAlgorithmException, KeyManagementException, KeyStoreException {
        // Platform default trust store validates server certificates
        TrustManagerFactory trustManagerFactory = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
        trustManagerFactory.init((KeyStore) null);
        TrustManager[] trustManagers = trustManagerFactory.getTrustManagers();
        SSLContext sslContext = SSLContext.getInstance("SSL");
        // No key managers are given, so no client certificate is presented.
        sslContext.init(null, trustManagers, new SecureRandom());
        final SSLSocketFactory sslSocketFactory = sslContext.getSocketFactory();
        builder.sslSocketFactory(sslSocketFactory);
        // Each hostname and session is logged, and the decision itself is left to the default
        // HttpsURLConnection verifier.
        builder.hostnameVerifier(new HostnameVerifier() {
            public boolean verify(String hostname, SSLSession session) {
                Logger.t(TAG).w(hostname + session);
                return HttpsURLConnection.getDefaultHostnameVerifier().verify(hostname, session);
            }
        });
    }

    @Override
    public OkHttpClient getOkHttpClient() {
        return client;
    }


    @Override
    public Call request(ReqBody reqBody, Callback callback) {
        Request.Builder requestBuilder = new Request.Builder();
        String envUrl = AppProxyFactory.getProxy().getEnvManager().getEnvUrl();
        StringBuilder urlBuilder = reqBody.isExternalUrl ? new StringBuilder() : new StringBuilder(envUrl);
        urlBuilder.append(reqBody.url);
        if (reqBody.reqType == ReqBody.ReqType.REQ_GET) {
            String params = AppProxyFactory.getProxy().getAccountManager().getStringParams(reqBody.request);
            if (!TextUtils.isEmpty(params)) {
                // A GET URL ends up like ".../x?a=1&b=2&", since getStringParams ends every pair
                // with "&"; empty params leave the URL without a "?".
                urlBuilder.append("?").append(params);
            }
        } else {
            // The body is built for every non-GET type before the switch, and a type not listed
            // leaves the builder at its default method, GET.
            RequestBody body = AppProxyFactory.getProxy().getAccountManager().getRequestBody(reqBody.request);
            switch (reqBody.reqType) {
                case REQ_POST:
                    requestBuilder.post(body);
                    break;
                case REQ_DELETE:
                    requestBuilder.delete(body);
                    break;
                case REQ_PUT:
                    requestBuilder.put(body);
                    break;
                case REQ_PATCH:
                    body = AppProxyFactory.getProxy().getAccountManager().getRequestBody(reqBody.request);
                    requestBuilder.patch(body);
                    break;
            }
        }


        Request request = requestBuilder.url(urlBuilder.toString()).build();
        // enqueue runs the call on OkHttp's dispatcher threads and reports to the callback, and
        // the returned Call lets the caller cancel it.
        Call call = client.newCall(request);
        call.enqueue(callback);
        return call;
    }

    @Override
    public void cancelTag(Object tag) {
        if (client == null)
            return;
        // Both lists are scanned so that calls not yet started are cancelled too, and tag must be
        // non-null because equals is called on it.
        for (Call call : client.dispatcher().queuedCalls()) {
            if (tag.equals(call.request().tag()))
                call.cancel();
        }
        for (Call call : client.dispatcher().runningCalls()) {
            if (tag.equals(call.request().tag()))
                call.cancel();
        }
    }

    @Override
    public void clearCookie() {

    }

}
