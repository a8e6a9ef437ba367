package com.syrovio.framework.application;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.syrovio.framework.view.widget.Toaster;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class FrameworkApplicationTest {

    @Test
    public void startKeepsApplicationRegistersProxyAndInstallsCrashHandlerOutsideDebug() {
        FrameworkApplication app = (FrameworkApplication) RuntimeEnvironment.getApplication();
        assertSame(app, FrameworkApplication.getApplication());
        assertTrue(AppProxyFactory.getProxy() instanceof AppProxy);
        assertNotNull(AppProxyFactory.getProxy().getPrefManager());
        assertFalse(Thread.getDefaultUncaughtExceptionHandler() instanceof CrashHandler);

        Toaster.getInstance().showToast("hello");
        assertTrue(ShadowToast.showedToast("hello"));

        Thread.UncaughtExceptionHandler before = Thread.getDefaultUncaughtExceptionHandler();
        FrameworkApplication.setIsDebug(false);
        try {
            app.onCreate();
            assertTrue(Thread.getDefaultUncaughtExceptionHandler() instanceof CrashHandler);
        } finally {
            FrameworkApplication.setIsDebug(true);
            Thread.setDefaultUncaughtExceptionHandler(before);
        }
    }
}
