package com.syrovio.framework.view.widget;

import android.app.Application;
import android.widget.Toast;

/**
 * Shows short toasts through the Application, so any caller can toast without a context.
 */
public class Toaster {

    private static Toaster sInstance;
    private final Application mApplication;

    private Toaster(Application application) {
        mApplication = application;
    }

    public static void init(Application application) {
        sInstance = new Toaster(application);
    }

    public static Toaster getInstance() {
        return sInstance;
    }

    public void showToast(String message) {
        Toast.makeText(mApplication, message, Toast.LENGTH_SHORT).show();
    }
}
