package com.syrovio.framework.application.threadpool;

/**
 * Worker thread of the framework's pools.
 */
public class HttpThread extends Thread {

    /**
     * A stackSize of 0 means the default; any other value is only a hint to the VM.
     */
    public HttpThread(ThreadGroup group, Runnable target, String name, long stackSize) {
        super(group, target, name, stackSize);
    }
}
