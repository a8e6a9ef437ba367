/*
 * t hands out a Printer bound to one tag, whose d, w and e send text to Logcat at that level.
 * pr2sd appends one line per call to crash.log in the app's external files directory. Neither
 * keeps state between calls beyond the file itself.
 */
package com.syrovio.framework.utils.log;

import android.util.Log;

import com.syrovio.framework.application.FrameworkApplication;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;

/**
 * Tagged logging over android.util.Log; pr2sd appends crash text to a file in the app's external
 * files dir.
 */
public class Logger {

    private static final String LOG_FILE = "crash.log";

    public static Printer t(String tag) {
        return new Printer(tag);
    }

    public static void pr2sd(String text) {
        File dir = FrameworkApplication.getApplication().getExternalFilesDir(null);
        // Append mode keeps earlier entries, and the file is opened and closed on every call.
        try (FileWriter writer = new FileWriter(new File(dir, LOG_FILE), true)) {
            writer.write(text);
            writer.write("\n");
        } catch (IOException e) {
            // A write failure is only logged, never thrown to the caller.
            Log.e("Logger", "pr2sd:" + e.getMessage());
        }
    }

    public static class Printer {
        private final String mTag;

        Printer(String tag) {
            mTag = tag;
        }

        public void d(String message) {
            // String.valueOf turns a null message into the text "null" instead of passing null to
            // Log.
            Log.d(mTag, String.valueOf(message));
        }

        public void w(String message) {
            Log.w(mTag, String.valueOf(message));
        }

        public void e(String message) {
            Log.e(mTag, String.valueOf(message));
        }
    }
}
