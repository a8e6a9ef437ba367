/*
 * Presents an image action sheet with save, filter, share, delete and cancel entries, all bound
 * from the inflated popup view passed in. Construction binds views and click handlers, then starts
 * popup_up on the window layout and popup_bg_in on the background together. Each action entry
 * reports one ImageDetailFragment operate constant through OperateCallBack.result and then closes;
 * cancel and background taps close without reporting. Closing animates only the window layout out
 * and removes the popup when that animation finishes.
 */
package com.syrovio.framework.view.popupwindow;

import android.content.Context;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.syrovio.framework.R;
import com.syrovio.framework.view.action.OnSingleClickListener;
import com.syrovio.framework.view.fragment.ImageDetailFragment;

/**
 * 注释：修改照片弹窗
 */
public class OperateImagePopupWindow extends BasePopupWindow {

    /**
     * 弹窗父布局
     */
    private LinearLayout windowLayout;

    /**
     * 背景布局
     */
    private RelativeLayout backGroundLayout;

    /**
     * 操作回调
     */
    private OperateCallBack listener;

    /**
     * findView must run before startAnim, because startAnim animates windowLayout and
     * backGroundLayout, which findView binds from mRootView.
     */
    public OperateImagePopupWindow(Context context, View popupView, OperateCallBack listener) {
        super(context, popupView);
        this.listener = listener;
        findView();
        initData();
        startAnim();
    }

    public void startAnim() {
        Animation animation = AnimationUtils.loadAnimation(context, R.anim.popup_up);
        windowLayout.startAnimation(animation);

        Animation animationBg = AnimationUtils.loadAnimation(context, R.anim.popup_bg_in);
        backGroundLayout.startAnimation(animationBg);
    }

    /**
     * The share and delete entries are looked up and wired inline without fields; only save,
     * filter and cancel keep references.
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

        mSave = mRootView.findViewById(R.id.tv_save);
        mFilterTv = mRootView.findViewById(R.id.tv_filter);

        // Each option reports its ImageDetailFragment operate type to the callback: save, filter,
        // share or delete.
        mSave.setOnClickListener(new OnSingleClickListener() {
            @Override
            public void singleClick(View v) {
                // The handler reads the listener field when clicked, so setOperateCallBack can
                // swap the receiver after construction; result runs before the exit animation
                // starts.
                OperateImagePopupWindow.this.listener.result(ImageDetailFragment.OPERATE_TYPE_SAVE_0);
                OperateImagePopupWindow.this.dismiss();
            }
        });
        mFilterTv.setOnClickListener(new OnSingleClickListener() {
            @Override
            public void singleClick(View v) {
                OperateImagePopupWindow.this.listener.result(ImageDetailFragment.OPERATE_TYPE_FILTER_1);
                OperateImagePopupWindow.this.dismiss();
            }
        });
        mRootView.findViewById(R.id.tv_share).setOnClickListener(new OnSingleClickListener() {
            @Override
            public void singleClick(View v) {
                OperateImagePopupWindow.this.listener.result(ImageDetailFragment.OPERATE_TYPE_SHARE_2);
                OperateImagePopupWindow.this.dismiss();
            }
        });
        mRootView.findViewById(R.id.tv_delete).setOnClickListener(new OnSingleClickListener() {
            @Override
            public void singleClick(View v) {
                OperateImagePopupWindow.this.listener.result(ImageDetailFragment.OPERATE_TYPE_DELETE_3);
                OperateImagePopupWindow.this.dismiss();
            }
        });

        mCancel = mRootView.findViewById(R.id.cancel);
        mCancel.setOnClickListener(new OnSingleClickListener() {
            @Override
            public void singleClick(View v) {
                // Cancel leaves the callback untouched, so the caller gets no result for a sheet
                // closed this way.
                OperateImagePopupWindow.this.dismiss();
            }
        });
    }

    private void initData() {

    }


    /**
     * 回调接口
     */
    public interface OperateCallBack {
        /**
         * operateType is one of the four ImageDetailFragment OPERATE_TYPE constants sent by the
         * entries above.
         */
        void result(int operateType);
    }

    /**
     * 储存本地
     */
    private TextView mSave;

    /**
     * 滤镜
     */
    private TextView mFilterTv;

    /**
     * 取消按钮
     */
    private TextView mCancel;

    public void setOperateCallBack(OperateCallBack callBack) {
        listener = callBack;
    }

    /**
     * popup_selector_out plays on the window layout only; the base dismiss waits for
     * onAnimationEnd so the sheet slides out before the popup is removed.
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
                OperateImagePopupWindow.super.dismiss();
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
    }
}
