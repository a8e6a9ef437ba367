package com.syrovio.framework.widget.pullrefresh;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.syrovio.framework.R;
import com.syrovio.framework.utils.ScreenUtils;

/**
 * 下拉刷新/上拉加载布局: a header, the refreshable view T and a footer. A pull down from the top
 * past the refresh distance refreshes, past three times that distance goes "deep"; a pull up at the
 * end loads the next page. The listener is told on release and the pull then stays REFRESHING
 * until onPullDownRefreshComplete / onPullUpRefreshComplete, unless the listener ended it at once.
 */
public abstract class PullToRefreshBase<T extends View> extends LinearLayout {

    /** 刷新监听 */
    public interface OnRefreshListener<V extends View> {

        void onPullDownToRefresh(PullToRefreshBase<V> refreshView);

        void onPullDownToDeep(PullToRefreshBase<V> refreshView);

        void onPullUpToRefresh(PullToRefreshBase<V> refreshView);
    }

    /** 手指移动距离与拉出距离之比 */
    private static final float FRICTION = 2.0f;

    private final T mRefreshableView;
    private final TextView mHeader, mFooter;
    private final int mRefreshDistance, mDeepDistance, mTouchSlop;
    private State mPullDownState = State.RESET;
    private State mPullUpState = State.RESET;
    private OnRefreshListener<T> mRefreshListener;
    private float mDownY;
    private boolean mPullingDown, mPullingUp;

    public PullToRefreshBase(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        // 60dp to refresh and 180dp to go deep. With the friction, the finger travels 120dp and
        // 360dp.
        mRefreshDistance = ScreenUtils.dp2Px(60);
        mDeepDistance = 3 * mRefreshDistance;
        mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        mHeader = createHint(context);
        mFooter = createHint(context);
        // Called from this constructor, before the subclass's own fields are set, so
        // implementations may use only their arguments.
        mRefreshableView = createRefreshableView(context, attrs);
        // Header and footer start at height 0, hidden; the refreshable view takes all the space
        // left.
        addView(mHeader, new LayoutParams(LayoutParams.MATCH_PARENT, 0));
        addView(mRefreshableView, new LayoutParams(LayoutParams.MATCH_PARENT, 0, 1));
        addView(mFooter, new LayoutParams(LayoutParams.MATCH_PARENT, 0));
    }

    /** 创建可刷新的view */
    protected abstract T createRefreshableView(Context context, AttributeSet attrs);

    public T getRefreshableView() {
        return mRefreshableView;
    }

    public void setOnRefreshListener(OnRefreshListener<T> listener) {
        mRefreshListener = listener;
    }

    public State getPullDownState() {
        return mPullDownState;
    }

    public State getPullUpState() {
        return mPullUpState;
    }

    /** 下拉刷新完成 */
    public void onPullDownRefreshComplete() {
        setState(true, State.RESET, 0);
    }

    /** 上拉加载完成 */
    public void onPullUpRefreshComplete() {
        setState(false, State.RESET, 0);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // Takes the gesture from the refreshable view once it becomes a pull.
        return track(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        track(ev);
        // Returning true keeps the rest of the gesture coming here.
        return true;
    }

    /** Follows one gesture; true while it is a pull. */
    private boolean track(MotionEvent ev) {
        // On ACTION_DOWN this uses the previous gesture's start, but the value is not used in that
        // case.
        float dy = ev.getY() - mDownY;
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                mDownY = ev.getY();
                mPullingDown = mPullingUp = false;
                break;
            case MotionEvent.ACTION_MOVE:
                // The direction is chosen once per gesture and kept until it ends.
                if (!mPullingDown && !mPullingUp) {
                    // a pull starts at the top going down or at the end going up
                    mPullingDown = dy > mTouchSlop && !mRefreshableView.canScrollVertically(-1);
                    mPullingUp = dy < -mTouchSlop && !mRefreshableView.canScrollVertically(1);
                }
                if (mPullingDown || mPullingUp) {
                    pull(mPullingDown, Math.abs(dy) / FRICTION);
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (mPullingDown || mPullingUp) {
                    // a cancelled gesture springs back without refreshing
                    boolean up = ev.getActionMasked() == MotionEvent.ACTION_UP;
                    release(mPullingDown, up ? Math.abs(dy) / FRICTION : 0);
                }
                mPullingDown = mPullingUp = false;
                break;
        }
        // Once this is true, onInterceptTouchEvent takes the gesture from the child and later
        // events come to onTouchEvent.
        return mPullingDown || mPullingUp;
    }

    private void pull(boolean down, float distance) {
        State state = down ? mPullDownState : mPullUpState;
        // During a running refresh the state does not change, and the hint never drops below the
        // refresh distance.
        if (state != State.REFRESHING) {
            // Only a pull down can go deep.
            state = down && distance >= mDeepDistance ? State.RELEASE_TO_DEEP
                    : distance >= mRefreshDistance ? State.RELEASE_TO_REFRESH : State.PULL_TO_REFRESH;
        }
        // For example, a pull of 30px during a refresh keeps the header at the 60dp refresh
        // distance.
        setState(down, state, Math.max((int) distance, state == State.REFRESHING ? mRefreshDistance : 0));
    }

    private void release(boolean down, float distance) {
        State state = down ? mPullDownState : mPullUpState;
        // A short release keeps a running refresh at its height; anything else springs back and
        // hides.
        if (distance < mRefreshDistance) {
            setState(down, state == State.REFRESHING ? state : State.RESET, state == State.REFRESHING ? mRefreshDistance : 0);
            return;
        }
        // The listener sees the released state, so it can tell this pull from a running refresh.
        if (mRefreshListener != null) {
            if (!down) {
                mRefreshListener.onPullUpToRefresh(this);
            } else if (distance >= mDeepDistance) {
                mRefreshListener.onPullDownToDeep(this);
            } else {
                mRefreshListener.onPullDownToRefresh(this);
            }
        }
        // unless the listener has ended the pull already
        if (state == (down ? mPullDownState : mPullUpState)) {
            setState(down, State.REFRESHING, mRefreshDistance);
        }
    }

    private void setState(boolean down, State state, int height) {
        TextView hint = down ? mHeader : mFooter;
        if (down) {
            mPullDownState = state;
        } else {
            mPullUpState = state;
        }
        // The hint arrays are indexed by ordinal. Each needs one entry per State, in enum order,
        // so reordering State changes the hints.
        hint.setText(getResources().getStringArray(down ? R.array.ptr_pull_down_hints : R.array.ptr_pull_up_hints)[state.ordinal()]);
        // The new height takes effect on the next layout, so requestLayout follows.
        hint.getLayoutParams().height = height;
        hint.requestLayout();
    }

    private static TextView createHint(Context context) {
        TextView hint = new TextView(context);
        hint.setGravity(Gravity.CENTER);
        return hint;
    }
}
