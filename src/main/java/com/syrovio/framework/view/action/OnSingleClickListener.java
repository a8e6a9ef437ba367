package com.syrovio.framework.view.action;

import android.os.SystemClock;
import android.view.View;

/**
 * Click listener that drops a second click arriving within MIN_CLICK_DELAY_TIME of the last one.
 */
public abstract class OnSingleClickListener implements View.OnClickListener {

    public static final long MIN_CLICK_DELAY_TIME = 500;
    /**
     * Starting one delay in the past lets the first click through even when elapsedRealtime is
     * still near 0.
     */
    private long mLastClickTime = -MIN_CLICK_DELAY_TIME;

    public abstract void singleClick(View v);

    @Override
    public void onClick(View v) {
        long now = SystemClock.elapsedRealtime();
        // A dropped click does not extend the window: clicks at 0, 300 and 600 ms fire at 0 and
        // 600.
        if (now - mLastClickTime < MIN_CLICK_DELAY_TIME) {
            return;
        }
        mLastClickTime = now;
        singleClick(v);
    }
}
