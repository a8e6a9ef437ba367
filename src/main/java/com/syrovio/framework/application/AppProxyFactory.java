/*
 * Holds one process-wide IAppProxyManager. registerProxy creates it by reflection from the given
 * class the first time it is called, and getProxy returns it, or null until a registration has
 * succeeded.
 */
package com.syrovio.framework.application;

import android.util.Log;

import com.syrovio.framework.core.IAppProxyManager;

public class AppProxyFactory {

    private static IAppProxyManager sProxy;

    public static void registerProxy(Class<? extends IAppProxyManager> clazz) {
        if (sProxy == null) {
            try {
                synchronized (AppProxyFactory.class) {
                    if (sProxy == null) {
                        // newInstance needs an accessible no-argument constructor. Any failure is
                        // only logged, which leaves sProxy null, so a later call can try again.
                        sProxy = clazz.newInstance();
                    }
                }
            } catch (Exception e) {
                Log.e("AppProxyFactory", "AppProxyFactory registerProxy:" + e.getMessage());
            }
        }
    }

    public static IAppProxyManager getProxy() {
        return sProxy;
    }
}
