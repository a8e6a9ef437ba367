/*
 * Swaps placeholder views (a loading animation, an error view and an empty view) into a separate
 * load container next to the content container, in answer to the request callbacks of
 * IBaseEventListener. Each callback posts its view work through mHandler and then hands off to the
 * IModelEventListener hooks, whose boolean return decides whether the default error or empty view
 * is added. The empty path and the default error path hide the content container; onFinish and
 * cancelEmpty make it visible again. Every posted task reads mLoadContainer, so a callback that
 * arrives before setLoadContainer fails on a null container. The three placeholder views are
 * inflated once, cached and reused.
 */
package com.syrovio.framework.datatype.module;

import android.graphics.drawable.AnimationDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.syrovio.framework.R;
import com.syrovio.framework.datatype.response.ResBody;
import com.syrovio.framework.utils.log.Logger;
import com.syrovio.framework.view.action.IActivityListener;

public abstract class LoadingController extends ThreadController implements View.OnClickListener, IModelEventListener {

    protected final LayoutInflater mInflater;
    protected final ViewGroup mContainer;
    /**
     * Match-parent params shared by each view added here and by ModuleController's constructor.
     */
    protected final FrameLayout.LayoutParams mChildParams;

    /** 错误页、空页、加载页布局 **/
    private final int LAYOUT_ID_ERROR = R.layout.mp_error;
    private final int LAYOUT_ID_EMPTY = R.layout.mp_empty;
    private final int LAYOUT_ID_LOADING = R.layout.mp_loading;

    /**
     * Placeholder views cached after first inflation with a null parent, then reused by every
     * later call.
     */
    private View mLoadView, mEmptyView, mRetryView;
    private ViewGroup mLoadContainer;

    /** LoadingType **/
    public static final int LOADING_DEFAULT = 1;
    private int mLoadingType = LOADING_DEFAULT;

    /** 错误类型 **/
    protected int mErrorResource = 0;

    protected int mEmptyResource = 0;

    /**
     * Default image for the error view; onError replaces it when the error object is an Integer,
     * and zero selects the built-in img_404.
     */
    public abstract int getErrorRes();

    /**
     * Image for the empty view; zero falls back to img_404.
     */
    public abstract int getEmptyRes();

    public LoadingController(LayoutInflater inflater, ViewGroup container, IActivityListener eventListener) {
        // The context is taken from the container, so container must be non-null.
        super(container.getContext(), eventListener);
        this.mInflater = inflater;
        this.mContainer = container;
        this.mChildParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
    }

    /** 设置loading样式 **/
    public void setLoadingType(int type) {
        mLoadingType = type;
    }

    /***
     * 业务回调方法 ，业务正式开始执行时
     * 
     * @param showProg
     *            显示加载动画
     */
    @Override
    public synchronized void onLoading(final boolean showProg) {
        // Nothing happens unless showProg is true and isRequestEmpty() holds.
        if (showProg && isRequestEmpty()) {
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    View child = getLoadView();
                    // The container holds one placeholder at a time; clearing first also detaches
                    // the cached loading view if it is still shown, since adding a view that
                    // already has a parent throws.
                    mLoadContainer.removeAllViews();
                    mLoadContainer.addView(child, mChildParams);

                    ImageView loadingImage = child.findViewById(R.id.prodlg_loading_iv);
                    // The cast requires the image's background to be an AnimationDrawable. start()
                    // has no effect on a running animation, so stopping it first makes start()
                    // restart from the first frame.
                    AnimationDrawable animation = (AnimationDrawable) loadingImage.getBackground();
                    if (animation != null) {
                        if (animation.isRunning()) {
                            animation.stop();
                        }
                        animation.start();
                    }
                }
            });
        }
    }

    /**
     * 业务回调方法，execute未正常结束时,发生错误
     * 
     * @param url
     *            业务回调网址
     * @param errorRes
     *            错误信息
     * @param showSysError
     *            是否显示错误视图
     **/
    @Override
    public void onError(final String url, final Object errorRes, final boolean showSysError) {
        // flag only records whether the task was queued; the task itself runs later.
        boolean flag = mHandler.post(new Runnable() {
            @Override
            public void run() {
                // Clearing first removes the loading view even when handleError takes over or
                // showSysError is false.
                mLoadContainer.removeAllViews();
                // A true return means the subclass dealt with the error, so no default view is
                // added and the content stays visible.
                if (handleError(url, errorRes)) {
                    return;
                }
                if (!showSysError) {
                    return;
                }
                int error = getErrorRes();
                // An Integer error object is used as an image resource id and overrides
                // getErrorRes(); any other type, such as a message string, keeps the default.
                // Example: an Integer 0 gives resId 0, which getRetryView maps to img_404.
                if (errorRes instanceof Integer) {
                    error = (Integer) errorRes;
                }
                // 初始化错误视图
                mContainer.setVisibility(View.GONE);
                View child = getRetryView(url, error);
                mLoadContainer.addView(child, mChildParams);
            }
        });
        Logger.t(TAG).d("onError 执行结果:" + flag);

    }

    /**
     * 业务回调方法，execute未正常结束时,执行结果为空
     * 
     * @param url
     *            业务回调网址
     * @param errorStr
     *            错误信息
     * 
     **/
    @Override
    public void onEmpty(final String url, final String errorStr) {
        boolean flag = mHandler.post(new Runnable() {
            @Override
            public void run() {
                // 初始化空视图
                mContainer.setVisibility(View.GONE);
                // Unlike onError, the content is hidden before handleEmpty is asked, so a subclass
                // returning true still leaves it hidden until onFinish or cancelEmpty shows it.
                mLoadContainer.removeAllViews();
                if (handleEmpty()) {
                    return;
                }
                View child = getEmptyView(url, getEmptyRes());
                mLoadContainer.addView(child, mChildParams);
            }
        });
        Logger.t(TAG).d("onEmpty 执行结果:" + flag);
    }

    /**
     * 业务回调方法，execute正常结束,通知handler更新ui
     *
     * @param resBody
     *            业务回调报文
     **/
    @Override
    public void onFinish(final ResBody resBody) {
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                // Content is shown and placeholders removed before handleResult, so the subclass
                // updates a visible view.
                mContainer.setVisibility(View.VISIBLE);
                mLoadContainer.removeAllViews();
                handleResult(resBody);
            }
        });
    }

    /**
     * 业务回调方法，execute被取消,通知handler更新ui
     * 
     * @param url
     *            业务回调网址
     **/
    @Override
    public void onCancel(String url) {
        // The cancel is acted on only when isRequestEmpty() holds at call time.
        if (isRequestEmpty()) {
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    mLoadContainer.removeAllViews();
                    handleCancel();
                }
            });
        }
    }

    @Override
    public void cancelEmpty() {
        // The visibility check runs on the calling thread before posting; only a hidden container
        // queues the restore.
        if (mContainer.getVisibility() == View.GONE) {
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    mContainer.setVisibility(View.VISIBLE);
                    mLoadContainer.removeAllViews();
                }
            });
        }
    }

    /**
     * 获得错误视图
     * @param url
     */
    private View getRetryView(String url, int resId) {
        if (mRetryView == null) {
            mRetryView = mInflater.inflate(LAYOUT_ID_ERROR, null);
            mRetryView.setTag(url);
            // Clicks go to onClick, which a subclass such as ModuleController supplies.
            mRetryView.setOnClickListener(this);
        }
        // resId 0 means no custom image, so the built-in img_404 is shown.
        if (resId != 0) {
            ((ImageView) mRetryView.findViewById(R.id.error_retry_iv)).setImageResource(resId);
        } else {
            ((ImageView) mRetryView.findViewById(R.id.error_retry_iv)).setImageResource(R.mipmap.img_404);
        }
        mErrorResource = resId;
        return mRetryView;
    }

    /**
     * 获得空视图
     */
    private View getEmptyView(String url, int resId) {
        if (mEmptyView == null) {
            mEmptyView = mInflater.inflate(LAYOUT_ID_EMPTY, null);
            mEmptyView.setOnClickListener(this);
        }
        if (resId != 0) {
            ((ImageView) mEmptyView.findViewById(R.id.empty_retry_iv)).setImageResource(resId);
        } else {
            ((ImageView) mEmptyView.findViewById(R.id.empty_retry_iv)).setImageResource(R.mipmap.img_404);
        }
        // Unlike the error view, the empty view is re-tagged with the current url on each call.
        mEmptyView.setTag(url);
        mErrorResource = resId;
        return mEmptyView;
    }

    /**
     * 设置加载视图的容器,使用前必须调用
     * 
     * @param loadView
     */
    public void setLoadContainer(ViewGroup loadView) {
        this.mLoadContainer = loadView;
    }

    public void setLoadInVisible() {
        // Unlike the callbacks, this clears the load container on the calling thread without
        // posting.
        mLoadContainer.removeAllViews();
    }

    public int getLoadSize() {
        // Placeholders currently shown; the callbacks here clear before adding, so they leave at
        // most one.
        return mLoadContainer.getChildCount();
    }

    private View getLoadView() {
        if (mLoadView == null) {
            mLoadView = mInflater.inflate(LAYOUT_ID_LOADING, null);
        }
        return mLoadView;
    }
}
