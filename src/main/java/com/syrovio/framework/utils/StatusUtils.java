/*
 * Status-bar helpers for an activity. One colours the bar through StatusBarCompat, passing the
 * lightStatusBar flag, and on API 23 and above also adds the translucent-status window flag. The
 * other, on API 19 and above, gives a title layout a top margin of ScreenUtils.dp2Px(18f).
 */
package com.syrovio.framework.utils;

import android.app.Activity;
import android.os.Build;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TableLayout;

import androidx.annotation.ColorInt;

import com.githang.statusbar.StatusBarCompat;

public class StatusUtils {
    public static void setStatusBarBg(Activity activity, @ColorInt int color, boolean lightStatusBar) {
        StatusBarCompat.setStatusBarColor(activity, color, lightStatusBar);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        }
    }


    public static void setTitleMargin(ViewGroup titleLayout) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            ViewGroup.LayoutParams params = titleLayout.getLayoutParams();
            // topMargin exists only on the margin-capable params classes, hence the casts; params
            // of any other type keep their margins but are still set back.
            if (params instanceof LinearLayout.LayoutParams) {
                ((LinearLayout.LayoutParams) params).topMargin = ScreenUtils.dp2Px(18f);
            } else if (params instanceof RelativeLayout.LayoutParams) {
                ((RelativeLayout.LayoutParams) params).topMargin = ScreenUtils.dp2Px(18f);
            } else if (params instanceof FrameLayout.LayoutParams) {
                ((FrameLayout.LayoutParams) params).topMargin = ScreenUtils.dp2Px(18f);
            } else if (params instanceof TableLayout.LayoutParams) {
                ((TableLayout.LayoutParams) params).topMargin = ScreenUtils.dp2Px(18f);
            }
            // setLayoutParams requests a new layout, so the changed margin takes effect.
            titleLayout.setLayoutParams(params);
        }
    }


}
