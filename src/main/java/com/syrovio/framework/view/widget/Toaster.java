package com.syrovio.framework.view.widget;

import android.app.Application;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

/**
 * Shows short toasts through the Application, so any caller can toast without a context.
 */
public class Toaster {

    private static Toaster sInstance;
    private final Application mApplication;
    private final Handler mMainHandler = new Handler(Looper.getMainLooper());

    private Toaster(Application application) {
        mApplication = application;
    }

    public static void init(Application application) {
        // Each call replaces the instance; getInstance returns null until init has run.
        sInstance = new Toaster(application);
    }

    public static Toaster getInstance() {
        return sInstance;
    }

    /** Callers toast from worker threads too (ThreadController's OkHttp callbacks): a toast is
     * shown on the main thread. */
    public void showToast(final String message) {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            Toast.makeText(mApplication, message, Toast.LENGTH_SHORT).show();
            return;
        }
        // The posted runnable calls showToast again on the main looper, where the first branch
        // shows the toast.
        mMainHandler.post(new Runnable() {
            @Override
            public void run() {
                showToast(message);
            }
        });
    }
}
