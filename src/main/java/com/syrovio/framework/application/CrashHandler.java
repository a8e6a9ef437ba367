package com.syrovio.framework.application;

import com.syrovio.framework.application.threadpool.ThreadPoolManager;
import com.syrovio.framework.utils.log.Logger;

/**
 * Installed as the default handler outside debug mode; logs the crash in the background and then
 * ends the process.
 */
public class CrashHandler implements Thread.UncaughtExceptionHandler {

    @Override
    public void uncaughtException(final Thread t, final Throwable ex) {
        ThreadPoolManager.submitHideTask(new Runnable() {
            public void run() {
                try {
                    // String.valueOf keeps a null message from throwing here.
                    StringBuilder builder = new StringBuilder(String.valueOf(ex.getMessage())).append("\n");
                    Throwable temp = ex;
                    int i = 0;
                    // Walks at most 20 steps; since ex itself never changes, the loop appends the
                    // direct cause once and then breaks on the repeat.
                    while (ex.getCause() != null && i < 20) {
                        if (temp == ex.getCause()) {
                            break;
                        } else {
                            temp = ex.getCause();
                            builder.append(temp.getMessage()).append("\n");
                        }
                        i++;

                    }

                    String error = getThrowableInfo(ex);
                    builder.append(error);

                    Logger.pr2sd(builder.toString()); // 将异常信息写入到SD卡
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });

        try {
            // Gives the background logging task about one second before the process is killed;
            // longer writes may be cut off.
            Thread.sleep(1000);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }

        ExitApplication.getInstance().exitApp(1);
    }


    private static String getThrowableInfo(Throwable T) {
        // fillInStackTrace replaces the exception's trace with the current one, so the reported
        // method and line come from this thread's stack, not the crash site.
        Throwable thr = T.fillInStackTrace();
        StackTraceElement[] stackTraces = thr.getStackTrace();
        StringBuilder error = new StringBuilder();
        error.append(" |***ThreadName:").append(Thread.currentThread().getName()).append("  ");
        // Index 2 assumes the refreshed trace has at least three frames; otherwise this throws and
        // the outer catch drops the log.
        error.append("|***MethodName:").append(stackTraces[2].getMethodName()).append("  ");
        error.append("|***LineAt:").append(stackTraces[2].getLineNumber());
        return error.toString();
    }

}
