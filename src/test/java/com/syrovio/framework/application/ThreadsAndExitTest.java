/*
 * Exercises the thread pool and the activity registry. A cached pool from ThreadPoolManager is
 * filled past what it can take, to show that it adds threads, queues, runs the newest queued task
 * first and rejects once full. The manager's shared pool must finish a burst of thirteen held
 * tasks. ExitApplication must find live activities by class name, finish one and then all.
 */
package com.syrovio.framework.application;

import static org.junit.Assert.*;

import com.syrovio.framework.application.threadpool.HttpThread;
import com.syrovio.framework.application.threadpool.ThreadPoolManager;
import com.syrovio.framework.view.activity.BaseActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.RejectedExecutionException;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class ThreadsAndExitTest {

    public static class OtherActivity extends BaseActivity {
    }

    /**
     * Builds a task that blocks on wait for up to 10 s, then records its name plus whether it ran
     * on an HttpThread, and counts down end; on interrupt it records nothing.
     */
    private static Runnable task(List<String> done, String name, CountDownLatch wait, CountDownLatch end) {
        return () -> {
            try {
                wait.await(10, TimeUnit.SECONDS);
            } catch (InterruptedException e) {
                return;
            }
            done.add(name + (Thread.currentThread() instanceof HttpThread));
            end.countDown();
        };
    }

    @Test
    public void poolRunsNewestQueuedFirstAndAbortsPastCapacity() throws Exception {
        ThreadPoolExecutor pool = ThreadPoolManager.newCachedThreadPool(Thread.NORM_PRIORITY);
        List<String> done = Collections.synchronizedList(new ArrayList<>());
        CountDownLatch first = new CountDownLatch(1);
        CountDownLatch rest = new CountDownLatch(1);
        // Counts only busy, a, b and c; held and extra wait on rest and count into spare latches,
        // so they never hold up this wait.
        CountDownLatch end = new CountDownLatch(4);
        // A zero count lets a task run at once.
        CountDownLatch none = new CountDownLatch(0);
        pool.execute(task(done, "busy", first, end));
        pool.execute(task(done, "held", rest, new CountDownLatch(9)));
        for (String name : new String[]{"a", "b", "c"}) {
            pool.execute(task(done, name, none, end));
        }
        pool.execute(task(done, "extra", rest, new CountDownLatch(9)));
        // busy and held occupy two threads, a, b and c wait in the queue, and extra starts a third
        // thread; the rejection below shows nothing more fits.
        assertEquals(3, pool.getPoolSize());
        try {
            pool.execute(task(done, "over", none, end));
            fail("past capacity");
        } catch (RejectedExecutionException expected) {
        }
        first.countDown();
        assertTrue(end.await(10, TimeUnit.SECONDS));
        // Once busy ends, its thread takes the queued tasks newest first: c, then b, then a; each
        // ran on an HttpThread.
        assertEquals("[busytrue, ctrue, btrue, atrue]", done.toString());
        // Frees held and extra so shutdown can finish.
        rest.countDown();
        pool.shutdown();
    }

    @Test
    public void managerQueuesABurstPastItsThreads() throws Exception {
        List<String> done = Collections.synchronizedList(new ArrayList<>());
        CountDownLatch hold = new CountDownLatch(1);
        CountDownLatch end = new CountDownLatch(13);
        for (int i = 0; i < 13; i++) {
            // All thirteen must run within the wait below, so tasks past the manager's threads are
            // queued, not rejected.
            ThreadPoolManager.submit(task(done, "t" + i, hold, end));
        }
        hold.countDown();
        assertTrue(end.await(10, TimeUnit.SECONDS));
        ThreadPoolManager.destory();
    }

    @Test
    public void exitFindsFinishesByNameAndFinishesAll() {
        BaseActivity base = Robolectric.buildActivity(BaseActivity.class).setup().get();
        OtherActivity other = Robolectric.buildActivity(OtherActivity.class).setup().get();
        ExitApplication exit = ExitApplication.getInstance();
        // Activities built here register themselves with ExitApplication, which looks them up by
        // class name.
        assertSame(base, exit.getActivity(BaseActivity.class.getName()));
        assertTrue(exit.isExistActivity(OtherActivity.class.getName()));
        assertNull(exit.getActivity("no.Such"));
        exit.finishActivity(OtherActivity.class.getName());
        assertTrue(other.isFinishing());
        assertFalse(base.isFinishing());
        // Finishes every activity still registered and drops it, so the lookup afterwards fails.
        exit.exitApp(0);
        assertTrue(base.isFinishing());
        assertFalse(exit.isExistActivity(BaseActivity.class.getName()));
    }
}
