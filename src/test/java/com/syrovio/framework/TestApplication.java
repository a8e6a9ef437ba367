package com.syrovio.framework;

import android.graphics.BitmapFactory;

import androidx.core.content.FileProvider;

import com.syrovio.framework.application.AppProxyFactory;
import com.syrovio.framework.application.FrameworkApplication;

import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.HashMap;

/**
 * The library's application in debug mode, so an uncaught exception in a test does not reach
 * CrashHandler, which ends the JVM. The proxy and FileProvider's cached roots are static and
 * outlive Robolectric's per-test Application and folders: each test starts with new ones.
 * Under native graphics, the first call that reads a FileDescriptor sets up the native runtime's
 * table of Java classes. When a Glide thread made it first, -Xcheck:jni stopped it for using
 * another thread's JNIEnv, and without that check it could abort the JVM ("Class not found:
 * java/nio/LongBuffer"); so this main thread, which loaded the runtime, makes that call first.
 */
public class TestApplication extends FrameworkApplication {
    static {
        // Runs when the class loads, before any onCreate, so debug mode is on before the framework
        // application starts.
        setIsDebug(true);
    }

    @Override
    public void onCreate() {
        // Cleared before super.onCreate so a new proxy is built for this test's Application.
        ReflectionHelpers.setStaticField(AppProxyFactory.class, "sProxy", null);
        // An empty map, so FileProvider roots resolve against this test's folders.
        ReflectionHelpers.setStaticField(FileProvider.class, "sCache", new HashMap<>());
        super.onCreate();
        try {
            File empty = File.createTempFile("empty", ".png");
            try (FileInputStream in = new FileInputStream(empty)) {
                // Decoding an empty file produces no bitmap. What matters is that the call reads a
                // FileDescriptor on this thread.
                BitmapFactory.decodeFileDescriptor(in.getFD());
            }
            // Deleted after its stream has closed.
            empty.delete();
        } catch (IOException e) {
            // Failing here stops the test instead of leaving the first FileDescriptor read to a
            // Glide thread.
            throw new IllegalStateException(e);
        }
    }
}
