/*
 * Shows a confirm/cancel dialog inside a popup whose inflated view is passed to the constructor,
 * binding the title, buttons and background from that view. Construction stores the callback and
 * title, binds the views, then plays popup_up on the inner window layout. Tapping confirm calls
 * the callback and then closes; cancel or a background tap only closes. Closing plays
 * popup_selector_out on the window layout, and the base dismiss runs only when that animation
 * ends.
 */
package com.syrovio.framework.view.popupwindow;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.syrovio.framework.R;

/**
 * 注释：确认弹窗
 */
public class ConfirmPopupWindow extends BasePopupWindow implements View.OnClickListener {

    /**
     * 弹窗父布局
     */
    private LinearLayout windowLayout;

    /**
     * 背景布局
     */
    private RelativeLayout backGroundLayout;

    /**
     * 确认回调
     */
    private ConfirmCallBack listener;

    /**
     * 标题
     */
    private String title;

    /**
     * 确认按钮
     */
    private TextView mConfirm;

    /**
     * 取消按钮
     */
    private TextView mCancel;

    /**
     * 标题文本
     */
    private TextView mTvTitle;

    /**
     * 确认按钮文案
     */
    private String confirmTitle;

    /**
     * title must be stored before findView, which uses it to decide whether the title view is
     * shown; initAnim needs windowLayout, so it runs after findView.
     */
    public ConfirmPopupWindow(Context context, View popupView, ConfirmCallBack listener, String title) {
        super(context, popupView);
        this.listener = listener;
        this.title = title;
        findView();
        initData();
        initAnim();

    }

    /**
     * Null or empty text keeps the button's current label, though the value is still stored in
     * confirmTitle.
     */
    public void setConfirmTitle(String confirmTitle) {
        this.confirmTitle = confirmTitle;
        if (!TextUtils.isEmpty(confirmTitle) && mConfirm != null) {
            mConfirm.setText(confirmTitle);
        }
    }

    public void setTitle(String title) {
        this.title = title;
    }

    /**
     * Replays the entry animation on windowLayout, which is bound during construction.
     */
    public void startAnim() {
        Animation animation = AnimationUtils.loadAnimation(context, R.anim.popup_up);
        windowLayout.startAnimation(animation);
    }

    /**
     * A null or empty title hides the title view entirely rather than leaving a blank line.
     */
    private void findView() {
        backGroundLayout = mRootView.findViewById(R.id.root);
        windowLayout = mRootView.findViewById(R.id.window);
        backGroundLayout.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                dismiss();
            }
        });

        mConfirm = mRootView.findViewById(R.id.confirm);
        mConfirm.setOnClickListener(this);
        mCancel = mRootView.findViewById(R.id.cancel);
        mCancel.setOnClickListener(this);

        mTvTitle = mRootView.findViewById(R.id.title);
        if (TextUtils.isEmpty(title)) {
            mTvTitle.setVisibility(View.GONE);
        } else {
            mTvTitle.setText(title);
        }
    }

    private void initAnim() {
        Animation animation = AnimationUtils.loadAnimation(context, R.anim.popup_up);
        windowLayout.startAnimation(animation);
    }

    private void initData() {
    }

    /**
     * 回调接口
     */
    public interface ConfirmCallBack {
        void confirm();
    }

    /**
     * The listener field is read at click time, so a callback replaced through setConfirmCallBack
     * after construction is the one that fires; confirm runs it before the exit animation starts.
     */
    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.confirm) {
            listener.confirm();
            dismiss();
        } else if (id == R.id.cancel) {
            dismiss();
        }
    }

    public void setConfirmCallBack(ConfirmCallBack callBack) {
        listener = callBack;
    }

    /**
     * The popup stays on screen while popup_selector_out plays; only onAnimationEnd calls the base
     * dismiss, so the window disappears after the exit animation.
     */
    @Override
    public void dismiss() {
        Animation animation = AnimationUtils.loadAnimation(context, R.anim.popup_selector_out);
        windowLayout.startAnimation(animation);

        animation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                ConfirmPopupWindow.super.dismiss();
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
    }
}
