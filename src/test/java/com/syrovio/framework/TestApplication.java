package com.syrovio.framework;

import com.syrovio.framework.application.AppProxyFactory;
import com.syrovio.framework.application.FrameworkApplication;

import org.robolectric.util.ReflectionHelpers;

/**
 * The library's application in debug mode, so an uncaught exception in a test does not reach
 * CrashHandler, which ends the JVM. The proxy is static and outlives Robolectric's per-test
 * Application: each test starts with new managers.
 */
public class TestApplication extends FrameworkApplication {
    static {
        setIsDebug(true);
    }

    @Override
    public void onCreate() {
        ReflectionHelpers.setStaticField(AppProxyFactory.class, "sProxy", null);
        super.onCreate();
    }
}
