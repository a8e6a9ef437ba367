/*
 * Drops down a list of photo folders from the top, built from ImageFetcher's bucket list plus a
 * leading bucket that merges every folder. Construction binds views, plays popup_top_to_bottom on
 * the window layout, then loads the buckets into an ImageFolderAdapter on a vertical RecyclerView.
 * Picking a folder passes its position and bucket to ChooseFolderCallBack.result and closes;
 * tapping the root layout only closes. Each close first notifies the callback's dismiss, then
 * plays popup_bottom_to_top and removes the popup when it ends.
 */
package com.syrovio.framework.view.widget;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.syrovio.framework.R;
import com.syrovio.framework.application.FrameworkApplication;
import com.syrovio.framework.utils.ScreenUtils;
import com.syrovio.framework.view.adapter.ImageFolderAdapter;
import com.syrovio.framework.view.listener.IAdapterListener;
import com.syrovio.framework.view.popupwindow.BasePopupWindow;
import com.syrovio.framework.widget.multiphotopicker.model.ImageBucket;
import com.syrovio.framework.widget.multiphotopicker.model.ImageItem;
import com.syrovio.framework.widget.multiphotopicker.util.ImageFetcher;

import java.util.ArrayList;
import java.util.List;

/**
 * 多图预览 相册文件夹弹窗
 */

public class ImageFolderPopupWindow extends BasePopupWindow {

    /**
     * 根布局
     */
    private FrameLayout root;

    /**
     * 弹窗布局
     */
    private LinearLayout window;

    /**
     * 照片文件夹列表
     */
    private RecyclerView folders;

    /**
     * 照片文件夹
     */
    private List<ImageBucket> mImageFolders = new ArrayList<>();

    /**
     * 弹窗回调
     */
    private ChooseFolderCallBack callBack;

    /**
     * 文件夹选择适配器
     */
    private ImageFolderAdapter imageFolderAdapter;

    /**
     * 图片获取工具
     */
    private ImageFetcher mImageFetcher = ImageFetcher.getInstance(FrameworkApplication.getApplication());

    /**
     * No callback exists after construction; it must be attached with setChooseFolderCallBack for
     * selections or close notices to reach the caller.
     */
    public ImageFolderPopupWindow(Context context, View popupView) {
        super(context, popupView);

        findView();
        startAnim();
        initData();
    }

    public void startAnim() {
        Animation animation = AnimationUtils.loadAnimation(context, R.anim.popup_top_to_bottom);
        window.startAnimation(animation);
    }

    /**
     * Passing this routes root taps to onClick below, which dismisses.
     */
    private void findView() {
        root = mRootView.findViewById(R.id.root);
        root.setOnClickListener(this);
        folders = mRootView.findViewById(R.id.folders);
        window = mRootView.findViewById(R.id.window);
    }

    private void initData() {
        mImageFolders = mImageFetcher.getImagesBucketList(true);
        /**
         * 所有照片文件夹
         */
        ImageBucket imageBucket = new ImageBucket();
        imageBucket.bucketName = "所有图片";
        // Example: folders with counts 3 and 5 give a merged bucket of count 8 whose imageList
        // concatenates both folders' items in folder order; the total sums each bucket's count
        // field, not the merged list's size.
        int allCount = 0;
        List<ImageItem> imageList = new ArrayList<>();
        for (ImageBucket bucket : mImageFolders) {
            allCount += bucket.count;
            imageList.addAll(bucket.imageList);
        }
        imageBucket.count = allCount;
        imageBucket.imageList = imageList;

        // Inserting at index 0 puts the merged bucket first and shifts each fetched folder down
        // one position, so adapter positions start with it.
        mImageFolders.add(0, imageBucket);

        imageFolderAdapter = new ImageFolderAdapter(context, R.layout.adapter_item_image_floder);
        imageFolderAdapter.setItemClickListener(new IAdapterListener.IOnItemClickListener<Integer, ImageBucket>() {
            @Override
            public void onItemClickListener(Integer position, ImageBucket... target) {
                // Guards the varargs: target[0] is read only when target holds a bucket, and the
                // callback must already be set.
                if (callBack != null && target != null && target.length > 0) {
                    // result goes out before dismiss, and dismiss itself calls callBack.dismiss,
                    // so a pick yields result followed by dismiss.
                    callBack.result(position, target[0]);
                    dismiss();
                }
            }
        });
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(context);
        linearLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        folders.setLayoutManager(linearLayoutManager);

        folders.addItemDecoration(new DividerItemDecoration(context, DividerItemDecoration.VERTICAL));

        imageFolderAdapter.invalidateData(mImageFolders);
        folders.setAdapter(imageFolderAdapter);

        // Six or more rows, counting the merged bucket, fix the list at 385dp converted to pixels;
        // for example five fetched folders plus the merged one reach this cap, while fewer keep
        // the layout's own height.
        if (mImageFolders != null && mImageFolders.size() >= 6) {
            ViewGroup.LayoutParams params = folders.getLayoutParams();
            params.height = ScreenUtils.dp2Px(385.0F);
            folders.setLayoutParams(params);
        }
    }

    @Override
    public void dismiss() {
        // The callback hears dismiss as soon as closing starts, before the exit animation finishes
        // and the base popup is removed.
        if (callBack != null) {
            callBack.dismiss();
        }
        Animation animation = AnimationUtils.loadAnimation(context, R.anim.popup_bottom_to_top);
        window.startAnimation(animation);

        animation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                ImageFolderPopupWindow.super.dismiss();
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
    }

    /**
     * Only the root id closes; other views routed here are ignored.
     */
    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.root) {
            dismiss();
        }
    }

    public void setChooseFolderCallBack(ChooseFolderCallBack callBack) {
        this.callBack = callBack;
    }

    /**
     * 弹窗回调
     */
    public interface ChooseFolderCallBack {
        void result(int position, ImageBucket imageBucket);

        void dismiss();
    }
}
