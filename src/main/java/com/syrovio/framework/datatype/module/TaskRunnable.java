/*
 * Tracks one request at a time through a small state machine and hands it to the thread pool.
 * submit checks the network, accepts the request only when no earlier one is still loading, marks
 * it loading and queues run(), which forwards the request to the listener's onExecute. Every
 * callback passes through here first, so the state is set before the listener hears of it:
 * onFinish goes back to the initial state, while onError, onEmpty and onCancel mark an error. Each
 * read and write of the state goes through a synchronized method, since submit, run and the
 * callbacks can come from different threads.
 */
package com.syrovio.framework.datatype.module;

import android.text.TextUtils;

import com.syrovio.framework.R;
import com.syrovio.framework.application.AppProxyFactory;
import com.syrovio.framework.application.threadpool.ThreadPoolManager;
import com.syrovio.framework.datatype.request.ReqBody;
import com.syrovio.framework.datatype.response.ResBody;

/**
 * @description：异步线程处理者
 */
public class TaskRunnable implements Runnable,IAsyncEventListener {

    private final int STATE_INIT = 0x000000;
    private final int STATE_LOADING = 0x000001;
    private final int STATE_FINISH = 0x000002;
    private final int STATE_ERROR = 0x000003;
    /**
     * Receives every event forwarded by this task; onDestroy clears it, and later events are then
     * dropped.
     */
    private IAsyncEventListener mCallBack;
    private int state = STATE_INIT;
    /**
     * Placeholder so run() never meets a null body before the first request; submit replaces it
     * with each accepted request.
     */
    private ReqBody mReqBody = new ReqBody("",null);

    public TaskRunnable(IAsyncEventListener listener){
        mCallBack = listener;
    }

    /** 是否可接受下一请求*/
    public synchronized boolean checkLoading(){
        // True only in the initial state, which a new task and a task whose last request ended in
        // onFinish are in; after an error it stays false until submit or reset moves the state
        // back.
        return state == STATE_INIT;
    }

    private synchronized boolean isLoading(){
        return state == STATE_LOADING;
    }

    /** 重置为初始状态*/
    public synchronized void reset(){
        state = STATE_INIT;
    }

    /** 任务是否完成 */
    private synchronized boolean isFinished(){
        return state == STATE_FINISH;
    }

    /** 任务是否失败 */
    public synchronized boolean isError(){
        return state == STATE_ERROR;
    }

    /** 准备开始加载
     * @param reqBody 请求内容 */
    public final boolean submit(ReqBody reqBody){
        // With no network the request never reaches the pool: it is reported through onError with
        // the no-internet image, which also sets the error state, and the caller gets false.
        if(!AppProxyFactory.getProxy().getNetStatusManager().isNetAvailable()){
             onError(reqBody.url,R.mipmap.img_no_internet,reqBody.showSysError);
             return false;
        }

        /* 重置标志位*/
        // A task still loading keeps its state, so the check below refuses the request and
        // mReqBody is not replaced under it.
        if(!isLoading()) reset();

        // Example: after a failed request the state is error, the reset above makes it initial and
        // the request is accepted; while a request is loading, the state stays loading and false
        // is returned.
        if(!isLoading() && !isFinished()){
            mReqBody = reqBody;
            // Loading from here, so a second submit before run() is refused as well.
            setState(STATE_LOADING);
            onLoading(mReqBody.needProgress);
            ThreadPoolManager.submitText(this);
            return true;
        }
        return false;
    }

    /* 设置监听器*/
    private TaskRunnable setDataListener(IAsyncEventListener listener) {
        // The same listener returns early so it is not destroyed; a different one first has the
        // old listener's onDestroy run.
        if (mCallBack == listener) return this;
        if (mCallBack != null) {
            mCallBack.onDestroy();
            mCallBack = null;
        }
        mCallBack = listener;
        return this;
    }

    /** 获取当前状态 */
    public final synchronized int getState(){
        return state;
    }

    /** 设置当前状态 */
    private synchronized void setState(int state){
        this.state = state;
    }

    /** 在线程池中执行请求 */
    @Override
    public final void run() {
        // submit has set STATE_LOADING already; it stays until the request ends.
        setState(STATE_LOADING);
        try {
            // An empty url becomes an exception so it takes the same path as a failing onExecute:
            // onCancel with the url, then the error state.
            if(TextUtils.isEmpty(mReqBody.url)){
                throw new NullPointerException("url cannot be null !");
            }
            onExecute(mReqBody);  //开始请求
        } catch (Exception e) {
            // onCancel already sets the error state; the setState after it keeps error as the
            // final state once the listener's onCancel has returned.
            onCancel(TextUtils.isEmpty(mReqBody.url) ? "" : mReqBody.url);
            setState(STATE_ERROR);
        }
    }

    @Override
    public void onLoading(boolean needProgress) {
        if (null != mCallBack) {
            mCallBack.onLoading(needProgress);
        }
    }

    @Override
    public void onFinish(ResBody resBody) {
        setState(STATE_INIT);
        if (null != mCallBack) {
            mCallBack.onFinish(resBody);
        }
    }

    @Override
    protected void finalize() throws Throwable {
        try {
            // Passing null destroys the current listener, which for a ThreadController listener
            // cancels its open calls.
            setDataListener(null);
        } finally {
            super.finalize();
        }
    }

    @Override
    public void onExecute(ReqBody reqBody) throws Exception {
        if (null != mCallBack) {
            mCallBack.onExecute(reqBody);
        }
    }

    @Override
    public void onDestroy() {
        if (null != mCallBack) {
            // Forwarded before the field is cleared so the listener can release its own work;
            // events after this find no listener.
            mCallBack.onDestroy();
            mCallBack = null;
        }
    }

    @Override
    public void onError(String url, Object errorRes, boolean showError) {
            setState(STATE_ERROR);
        if (null != mCallBack) {
            mCallBack.onError(url,errorRes,showError);
        }
    }

    @Override
    public void onEmpty(String url, String errorStr) {
            setState(STATE_ERROR);
        if (null != mCallBack) {
            mCallBack.onEmpty(url,errorStr);
        }
    }

    @Override
    public void onCancel(String url) {

            setState(STATE_ERROR);
        if (null != mCallBack) {
            mCallBack.onCancel(url);
        }
    }

}
