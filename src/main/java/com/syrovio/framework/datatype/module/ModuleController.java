/*
 * Builds the module's content into the content container, optionally as a pull-to-refresh list or
 * scroll view, and routes pull gestures to the presenter's refresh, deep and next-page triggers.
 * mRefreshed works as a busy flag: a pull-down is closed and ignored while it is set, it is set
 * when a refresh or deep trigger is sent, and setPtrFinished clears it. The default result,
 * cancel, empty and error hooks all call setPtrFinished, so a request that ends through
 * LoadingController's callbacks closes the header and footer and frees the flag. Error and empty
 * views come from LoadingController; clicks on them reach onClick, which retries through the
 * presenter.
 */
package com.syrovio.framework.datatype.module;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.ScrollView;

import com.syrovio.framework.R;
import com.syrovio.framework.application.AppProxyFactory;
import com.syrovio.framework.datatype.response.ResBody;
import com.syrovio.framework.mvp.core.IPresenter;
import com.syrovio.framework.utils.ViewUtils;
import com.syrovio.framework.view.action.IActivityListener;
import com.syrovio.framework.widget.pullrefresh.PullToRefreshBase;
import com.syrovio.framework.widget.pullrefresh.PullToRefreshListView;
import com.syrovio.framework.widget.pullrefresh.PullToRefreshScrollView;
import com.syrovio.framework.widget.pullrefresh.State;

import java.util.concurrent.atomic.AtomicBoolean;

/**
 * 模块管理
 */
public abstract class ModuleController<T extends IPresenter> extends LoadingController implements IModuleController {

    /**
     * Pull-up next-page loads neither check nor set this flag.
     */
    private final AtomicBoolean mRefreshed = new AtomicBoolean(false); // 正在刷新

    private PullToRefreshListView mPullToRefreshListView;

    private PullToRefreshScrollView mPullToRefreshScrollView;

    /**
     * Root of the most recently inflated pull-to-refresh layout; getRefreshScrollView may return
     * it in place of the scroll view.
     */
    private View mChildView;

    private ScrollView mScrollView;

    /**
     * Must be assigned before any pull gesture or click, since the listeners and onClick call it
     * directly.
     */
    public T mPresenter;

    public T getPresenter() {
        return mPresenter;
    }

    protected ModuleController(LayoutInflater inflater, ViewGroup container, IActivityListener eventListener) {
        super(inflater, container, eventListener);
        // getChildView is overridable and runs here before subclass field initializers, so an
        // override sees those fields at their default values.
        View child = getChildView();
        mContainer.addView(child, mChildParams);
    }

    /***
     * init PullToRefreshListView
     * <p>
     * 带加载的ListView
     *ptr_layout_lv,id=ptr_lv
     * @return pullToRefreshListView
     */
    protected PullToRefreshListView getRefreshListView() {
        // Built once; later calls return the same list view.
        if (mPullToRefreshListView == null) {
            mChildView = getInflateView(R.layout.ptr_layout_lv);
            mPullToRefreshListView = mChildView.findViewById(R.id.ptr_lv);
            // Kept separate so a subclass can pass in its own list view and get the same
            // listeners.
            initPullToRefreshListView(mPullToRefreshListView);
        }

        return mPullToRefreshListView;
    }

    /***
     * init PullToRefreshListView
     */
    protected void initPullToRefreshListView(PullToRefreshListView pullToRefreshListView) {
        mPullToRefreshListView = pullToRefreshListView;
        mPullToRefreshListView.setVerticalScrollBarEnabled(false);
        mPullToRefreshListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {

            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                // A pull-down with no network, or while a refresh is pending, is closed at once
                // with no presenter call.
                boolean hasNet = AppProxyFactory.getProxy().getNetStatusManager().isNetAvailable();
                boolean isRefreshing = mRefreshed.get();
                if (!hasNet || isRefreshing) {
                    setPtrFinished();
                    return;
                }
                // The flag is set before the trigger so a second pull arriving during the refresh
                // is rejected.
                mRefreshed.set(true);
                mPresenter.triggerRefresh();
            }

            @Override
            public void onPullDownToDeep(PullToRefreshBase<ListView> refreshView) {
                // The deep pull skips the network check and only tests the busy flag.
                boolean isRefreshing = mRefreshed.get();
                if (isRefreshing) {
                    setPtrFinished();
                    return;
                }
                mRefreshed.set(true);
                mPresenter.triggerDeep();
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                // A pull-up while the header is still refreshing sends triggerRefresh again;
                // otherwise it asks for the next page.
                if (isRefreshState(refreshView)) {
                    mPresenter.triggerRefresh();
                } else {
                    mPresenter.triggerNextPage();
                }
            }
        });

    }

    /***
     * init PullToRefreshScrollView
     * <p>
     * 带加载的SrccollView
     * id=ptr_sv
     * @return pullToRefreshScrollView
     */
    protected PullToRefreshScrollView getRefreshScrollView(int resource) {
        // Root 0 selects the default ptr_layout_sv layout.
        return (PullToRefreshScrollView) getRefreshScrollView(0, resource);
    }

    /***
     * init PullToRefreshScrollView
     * <p>
     * 带加载的SrccollView
     *
     * @return pullToRefreshScrollView
     */

    protected View getRefreshScrollView(int rootResId, int resource) {
        // The scroll view and its listener are made once; later calls ignore resource, and
        // rootResId only affects which view is returned.
        if (mPullToRefreshScrollView == null) {
            if (rootResId == 0) {
                rootResId = R.layout.ptr_layout_sv;
            }
            mChildView = getInflateView(rootResId);
            // The root layout must contain a view with id ptr_sv.
            mPullToRefreshScrollView = mChildView.findViewById(R.id.ptr_sv);
            mPullToRefreshScrollView.setVerticalScrollBarEnabled(true);
            mPullToRefreshScrollView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ScrollView>() {

                @Override
                public void onPullDownToRefresh(PullToRefreshBase<ScrollView> refreshView) {
                    boolean hasNet = AppProxyFactory.getProxy().getNetStatusManager().isNetAvailable();
                    boolean isRefreshing = mRefreshed.get();
                    if (!hasNet || isRefreshing) {
                        setPtrFinished();
                        return;
                    }
                    mRefreshed.set(true);
                    mPresenter.triggerRefresh();
                }

                @Override
                public void onPullDownToDeep(PullToRefreshBase<ScrollView> refreshView) {
                    boolean isRefreshing = mRefreshed.get();
                    if (isRefreshing) {
                        setPtrFinished();
                        return;
                    }
                    mRefreshed.set(true);
                    mPresenter.triggerDeep();
                }

                @Override
                public void onPullUpToRefresh(PullToRefreshBase<ScrollView> refreshView) {
                    // Unlike the list version, a pull-up during a header refresh only closes the
                    // indicators.
                    if (ModuleController.this.isRefreshState(refreshView)) {
                        setPtrFinished();
                    } else {
                        mPresenter.triggerNextPage();
                    }
                }
            });
            // The content layout goes into the inner ScrollView, which accepts only one direct
            // child, so it is added just once.
            mScrollView = mPullToRefreshScrollView.getRefreshableView();

            mScrollView.addView(getInflateView(resource));
        }
        // rootResId here is the value after the default was applied: a custom root, or a first
        // call with 0, returns mChildView; a later call with 0, once the view exists, returns the
        // PullToRefreshScrollView.
        if (rootResId != 0) {
            return mChildView;
        }

        return mPullToRefreshScrollView;
    }

    /**
     * When neither view exists, nothing happens and mRefreshed keeps its value.
     */
    public void setPtrFinished() {
        if (mPullToRefreshScrollView != null) {
            setRefreshHint(mPullToRefreshScrollView);
            setLoadHints(mPullToRefreshScrollView);
        }
        if (mPullToRefreshListView != null) {
            setRefreshHint(mPullToRefreshListView);
            setLoadHints(mPullToRefreshListView);
        }
    }

    private void setLoadHints(PullToRefreshBase<?> pullToRefresh) {
        pullToRefresh.onPullUpRefreshComplete();
        mRefreshed.set(false);
    }

    private void setRefreshHint(PullToRefreshBase<?> pullToRefresh) {
        pullToRefresh.onPullDownRefreshComplete();
        mRefreshed.set(false);
    }

    // 是否是正确的下拉
    protected boolean isRefreshState(PullToRefreshBase refreshView) {
        State pullUpState = refreshView.getPullUpState();
        State pullDownState = refreshView.getPullDownState();
        // Example: header REFRESHING with the footer in any other state gives true; both
        // REFRESHING gives false.
        return (pullDownState == State.REFRESHING) && (pullUpState != State.REFRESHING);
    }

    /**
     * 业务回调方法，execute正常结束,通知handler更新ui
     * 
     * @param resBody
     *            业务回调报文
     **/
    @Override
    public void handleResult(ResBody resBody) {
        // A missing response or a false handleMessageDelegate goes to handleError with a fixed
        // message; the default handleError only closes the indicators, since the error view is
        // added by onError, not here.
        if (resBody.response == null || !this.handleMessageDelegate(resBody)) {
            this.handleError(resBody.url, "请求失败");
        }
        setPtrFinished();
    }

    @Override
    public void handleCancel() {
        setPtrFinished();
    }

    @Override
    public boolean handleEmpty() {
        setPtrFinished();
        // Returning false lets onEmpty add the default empty view.
        return false;
    }

    @Override
    public boolean handleError(String url, Object errorObj) {
        setPtrFinished();
        // Returning false lets onError add the error view when showSysError is set.
        return false;
    }

    @Override
    public int getEmptyRes() {
        // Zero makes getEmptyView fall back to img_404.
        return 0;
    }

    @Override
    public int getErrorRes() {
        // Zero makes the retry view show img_404, and keeps onClick on the retry path instead of
        // login.
        return 0;
    }

    @Override
    public boolean launchBack() {
        return false;
    }

    @Override
    public void launchForward() {
    }

    public View getInflateView(int layoutRes) {
        // Inflating with no parent means the root's layout params in the XML are not applied; the
        // caller's params apply when the view is added.
        return mInflater.inflate(layoutRes, null);
    }

    /**
     * 简便方式获取子view
     * 
     * @param resId
     * @param <V>
     * @return View
     */
    public <V extends View> V getElement(int resId) {
        // Searches the content container only, not the load container.
        return ViewUtils.getElement(mContainer, resId);
    }

    public void triggerDeep() {
        // The default deep trigger just closes the indicators and clears the busy flag.
        setPtrFinished();
    }

    /** view及其子view点击事件 **/
    @Override
    public void onClick(View v) {
        // A subclass whose getErrorRes returns img_404 turns any click into a login request and
        // never retries; with the default 0 the click falls through to the retry check.
        if (getErrorRes() == R.mipmap.img_404) {
            AppProxyFactory.getProxy().getAccountManager().login(getContext());
            return;
        }
        // Retry shows the content again, clears placeholders and asks the presenter to reload;
        // clicks from views with other ids are ignored.
        if (v.getId() == R.id.layout_error || v.getId() == R.id.layout_empty) {
            mContainer.setVisibility(View.VISIBLE);
            setLoadInVisible();
            mPresenter.triggerRetry();
        }
    }
}
