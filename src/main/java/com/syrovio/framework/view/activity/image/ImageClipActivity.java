/*
 * Shows a local image inside a clip layout and hands the clip result back to the caller. onCreate
 * reads the file path and the clip type from the intent. initView then wires the back and confirm
 * buttons, adds the clip view for that type and loads the file into the layout's photo view with
 * Glide.
 */
package com.syrovio.framework.view.activity.image;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.syrovio.framework.R;
import com.syrovio.framework.view.activity.BaseActivity;
import com.syrovio.framework.widget.clipphotoview.ClipPhotoLayout;
import com.bumptech.glide.Glide;

public class ImageClipActivity extends BaseActivity {
    /**
     * 显示的图片地址
     */
    private String mImagePath = "";

    private TextView mConfirm;
    private ClipPhotoLayout mClipPhotoLayout;

    private int type;

    private Context mActivity;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_image_clip);
        mImagePath = getIntent().getStringExtra("key_intent_url");
        // The clip type defaults to 0 when the caller sets none, and it is passed on to
        // addClipView.
        type = getIntent().getIntExtra("key_clip_type", 0);
        mActivity = this;
        initView();
    }

    private void initView() {
        mConfirm = findViewById(R.id.tv_confirm);
        findViewById(R.id.iv_return).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        mConfirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                // The result is whatever clipBitmap() returns, put under the same key that carried
                // the input path.
                intent.putExtra("key_intent_url", mClipPhotoLayout.clipBitmap());
                setResult(RESULT_OK, intent);
                finish();
            }
        });

        mClipPhotoLayout = findViewById(R.id.clip_layout);
        mClipPhotoLayout.addClipView(type);
        // The stored value is a plain file path, so the file scheme is put in front of it for
        // Glide.
        Glide.with(mActivity).load("file://"+mImagePath).into(mClipPhotoLayout.getmPhotoView());
    }

}
