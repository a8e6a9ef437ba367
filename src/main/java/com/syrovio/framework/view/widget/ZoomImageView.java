package com.syrovio.framework.view.widget;

import android.content.Context;

import uk.co.senab.photoview.PhotoView;

/**
 * ImageView that zooms and pans with pinch, double tap and drag.
 */
public class ZoomImageView extends PhotoView {

    /**
     * Built in code only; there is no constructor taking an AttributeSet.
     */
    public ZoomImageView(Context context) {
        super(context);
    }
}
