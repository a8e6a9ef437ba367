/*
 * Exposes the shared OkHttp client, sends a request with a callback, cancels calls by tag and
 * clears stored cookies.
 */
package com.syrovio.framework.core;

import com.syrovio.framework.datatype.request.ReqBody;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;

public interface IHttpManager {

    OkHttpClient getOkHttpClient();

    Call request(ReqBody reqBody, Callback responseHandler);

    void cancelTag(Object tag);

    void clearCookie();
}
