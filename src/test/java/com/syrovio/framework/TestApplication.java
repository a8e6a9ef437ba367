package com.syrovio.framework;

import androidx.core.content.FileProvider;

import com.syrovio.framework.application.AppProxyFactory;
import com.syrovio.framework.application.FrameworkApplication;

import org.robolectric.util.ReflectionHelpers;

import java.util.HashMap;

/**
 * The library's application in debug mode, so an uncaught exception in a test does not reach
 * CrashHandler, which ends the JVM. The proxy and FileProvider's cached roots are static and
 * outlive Robolectric's per-test Application and folders: each test starts with new ones.
 */
public class TestApplication extends FrameworkApplication {
    static {
        setIsDebug(true);
    }

    @Override
    public void onCreate() {
        ReflectionHelpers.setStaticField(AppProxyFactory.class, "sProxy", null);
        ReflectionHelpers.setStaticField(FileProvider.class, "sCache", new HashMap<>());
        super.onCreate();
    }
}
