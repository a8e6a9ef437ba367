/*
 * Performs HTTP requests and turns the JSON replies into listener events. submit goes through a
 * TaskRunnable built with this controller as its listener; the task's pool thread calls onExecute
 * here, which starts the call through the app's HTTP manager and records it with its ReqBody. The
 * shared Callback looks the call up, removes it, sorts the reply by its code field and reports
 * through the task, which sets its state and then calls onFinish, onError or onCancel on this
 * controller for subclasses to override. A call that is no longer in the map, as after
 * cancelAllRequest, is ignored when its reply arrives.
 */
package com.syrovio.framework.datatype.module;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;

import com.syrovio.framework.R;
import com.syrovio.framework.application.AppProxyFactory;
import com.syrovio.framework.config.IConstant;
import com.syrovio.framework.datatype.json.SafeJson;
import com.syrovio.framework.datatype.request.ReqBody;
import com.syrovio.framework.datatype.response.ResBody;
import com.syrovio.framework.utils.AppUtils;
import com.syrovio.framework.utils.ReflectUtils;
import com.syrovio.framework.utils.UiUtils;
import com.syrovio.framework.utils.log.Logger;
import com.syrovio.framework.view.action.IActivityListener;
import com.syrovio.framework.view.widget.Toaster;

import java.io.IOException;
import java.lang.ref.WeakReference;
import java.net.SocketTimeoutException;
import java.net.UnknownHostException;
import java.util.Collection;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONObject;

/** <p>
 * @description： 接口调用/ 网络通信具体实现类,通过<code>IAsyncEventListener<code/>回调
 */
public abstract class ThreadController implements IAsyncEventListener, IConstant.IParam {

    protected String TAG;
    private final TaskRunnable mTask;

    /**
     * Open calls and the request each belongs to; an entry lives from onExecute until its callback
     * or a cancel removes it, and isRequestEmpty reads its size.
     */
    private Map<Call,ReqBody> mCallMap = new ConcurrentHashMap<>();
    /**
     * Held weakly so a pending request does not keep the context alive; getContext returns null
     * once it has been collected.
     */
    protected WeakReference<Context> mContext;
    protected IActivityListener mActivityListener;
    protected WeakHandler mHandler;

    /**
     * Handler on the main looper that keeps its context only through a weak reference.
     */
    public class WeakHandler extends Handler {

        WeakReference<Context> mContextWeakReference;

        public WeakHandler(Looper looper, Context context) {
            super(looper);
            this.mContextWeakReference = new WeakReference<>(context);
        }

        @Override
        public void handleMessage(Message msg) {
            if (mContextWeakReference.get() != null && msg != null) {
                return;
            }
            super.handleMessage(msg);
        }
    }

    public ThreadController(Context context, IActivityListener activityListener) {
        mContext = new WeakReference<>(context);
        // The task sends every event back to this controller, so subclasses react by overriding
        // the listener methods below.
        mTask = new TaskRunnable(this);
        mActivityListener = activityListener;
        // Taken from the runtime class, so each subclass logs its responses under its own name.
        TAG = this.getClass().getSimpleName();
        mHandler = new WeakHandler(Looper.getMainLooper(), context);
    }

    public Context getContext(){
        return mContext.get();
    }

    /** 提交任务，并开始异步线程处理任务 */
    public boolean submit(ReqBody reqBody) {
        return mTask.submit(reqBody);
    }

    /** 请求任务Map是否为空 */
    protected boolean isRequestEmpty() {
        return mCallMap.size() == 0;
    }

    /** 是否为系统错误 */
    protected boolean isSystemError(int errorRes) {
        // Compared against the drawable id passed as errorRes: the callbacks below send img_404
        // for timeouts and client or server error codes, and img_no_internet for unknown hosts or
        // no network.
        return errorRes == R.mipmap.img_404;
    }

    /** 是否为网络错误 */
    protected boolean isNetError(int errorRes) {
        return errorRes == R.mipmap.img_no_internet;
    }

    @Override
    public void onLoading(boolean needProgress) {

    }

    @Override
    public void onExecute(ReqBody reqBody) throws Exception {
        if(TextUtils.isEmpty(reqBody.url)) throw new NullPointerException("url cannot be null");
        // The map is held while the Call is made and stored, so a callback that fires first waits
        // in isLive until the entry is there.
        synchronized (mCallMap) {
            Call call = AppProxyFactory.getProxy().getHttpManager().request(reqBody,mCallback);
            mCallMap.put(call,reqBody);
        }
    }

    /** 请求是否仍在进行 */
    private boolean isLive(Call call) {
        synchronized (mCallMap) {
            return mCallMap.containsKey(call);
        }
    }

    /** 业务返回数据类*/
    private final Callback mCallback = new Callback(){

        @Override
        public void onFailure(Call call, IOException e) {
            // A call no longer in the map was cancelled, so its failure is dropped without any
            // event.
            if(!isLive(call)) return;
            ReqBody reqBody = mCallMap.get(call);
            mCallMap.keySet().remove(call);
            // With showSysError the error is an image id: img_no_internet for
            // UnknownHostException, img_404 for SocketTimeoutException and 0 for any other
            // IOException; without it the error is a fixed text.
            if(reqBody.showSysError){
                AppProxyFactory.getProxy().getNetStatusManager().isNetAvailable();
                int errorRes = 0;
                if (e instanceof UnknownHostException) {
                    errorRes = R.mipmap.img_no_internet;
                } else if (e instanceof SocketTimeoutException) {
                    errorRes = R.mipmap.img_404;
                }
                mTask.onError(reqBody.url, errorRes,reqBody.showSysError);
            }else{
                mTask.onError(reqBody.url,"请求失败",reqBody.showSysError);
            }
        }

        @Override
        public void onResponse(Call call, Response response) throws IOException {
            // A cancelled call still has its response closed and the loading view dismissed.
            if(!isLive(call)) {
                UiUtils.dismissLoading();
                response.close();
                return;
            }
            ReqBody reqBody = mCallMap.get(call);
            if(reqBody == null) return;
            mCallMap.keySet().remove(call);
            // Only HTTP success codes reach the body; any other status closes the response and
            // reports a text error.
            if(response.isSuccessful()){
                String jsonStr = response.body().string();
                SafeJson responseObj = null;
                try {
                    responseObj = new SafeJson(jsonStr);
                    Logger.t(TAG)
                            .d(jsonStr);
                } catch (Exception e) {
                    e.printStackTrace();
                    // A body that cannot be parsed as JSON is reported as an error carrying the
                    // exception message.
                    mTask.onError(reqBody.url,e.getMessage(),reqBody.showSysError);
                    return;
                }

                if(responseObj == null){
                    mTask.onCancel(reqBody.url);
                    UiUtils.dismissLoading();
                    return;
                }
                int error_no = responseObj.optInt(PARAM_KEY_CODE);
                // Code 401 is tested before the general client-error check, so an expired login
                // always takes this path: error with img_default, a toast only if the account was
                // logged in, the token removed and, when showLoginPage is set, the login page
                // opened.
                if(error_no == 401){
                    mTask.onError(reqBody.url,R.mipmap.img_default,reqBody.showSysError);
                    boolean isLogin = AppProxyFactory.getProxy().getAccountManager().isLogin();
                    if(isLogin){
                        Toaster.getInstance().showToast("登录已失效");
                    }
                    AppProxyFactory.getProxy().getAccountManager().removeToken();
                    if(reqBody.showLoginPage){
                        AppProxyFactory.getProxy().getAccountManager().login(getContext());
                    }
                    return;
                }

                // Other client or server codes show the message field as a toast and report
                // img_404.
                if(AppUtils.isClientError(error_no) ||
                        AppUtils.isSeverError(error_no)){
                    Toaster.getInstance().showToast(responseObj.optString(PARAM_KEY_MESSAGE));
                    mTask.onError(reqBody.url,R.mipmap.img_404,reqBody.showSysError);
                    return;
                }

                // Code 0 is success, and what onFinish receives depends on the data field: an
                // object with a response class gives an instance of that class, with respOrigin
                // the whole reply, otherwise the data object; an array gives the whole reply, any
                // other value gives null, and a reply with no data field gives the whole reply.
                if(error_no == 0){
                     if(responseObj.has(PARAM_KEY_DATA)){
                         Object json = responseObj.get(PARAM_KEY_DATA);
                         if(json instanceof JSONObject){
                             if(reqBody.response != null) {
                                 Object obj = ReflectUtils.toObj(responseObj.optBaseJSONObject(PARAM_KEY_DATA).toString(), reqBody.response);
                                 ResBody body = new ResBody(reqBody.url, obj, reqBody.request,reqBody.reqType);
                                 mTask.onFinish(body);
                             }else{
                                 Object resp = reqBody.respOrigin ? responseObj : responseObj.optBaseJSONObject(PARAM_KEY_DATA);
                                 ResBody body = new ResBody(reqBody.url, resp, reqBody.request,reqBody.reqType);
                                 mTask.onFinish(body);
                             }
                         }else if(json instanceof JSONArray){
                             ResBody body = new ResBody(reqBody.url, responseObj, reqBody.request,reqBody.reqType);
                             mTask.onFinish(body);
                         }else{
                             ResBody body = new ResBody(reqBody.url, null, reqBody.request,reqBody.reqType);
                             mTask.onFinish(body);
                         }
                     }else{
                          ResBody body = new ResBody(reqBody.url, responseObj, reqBody.request,reqBody.reqType);
                          mTask.onFinish(body);
                     }
                }else if(error_no == 409){
                    mTask.onError(reqBody.url,responseObj.optString(PARAM_KEY_MESSAGE),reqBody.showSysError);
                }else{
                    // Any other code cancels the task, hides the loading view and shows the
                    // message as a toast.
                    mTask.onCancel(reqBody.url);
                    UiUtils.dismissLoading();
                    Toaster.getInstance().showToast(responseObj.optString(PARAM_KEY_MESSAGE)); 
                }
            }else{
                response.close();
                mTask.onError(reqBody.url,"请求失败",reqBody.showSysError);
            }
        }
    };

    @Override
    public void onError(String url, Object errorRes, boolean showError) {

    }

    @Override
    public void onEmpty(String url, String errorStr) {

    }

    @Override
    public void onCancel(String url) {

    }

    @Override
    public void onDestroy() {
        finalizeCalls();
    }

    /** 取消并清空所有请求*/
    private void finalizeCalls() {
        cancelAllRequest();
    }

    /** 取消所有请求*/
    protected void cancelAllRequest() {
         // Removing each entry before cancelling means the failure callback from cancel finds the
         // call gone and reports nothing; the ConcurrentHashMap key view can be iterated while
         // entries are removed.
         Collection<Call> calls = mCallMap.keySet();
         for (Call call : calls) {
             mCallMap.remove(call);
             if(call.isCanceled()) continue;
             call.cancel();
         }
    }
}
