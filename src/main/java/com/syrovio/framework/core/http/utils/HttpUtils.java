/*
 * Builds the user-agent value that RequestInterceptor sends, as semicolon-separated key=value
 * pairs for OS name, SDK level, app version and network name.
 */
package com.syrovio.framework.core.http.utils;

import android.os.Build;

import com.syrovio.framework.utils.AppUtils;
import com.syrovio.framework.utils.NetworkUtils;

public class HttpUtils {
    private static final String OS_NAME = "os_name";
    private static final String OS_VERSION = "os_version";
    private static final String APP_VERSION = "app_version";
    private static final String NETWORK = "network";


    /**
     * On SDK level 30 with version name 2.1 the result starts
     * "os_name=android;os_version=30;app_version=2.1;network=" and then the network name, with no
     * trailing semicolon.
     */
    public static String getUserAgent() {
        StringBuilder sb = new StringBuilder();
        sb.append(OS_NAME).append("=").append("android;");
        sb.append(OS_VERSION).append("=").append(Build.VERSION.SDK_INT).append(";");
        sb.append(APP_VERSION).append("=").append(AppUtils.getVersionName()).append(";");
        sb.append(NETWORK).append("=").append(NetworkUtils.getNetworkName());
        return sb.toString();
    }
}
