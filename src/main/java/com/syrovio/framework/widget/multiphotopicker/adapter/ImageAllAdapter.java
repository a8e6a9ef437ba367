package com.syrovio.framework.widget.multiphotopicker.adapter;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.syrovio.framework.R;
import com.syrovio.framework.application.AppProxyFactory;
import com.syrovio.framework.utils.ViewUtils;
import com.syrovio.framework.view.action.OnSingleClickListener;
import com.syrovio.framework.view.widget.Toaster;
import com.syrovio.framework.widget.multiphotopicker.model.ImageItem;
import com.syrovio.framework.widget.xrecyclerview.adapter.RecycleViewAdapter;
import com.syrovio.framework.widget.xrecyclerview.adapter.RecycleViewHolder;

import java.util.ArrayList;
import java.util.List;

/**
 * Grid of the picker. In choose mode (display type 0) with photos the first cell takes a photo.
 * With multi choice a cell's number checks it (numbered in the order chosen, up to the allowance)
 * and a tap on the photo opens the viewer; with single choice a tap hands the photo back.
 */
public class ImageAllAdapter extends RecycleViewAdapter<ImageItem> {
    private int mMaxCount;
    private int mDisplayType;
    private int mCanAddCount;
    private boolean mMultiChoice = true;
    private boolean mVideoChoice;
    private boolean mShowCamera;
    /**
     * setSelectList keeps the caller's list rather than a copy, so check() adds and removes in
     * that list.
     */
    private List<ImageItem> mSelectList = new ArrayList<>();
    private IImageCheckListener mCheckListener;

    public ImageAllAdapter(Context context, int layoutId, int maxCount, int displayType) {
        super(context, layoutId);
        mMaxCount = maxCount;
        mDisplayType = displayType;
    }

    /**
     * This starts at 0, so every check only toasts until this has been set.
     */
    public void setCanAddCount(int canAddCount) {
        mCanAddCount = canAddCount;
    }

    public void setCheckListener(IImageCheckListener checkListener) {
        mCheckListener = checkListener;
    }

    public void setMultiChoice(boolean multiChoice) {
        mMultiChoice = multiChoice;
    }

    public void setVideoChoice(boolean videoChoice) {
        mVideoChoice = videoChoice;
    }

    /**
     * Call after the modes are set: decides whether the camera cell leads the grid.
     */
    public void initView() {
        // The camera cell is never shown while choosing videos.
        mShowCamera = mDisplayType == 0 && !mVideoChoice;
        notifyDataSetChanged();
    }

    /**
     * Keeps the list and numbers each item with its position in it.
     */
    @Override
    public void invalidateData(List<ImageItem> data) {
        super.invalidateData(data);
        // index is the place in mData; with the camera cell showing, the adapter position is index
        // + 1.
        for (int i = 0; i < mData.size(); i++) {
            mData.get(i).index = i;
        }
    }

    /**
     * The list becomes the selection: each item's check and number follow its place in it.
     */
    public void setSelectList(List<ImageItem> selectList) {
        mSelectList = selectList;
        for (ImageItem item : mData) {
            // ImageItem has no equals, so indexOf matches by identity. Chosen items must be the
            // same objects as those in mData; any other item gets 0 and shows unchecked.
            item.mSelectIndex = selectList.indexOf(item) + 1;
            item.isSelected = item.mSelectIndex > 0;
        }
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        // The camera cell takes one place ahead of the data.
        return super.getItemCount() + (mShowCamera ? 1 : 0);
    }

    @Override
    public void onBindViewHolder(@NonNull RecycleViewHolder holder, int position) {
        if (mShowCamera && position == 0) {
            ((ImageView) holder.getElement(R.id.iv_image)).setImageResource(R.mipmap.img_camera);
            holder.getElement(R.id.tv_num).setVisibility(View.GONE);
            holder.itemView.setOnClickListener(new OnSingleClickListener() {
                @Override
                public void singleClick(View v) {
                    // The check listener must be set before any cell is tapped.
                    mCheckListener.takePhoto();
                }
            });
        } else {
            // Shifted back so the data position, not the adapter position, reaches convert and
            // mData.get.
            super.onBindViewHolder(holder, position - (mShowCamera ? 1 : 0));
        }
    }

    @Override
    protected void convert(RecycleViewHolder holder, final ImageItem item, final int position) {
        AppProxyFactory.getProxy().getImgLoadManager().loadImage(item.sourcePath, holder.getElement(R.id.iv_image));
        TextView numTv = holder.getElement(R.id.tv_num);
        // With single choice the number is hidden, so check() cannot be reached.
        numTv.setVisibility(mMultiChoice ? View.VISIBLE : View.GONE);
        numTv.setText(item.mSelectIndex != 0 ? String.valueOf(item.mSelectIndex) : "");
        numTv.setSelected(item.isSelected);
        numTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                check(item);
            }
        });
        holder.itemView.setOnClickListener(new OnSingleClickListener() {
            @Override
            public void singleClick(View v) {
                if (mMultiChoice) {
                    // position counts within mData, without the camera cell.
                    mCheckListener.startImageViewActivity(mData, mSelectList, position, mData.size());
                } else {
                    mCheckListener.onImageGot(item.sourcePath);
                }
            }
        });
    }

    /**
     * Unchecking frees a place and moves up the numbers after it; checking with no place left
     * only toasts.
     */
    private void check(ImageItem item) {
        if (item.isSelected) {
            mSelectList.remove(item);
            for (ImageItem chosen : mSelectList) {
                // Numbers after the freed one move down by one: for chosen 1, 2, 3, unchecking 2
                // turns 3 into 2. item.mSelectIndex is read here, so it must be cleared after this
                // loop.
                if (chosen.mSelectIndex > item.mSelectIndex) {
                    chosen.mSelectIndex--;
                }
            }
            item.isSelected = false;
            item.mSelectIndex = 0;
            mCanAddCount++;
        } else {
            if (mCanAddCount <= 0) {
                // The message shows the overall limit, not how many are left.
                Toaster.getInstance().showToast(ViewUtils.getString(R.string.str_photo_count_beyond, mMaxCount));
                return;
            }
            item.isSelected = true;
            mSelectList.add(item);
            // A new choice takes the next number, equal to the new size of the list.
            item.mSelectIndex = mSelectList.size();
            mCanAddCount--;
        }
        // The whole grid is redrawn because other cells' numbers may have changed.
        notifyDataSetChanged();
        mCheckListener.onImageChecked(mSelectList);
    }

    /**
     * What the grid's cells ask of the screen.
     */
    public interface IImageCheckListener {
        void onImageChecked(List<ImageItem> chosenList);

        void takePhoto();

        void startImageViewActivity(List<ImageItem> imageList, List<ImageItem> chosenList, int position, int total);

        void onImageGot(String url);
    }
}
