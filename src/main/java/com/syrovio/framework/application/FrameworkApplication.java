/*
 * Application base class. On creation it stores itself for static access, then sets up Toaster,
 * the AppProxy service provider and ARouter. Unless isDebug is true, it also installs CrashHandler
 * for uncaught exceptions.
 */
package com.syrovio.framework.application;

import android.app.Application;

import androidx.multidex.MultiDexApplication;

import com.alibaba.android.arouter.launcher.ARouter;
import com.syrovio.framework.view.widget.Toaster;

public class FrameworkApplication extends MultiDexApplication {

    protected final String TAG = this.getClass().getSimpleName();

    public static boolean isDebug = false;//是否调试模式
    private static boolean sHasFilter;
    private static Application sApplication;

    public static boolean isHasFilter() {
        return sHasFilter;
    }

    public static void setHasFilter(boolean hasFilter) {
        sHasFilter = hasFilter;
    }

    public static void setIsDebug(boolean isDebug) {
        FrameworkApplication.isDebug = isDebug;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Stored first so that getApplication is non-null for the setup calls that follow,
        // including managers built through AppProxy.
        sApplication = this;
        Toaster.init(sApplication);
        AppProxyFactory.registerProxy(AppProxy.class);
        // ImageDetailFragment's filter action navigates through ARouter, which needs init first.
        ARouter.init(this);

        /* 设置默认的异常处理程序,一旦程序启动之后,只要发生异常没有捕获那么就会自动跳到这上面执行 */
        if (!isDebug) {
            // isDebug is read only here, so setIsDebug(true) must be called before onCreate to
            // keep the system's default handler.
            CrashHandler crashHandler = new CrashHandler();
            Thread.setDefaultUncaughtExceptionHandler(crashHandler);
        }
    }

    public static Application getApplication() {
        return sApplication;
    }
}
