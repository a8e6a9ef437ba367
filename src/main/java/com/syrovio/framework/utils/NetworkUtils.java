/*
 * Reports the connected network's kind from the system ConnectivityManager, as a type code or as a
 * short name built on that code.
 */
package com.syrovio.framework.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.syrovio.framework.application.FrameworkApplication;

public class NetworkUtils {

    /**
     * The active network's ConnectivityManager type, -1 when there is none.
     */
    public static int getNetworkType() {
        ConnectivityManager cm = (ConnectivityManager) FrameworkApplication.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        // A missing service, no active network and a network that is present but not connected all
        // end in -1.
        NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
        if (info == null || !info.isConnected()) {
            return -1;
        }
        return info.getType();
    }

    /**
     * "wifi", "mobile" or "none".
     */
    public static String getNetworkName() {
        int type = getNetworkType();
        if (type == ConnectivityManager.TYPE_WIFI) {
            return "wifi";
        }
        // Any connected type other than wifi, such as ethernet, is reported as "mobile".
        return type == -1 ? "none" : "mobile";
    }
}
