package com.syrovio.framework.application.threadpool;

import java.util.concurrent.LinkedBlockingDeque;
import java.util.concurrent.TimeUnit;

/**
 * Bounded task queue that hands out the newest task first: tasks go in at the head, where the
 * pool also takes them.
 */
public class BlockingStack<E> extends LinkedBlockingDeque<E> {

    public BlockingStack(int capacity) {
        super(capacity);
    }

    @Override
    public boolean offer(E e) {
        // Head insertion plus take and poll reading the head makes this LIFO; add and addLast are
        // not overridden and still append at the tail.
        return offerFirst(e);
    }

    @Override
    public boolean offer(E e, long timeout, TimeUnit unit) throws InterruptedException {
        return offerFirst(e, timeout, unit);
    }

    @Override
    public void put(E e) throws InterruptedException {
        putFirst(e);
    }
}
