/*
 * Declares login state and token handling, plus four ways to turn a BaseRequest into request data:
 * a sorted parameter map, a form body, a generic request body or a string.
 */
package com.syrovio.framework.core;

import android.content.Context;

import com.syrovio.framework.datatype.request.BaseRequest;

import java.util.SortedMap;

import okhttp3.FormBody;
import okhttp3.RequestBody;

public interface IAccountManager {

    boolean isLogin();

    void logout();

    void login(Context context);

    void main();

    void saveToken(String token);

    String getToken();

    void removeToken();

    SortedMap<String, String> getSortedParams(BaseRequest reqBodyData);

    FormBody getFormBody(BaseRequest reqBodyData);

    RequestBody getRequestBody(BaseRequest reqBodyData);

    String getStringParams(BaseRequest reqBodyData);
}
