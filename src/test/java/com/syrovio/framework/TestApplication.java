package com.syrovio.framework;

import com.syrovio.framework.application.FrameworkApplication;

/**
 * The library's application in debug mode, so an uncaught exception in a test does not reach
 * CrashHandler, which ends the JVM.
 */
public class TestApplication extends FrameworkApplication {
    static {
        setIsDebug(true);
    }
}
