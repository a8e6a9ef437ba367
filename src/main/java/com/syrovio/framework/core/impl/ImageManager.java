/*
 * Wraps Glide for the app. init stores the global Glide instance that clearMemory uses, so init
 * must run before clearMemory, while loadImage goes through Glide.with on the target view.
 */
package com.syrovio.framework.core.impl;

import android.content.Context;
import android.widget.ImageView;

import com.syrovio.framework.core.IImageManager;
import com.bumptech.glide.Glide;

public class ImageManager implements IImageManager {
    private Glide mGlide;

    @Override
    public void init(Context context) {
        mGlide = Glide.get(context);
    }

    @Override
    public void loadImage(String url, ImageView imageView) {
        // Glide.with(view) ties the load to the lifecycle of the view's host activity or fragment.
        Glide.with(imageView).load(url).into(imageView);
    }



    @Override
    public void clearMemory() {
        mGlide.clearMemory();
    }


}
