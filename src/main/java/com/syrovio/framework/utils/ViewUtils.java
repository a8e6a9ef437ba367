/*
 * Shortcuts for a typed view lookup and for formatted string resources read through the
 * application.
 */
package com.syrovio.framework.utils;

import android.view.View;

import com.syrovio.framework.application.FrameworkApplication;

public class ViewUtils {

    /**
     * The return type is inferred at the call site; an absent id gives null.
     */
    public static <V extends View> V getElement(View parent, int id) {
        return parent.findViewById(id);
    }

    public static String getString(int resId, Object... args) {
        return FrameworkApplication.getApplication().getString(resId, args);
    }
}
