/*
 * Thread factory for ThreadPoolManager's pools. It creates non-daemon HttpThread objects named
 * pool-N-thread-M, where N counts factories across the process and M counts threads within this
 * factory.
 */
package com.syrovio.framework.application.threadpool;

import java.util.concurrent.ThreadFactory;
import java.util.concurrent.atomic.AtomicInteger;

public class DefaultThreadFactory implements ThreadFactory {

    private static final AtomicInteger mPoolNumber = new AtomicInteger(1);
    private final ThreadGroup mGroup;
    private final AtomicInteger mThreadNumber = new AtomicInteger(1);
    private final String mNamePrefix;
    private int mPriority;
    public DefaultThreadFactory(int priority) {
        SecurityManager s = System.getSecurityManager();
        mGroup = (s != null) ? s.getThreadGroup() :
                Thread.currentThread().getThreadGroup();
        mNamePrefix = "pool-" +
                mPoolNumber.getAndIncrement() +
                "-thread-";
        mPriority = priority;
    }

    public Thread newThread(Runnable r) {
        // For example, the third thread made by the second factory is named pool-2-thread-3.
        Thread t = new HttpThread(mGroup, r,
                mNamePrefix + mThreadNumber.getAndIncrement(),
                0);
        if (t.isDaemon())
            t.setDaemon(false);
        // An out-of-range priority, such as the 12 or 13 passed by ThreadPoolManager, becomes
        // NORM_PRIORITY, because setPriority throws IllegalArgumentException outside MIN_PRIORITY
        // to MAX_PRIORITY.
        if (mPriority > Thread.MAX_PRIORITY || mPriority < Thread.MIN_PRIORITY) {
            mPriority = Thread.NORM_PRIORITY;
        }
        t.setPriority(mPriority);
        return t;
    }
}
