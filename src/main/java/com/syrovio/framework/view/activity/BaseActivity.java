package com.syrovio.framework.view.activity;

import android.graphics.Color;
import android.os.Bundle;

import androidx.fragment.app.FragmentActivity;

import com.syrovio.framework.application.ExitApplication;
import com.syrovio.framework.utils.StatusUtils;

/**
 * Base of the framework's screens: registers with ExitApplication while alive, styles the status
 * bar unless told not to, and routes back through launchBack.
 */
public class BaseActivity extends FragmentActivity {

    private boolean mInitStatusBar = true;

    /**
     * Call before super.onCreate; false leaves the status bar as the theme draws it.
     */
    protected void setInitStatusBar(boolean initStatusBar) {
        mInitStatusBar = initStatusBar;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registered after super.onCreate and removed before super.onDestroy, so ExitApplication
        // holds the activity only in between.
        ExitApplication.getInstance().addActivity(this);
        if (mInitStatusBar) {
            // The flag is read here, so setInitStatusBar has no effect once super.onCreate has
            // run.
            StatusUtils.setStatusBarBg(this, Color.WHITE, true);
        }
    }

    @Override
    public void onBackPressed() {
        // Back goes through launchBack so a subclass changes it in one place; by default it
        // finishes.
        launchBack();
    }

    protected void launchBack() {
        finish();
    }

    /**
     * The screen's confirm action; subclasses override it.
     */
    protected void launchForward() {
    }

    @Override
    protected void onDestroy() {
        ExitApplication.getInstance().removeActivity(this);
        super.onDestroy();
    }
}
