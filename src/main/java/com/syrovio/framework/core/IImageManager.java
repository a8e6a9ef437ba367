/*
 * Declares context setup, loading a URL into an ImageView, and clearing memory.
 */
package com.syrovio.framework.core;

import android.content.Context;
import android.widget.ImageView;

public interface IImageManager {

    void init(Context context);

    void loadImage(String url, ImageView imageView);

    void clearMemory();

}
