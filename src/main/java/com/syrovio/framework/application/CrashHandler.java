/*
 * Handles uncaught exceptions. It passes a text report of the crash to the hidden-task pool, which
 * writes it out through Logger, then waits one second, finishes every tracked activity and kills
 * the process. The report holds the exception message, each cause's message, the thread name, and
 * the method and line where the exception was thrown.
 */
package com.syrovio.framework.application;

import com.syrovio.framework.application.threadpool.ThreadPoolManager;
import com.syrovio.framework.utils.log.Logger;

public class CrashHandler implements Thread.UncaughtExceptionHandler {

    @Override
    public void uncaughtException(final Thread t, final Throwable ex) {
        // The report is written on a pool thread, not the crashing one. The one-second sleep below
        // is the only time it gets before the process is killed.
        ThreadPoolManager.submitHideTask(new Runnable() {
            public void run() {
                try {
                    Logger.pr2sd(getCrashLog(t, ex)); // 将异常信息写入到SD卡
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });

        try {
            Thread.sleep(1000);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }

        // Type 1 makes exitApp finish the tracked activities and then end the process.
        ExitApplication.getInstance().exitApp(1);
    }


    /** 异常及其各层原因的信息，加上崩溃线程名与抛出位置 */
    static String getCrashLog(Thread t, Throwable ex) {
        // For a RuntimeException wrapping an IOException, the text is the runtime message, then
        // the IO message, one per line, followed by the thread and location suffix.
        StringBuilder builder = new StringBuilder(String.valueOf(ex.getMessage())).append("\n");
        Throwable temp = ex;
        int i = 0;
        // Walks the cause chain at most 20 steps, and stops at a cause that is its own cause.
        while (temp.getCause() != null && i < 20) {
            if (temp == temp.getCause()) {
                break;
            } else {
                temp = temp.getCause();
                builder.append(temp.getMessage()).append("\n");
            }
            i++;

        }

        builder.append(getThrowableInfo(t, ex));
        return builder.toString();
    }

    private static String getThrowableInfo(Thread t, Throwable ex) {
        StackTraceElement[] stackTraces = ex.getStackTrace();
        StringBuilder error = new StringBuilder();
        error.append(" |***ThreadName:").append(t.getName()).append("  ");
        // Index 0 is where the exception was thrown; an empty trace throws here and the outer catch
        // drops the log.
        error.append("|***MethodName:").append(stackTraces[0].getMethodName()).append("  ");
        error.append("|***LineAt:").append(stackTraces[0].getLineNumber());
        return error.toString();
    }

}
