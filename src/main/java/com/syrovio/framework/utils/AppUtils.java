package com.syrovio.framework.utils;

import android.content.pm.PackageManager;

import com.syrovio.framework.application.FrameworkApplication;

public class AppUtils {

    /**
     * The app's versionName from its manifest, "" when it cannot be read.
     */
    public static String getVersionName() {
        try {
            String packageName = FrameworkApplication.getApplication().getPackageName();
            return FrameworkApplication.getApplication().getPackageManager()
                    .getPackageInfo(packageName, 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            return "";
        }
    }

    /**
     * A 4xx code; 401 and 409 are left out, since callers handle each on its own.
     */
    public static boolean isClientError(int code) {
        // 400 and 404 count as client errors; 401, 409 and anything outside 400 to 499 do not.
        return code >= 400 && code < 500 && code != 401 && code != 409;
    }

    public static boolean isSeverError(int code) {
        // Any code from 500 to 599.
        return code >= 500 && code < 600;
    }
}
