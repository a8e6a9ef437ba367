/*
 * Keeps four lazily created thread pools, one per kind of work, each with its own static method
 * that builds the pool on first use and queues a task on it. destory shuts down every pool that
 * exists and clears its field, so the next submit to that pool builds a new one. Each pool queues
 * its work in a BlockingStack and gets its threads from a DefaultThreadFactory.
 */
package com.syrovio.framework.application.threadpool;

import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

/**
 * ThreadPoolManager
 * Description: 全局静态变量自己控制
 */
public class ThreadPoolManager {

    /**
     * Pools are created lazily; submits and destory hold the class lock, so a pool is made once.
     */
    private static ThreadPoolExecutor sHideServ;
    private static ThreadPoolExecutor sTextServ;
    private static ThreadPoolExecutor sIconServ;
    private static ThreadPoolExecutor sGalleryServ;

    private ThreadPoolManager() {
    }

    private static ThreadPoolExecutor newFixedThreadPool(final int nThreads,
                                                         int priority) {
        // Core and max sizes are equal, so the 5000 ms keep-alive never trims threads. The
        // BlockingStack has no set bound, so a burst of tasks waits there instead of being refused.
        return new ThreadPoolExecutor(nThreads,
                nThreads,
                5000L,
                TimeUnit.MILLISECONDS,
                new BlockingStack<Runnable>(Integer.MAX_VALUE),
                new DefaultThreadFactory(priority),
                new ThreadPoolExecutor.AbortPolicy());

    }

    /**
     * The submit methods do not use this. Its pool runs 2 core threads, adds a third once the
     * BlockingStack created with 3 is full, and AbortPolicy then rejects further tasks with
     * RejectedExecutionException.
     */
    public static ThreadPoolExecutor newCachedThreadPool(int priority) {
        return new ThreadPoolExecutor(2, 3, 60L, TimeUnit.MILLISECONDS,
                new BlockingStack<Runnable>(3),
                new DefaultThreadFactory(priority), new ThreadPoolExecutor.AbortPolicy());
    }

    public static synchronized void submitText(Runnable runnable) {
        if (sTextServ == null) {
            // Priority 13 is above Thread.MAX_PRIORITY, so DefaultThreadFactory runs these ten
            // threads at NORM_PRIORITY.
            sTextServ = newFixedThreadPool(10, 13);
        }
        sTextServ.submit(runnable);
    }

    public static synchronized void submitHideTask(Runnable runnable) {
        if (sHideServ == null) {
            // MIN_PRIORITY + 4 is 5, the same as NORM_PRIORITY, so crash logs and other background
            // tasks run at normal priority.
            sHideServ = newFixedThreadPool(2, Thread.MIN_PRIORITY + 4);
        }
        sHideServ.submit(runnable);
    }

    public static synchronized void submit(Runnable runnable) {
        if (sIconServ == null) {
            sIconServ = newFixedThreadPool(6, Thread.NORM_PRIORITY + 3);
        }
        // This uses execute, not submit, so an exception thrown by the task reaches the pool
        // thread instead of being held in a Future that nobody reads.
        sIconServ.execute(runnable);
    }

    public static synchronized void submitGalleryTask(Runnable runnable) {
        if (sGalleryServ == null) {
            sGalleryServ = newFixedThreadPool(6, 12);
        }
        sGalleryServ.execute(runnable);
    }

    public static synchronized void destory() {
        if (null != sIconServ) {
            // shutdownNow interrupts running tasks and drops queued ones. A field set to null
            // makes the next call build a fresh pool.
            sIconServ.shutdownNow();
            sIconServ = null;
        }
        if (null != sTextServ) {
            sTextServ.shutdownNow();
            sTextServ = null;
        }
        if (null != sHideServ) {
            sHideServ.shutdownNow();
            sHideServ = null;
        }
        if (null != sGalleryServ) {
            sGalleryServ.shutdownNow();
            sGalleryServ = null;
        }
    }
}
