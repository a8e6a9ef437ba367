/*
 * Builds GET or POST requests from a URL and a parameter map, sends them asynchronously on the
 * client from AppProxyFactory's HTTP manager, and hands the body to a callback. The JsonCallback
 * path decodes bodies that do not start with "{", converts them to the callback's type with
 * ReflectUtils, and delivers the result or the failure on the Android main thread through RxJava.
 * The StringCallback path decodes the same way but calls back on OkHttp's thread with the status
 * code and text.
 */
package com.syrovio.framework.core.http;

import android.text.TextUtils;

import com.syrovio.framework.application.AppProxyFactory;
import com.syrovio.framework.utils.HexUtils;
import com.syrovio.framework.utils.ReflectUtils;
import com.syrovio.framework.utils.log.Logger;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;

import java.io.IOException;
import java.lang.reflect.Type;
import java.net.URLEncoder;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

/**
 * Wraps the shared client for one caller. Every request carries mTag, so cancleReqest aborts all
 * of them at once.
 */
public class HttpRequest {

    private static final String TAG = "HttpRequest";

    /**
     * Only POST is checked; 1 or any other value builds a GET request.
     */
    public static final int GET = 1;
    public static final int POST = 2;

    /**
     * Set as the tag on every Request built here; cancleReqest passes it to the HTTP manager's
     * cancelTag.
     */
    private String mTag;

    public HttpRequest(String tag) {
        mTag = tag;
    }

    /**
     * Keeps outside code from creating an instance without a tag.
     */
    private HttpRequest() {
    }

    /**
     * If callback is null, the request is still sent but its response and failure are ignored.
     * Parsing runs on OkHttp's thread, and only the callback calls move to the main thread.
     */
    @SuppressWarnings("unchecked")
    public <T> void request(final int method, final String url, Map<String, ? extends Object> params, final Type type, final JsonCallback<T> callback) {
        Request request;
        // POST requires a non-null params map because getPostRequest iterates its keys.
        if (method == POST) {
            request = getPostRequest(url, params);
        } else {
            if (params != null) {
                String newUrl = assembleUrl(url, params);
                request = new Request.Builder().url(newUrl).tag(mTag).build();
            } else {
                // Without params, the URL is used exactly as given.
                request = new Request.Builder().url(url).tag(mTag).build();
            }
        }
        // enqueue returns at once; both methods below run later on an OkHttp background thread.
        AppProxyFactory.getProxy().getHttpManager().getOkHttpClient().newCall(request).enqueue(new Callback() {

            @Override
            public void onFailure(Call call, IOException e) {
                if (callback != null) {
                    failOnMainThread(callback, e);
                }
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                if (callback != null) {
                    // string() reads the whole body, so it can be taken only once per response.
                    String result = response.body().string();
                    try {
                        // A body that does not start with "{" is treated as encoded and decoded
                        // first; one that is not hex fails like any unparsable body. An empty body
                        // is left as is.
                        if (!TextUtils.isEmpty(result) && !result.startsWith("{")) {
                            result = HexUtils.mixDecode(result);
                        }
                        Logger.t(TAG).w(result);
                        // The unchecked cast relies on type matching T; a null result is reported
                        // as a failure below instead of being passed to onResponse.
                        final T data = (T) ReflectUtils.toObj(result, type);
                        if (data != null) {
                            // Emits the parsed value once and switches to the main thread. An
                            // IOException thrown by onResponse is only logged, while any other
                            // error thrown there reaches the error consumer below.
                            Observable.create(new ObservableOnSubscribe<T>() {
                                @Override
                                public void subscribe(ObservableEmitter<T> emitter) {
                                    emitter.onNext(data);
                                }
                            }).observeOn(AndroidSchedulers.mainThread()).subscribe(new Consumer<T>() {

                                @Override
                                public void accept(T t) throws Exception {
                                    try {
                                        callback.onResponse(t);
                                    } catch (IOException e) {
                                        Logger.t(TAG).w("request-response:" + e);
                                    }
                                }
                            }, new Consumer<Throwable>() {
                                @Override
                                public void accept(Throwable throwable) throws Exception {
                                    callback.onFailure(new Exception(throwable));
                                }
                            });
                            // Returning here keeps the null-data failure below from also firing.
                            return;
                        }
                        //data is null.
                        String info = "parsing json failed:--data:";
                        // The failure message carries the raw body, the target type and the
                        // request, as assembled by buildParseException.
                        failOnMainThread(callback, buildParseException(info, result, type, request));
                    } catch (final Exception e) {
                        // Any exception from decoding, logging or conversion lands here, and the
                        // callback receives that original exception on the main thread.
                        String info = "gson from json failed:" + e + "--data:";
                        Logger.t(TAG).w(info);
                        buildParseException(info, result, type, request);
                        Observable.create(new ObservableOnSubscribe<Exception>() {
                            @Override
                            public void subscribe(ObservableEmitter<Exception> emitter) {
                                emitter.onNext(e);
                            }
                        }).observeOn(AndroidSchedulers.mainThread()).subscribe(new Consumer<Exception>() {
                            @Override
                            public void accept(Exception s) throws Exception {
                                callback.onFailure(s);
                            }
                        }, new Consumer<Throwable>() {
                            @Override
                            public void accept(Throwable throwable) throws Exception {
                                callback.onFailure(new Exception(throwable));
                            }
                        });
                    }
                }
            }
        });
    }

    /**
     * Emits e once and calls onFailure on the main thread, for failures that need no response
     * body.
     */
    private static void failOnMainThread(final JsonCallback<?> callback, final Exception e) {
        Observable.create(new ObservableOnSubscribe<Exception>() {
            @Override
            public void subscribe(ObservableEmitter<Exception> emitter) {
                emitter.onNext(e);
            }
        }).observeOn(AndroidSchedulers.mainThread()).subscribe(new Consumer<Exception>() {
            @Override
            public void accept(Exception e) throws Exception {
                callback.onFailure(e);
            }
        });
    }

    /**
     * Joins the parts in a fixed order: for info "x:", body "abc" and type String, the message
     * starts "x:abc--type:class java.lang.String--request:" followed by the request's text.
     */
    private Exception buildParseException(String info, String result, Type type, Request request) {
        StringBuilder builder = new StringBuilder(info);
        builder.append(result);
        builder.append("--type:").append(type);
        builder.append("--request:").append(request);
        return new Exception(builder.toString());
    }

    /**
     * Takes the target type from the callback itself, so a null callback gives a null type and the
     * response is ignored.
     */
    public <T> void request(int method, String url, Map<String, ? extends Object> params, JsonCallback<T> callback) {
        request(method, url, params, callback == null ? null : callback.getType(), callback);
    }

    /**
     * Unlike the JsonCallback version, every callback here runs on OkHttp's background thread, so
     * the caller must post any UI work to the main thread.
     */
    public void request(int method, String url, Map<String, ? extends Object> params, final StringCallback callback) {
        Request request;
        if (method == POST) {
            request = getPostRequest(url, params);
        } else {
            if (params != null) {
                String newUrl = assembleUrl(url, params);
                request = new Request.Builder().url(newUrl).tag(mTag).build();
            } else {
                request = new Request.Builder().url(url).tag(mTag).build();
            }
        }

        AppProxyFactory.getProxy().getHttpManager().getOkHttpClient().newCall(request).enqueue(new Callback() {

            @Override
            public void onFailure(Call call, IOException e) {
                if (callback != null) {
                    callback.onFailure(e);
                }
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                if (callback != null) {
                    String result = response.body().string();
                    try {
                        if (!TextUtils.isEmpty(result) && !result.startsWith("{")) {
                            result = HexUtils.mixDecode(result);
                        }
                    } catch (NumberFormatException e) {
                        callback.onFailure(e);
                        return;
                    }
                    Logger.t(TAG).w(result);
                    // The HTTP status is passed through unchecked, so error codes such as 404
                    // still reach onResponse with their body text.
                    int status = response.code();
                    callback.onResponse(status, result);
                    // Closing follows onResponse, so the callback runs before the response is
                    // released.
                    response.body().close();
                }
            }
        });
    }

    /**
     * Cancels every queued or running call tagged with this instance's mTag, through the HTTP
     * manager.
     */
    public void cancleReqest() {
        AppProxyFactory.getProxy().getHttpManager().cancelTag(mTag);
    }

    /**
     * Sends params as a form body. Each value goes through String.valueOf, so a null value is sent
     * as the text "null"; for example, {id=7, name=null} becomes id=7&name=null.
     */
    private Request getPostRequest(String url, Map<String, ? extends Object> params) {

        FormBody.Builder builder = new FormBody.Builder();
        for (String key : params.keySet()) {
            builder.add(key, String.valueOf(params.get(key)));
        }
        RequestBody formBody = builder.build();
        return new Request.Builder().url(url).tag(mTag).method("POST", formBody).build();
    }

    private String assembleUrl(String url, Map<String, ? extends Object> params) {
        StringBuilder stringBuilder = new StringBuilder(url);
        stringBuilder.append("?");
        for (String key : params.keySet()) {
            stringBuilder.append(key + "=").append(URLEncoder.encode(String.valueOf(params.get(key)))).append("&");
        }
        // Dropping the last character removes the trailing "&", or the lone "?" when the map is
        // empty, so an empty map returns url unchanged.
        return stringBuilder.toString().substring(0, stringBuilder.length() - 1);
    }
}
