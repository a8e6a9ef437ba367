/*
 * Binds each ImageBucket to a folder row that shows its name, its image count with a fixed suffix,
 * and a cover thumbnail. The cover is loaded through Glide from the first image in the bucket, and
 * a default image is shown when the bucket has no images. Tapping the row hands the position and
 * bucket to the base adapter's item click handling.
 */
package com.syrovio.framework.view.adapter;

import android.content.Context;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.syrovio.framework.R;
import com.syrovio.framework.utils.ScreenUtils;
import com.syrovio.framework.widget.multiphotopicker.model.ImageBucket;
import com.syrovio.framework.widget.xrecyclerview.adapter.RecycleViewAdapter;
import com.syrovio.framework.widget.xrecyclerview.adapter.RecycleViewHolder;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;

public class ImageFolderAdapter extends RecycleViewAdapter<ImageBucket> {
    public ImageFolderAdapter(Context context, int layout) {
        super(context, layout);
    }

    @SuppressWarnings("ConstantConditions")
    @Override
    protected void convert(RecycleViewHolder holder, ImageBucket bucket, int position) {
        ImageView coverIv = holder.getElement(R.id.image);
        LinearLayout root = holder.getElement(R.id.root);
        TextView nameTv = holder.getElement(R.id.name);
        TextView countTv = holder.getElement(R.id.count);

        nameTv.setText(bucket.bucketName);
        // The text uses the bucket's count field, not the size of imageList, so it can differ from
        // the number of images actually held.
        countTv.setText(bucket.count + "张");
        // Without images the cover is the default one, so a recycled row keeps no other folder's
        // cover.
        if (bucket.imageList != null && bucket.imageList.size() > 0) {
            // The image is decoded at 50dp square and centre-cropped, so the bitmap kept in memory
            // matches the thumbnail. The default image shows while loading and also replaces a
            // failed load.
            RequestOptions options = new RequestOptions().centerCrop()
                    .override(ScreenUtils.dp2Px(50), ScreenUtils.dp2Px(50))
                    .placeholder(R.mipmap.img_default)
                    .error(R.mipmap.img_default);
            Glide
                    .with(mContext)
                    .asBitmap()
                    .load("file://" + bucket.imageList.get(0).sourcePath)
                    .apply(options)
                    .into(coverIv);
        } else {
            // Clearing cancels any load still pending on this recycled view. Without it, an
            // earlier request could finish late and overwrite the default cover.
            Glide.with(mContext).clear(coverIv);
            coverIv.setImageResource(R.mipmap.img_default);
        }
        // The click goes on the whole row root, not just the cover.
        setOnItemClickListener(root, position, bucket);
    }

}
