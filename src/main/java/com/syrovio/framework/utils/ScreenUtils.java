/*
 * Turns dp into pixels and reads the screen width from the application's display metrics.
 */
package com.syrovio.framework.utils;

import android.util.DisplayMetrics;

import com.syrovio.framework.application.FrameworkApplication;

public class ScreenUtils {

    public static int dp2Px(float dp) {
        float density = metrics().density;
        // Adding 0.5 before truncation rounds to the nearest pixel, e.g. 10 dp at density 2.75
        // gives 27.5 + 0.5 = 28 px.
        return (int) (dp * density + 0.5f);
    }

    public static int getScreenWidth() {
        return metrics().widthPixels;
    }

    private static DisplayMetrics metrics() {
        return FrameworkApplication.getApplication().getResources().getDisplayMetrics();
    }
}
