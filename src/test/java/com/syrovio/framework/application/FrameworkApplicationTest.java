/*
 * Checks the application object Robolectric starts: it is kept as the static application, the
 * proxy factory returns an AppProxy with a preference manager, and the toaster shows text. With
 * the debug flag cleared, onCreate installs CrashHandler as the default uncaught handler. The
 * finally block sets the flag back to true and puts the earlier handler back, so later tests run
 * without CrashHandler. The crash log format is then checked against a thrown three-level cause
 * chain.
 */
package com.syrovio.framework.application;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import com.syrovio.framework.view.widget.Toaster;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.IOException;

@RunWith(RobolectricTestRunner.class)
public class FrameworkApplicationTest {

    /**
     * Throws a chain of three causes, so the crash log must walk all of them; the top stack frame
     * is this method.
     */
    private static void failDeep() {
        throw new IllegalStateException("outer boom", new IOException("middle cause", new NullPointerException("root cause")));
    }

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

        // the crash log holds every cause and where the crashed thread threw
        IllegalStateException ex = assertThrows(IllegalStateException.class, FrameworkApplicationTest::failDeep);
        // Read from the trace, so the expected log does not hard-code where the throw sits.
        int line = ex.getStackTrace()[0].getLineNumber();
        // Expected shape: each cause message on its own line, outermost first, then the given
        // thread name, the top frame's method name and its line.
        assertEquals("outer boom\nmiddle cause\nroot cause\n |***ThreadName:worker  |***MethodName:failDeep  |***LineAt:" + line,
                CrashHandler.getCrashLog(new Thread("worker"), ex));
    }
}
