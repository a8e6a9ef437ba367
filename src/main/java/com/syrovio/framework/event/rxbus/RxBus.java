package com.syrovio.framework.event.rxbus;

import io.reactivex.Observable;
import io.reactivex.subjects.PublishSubject;
import io.reactivex.subjects.Subject;

/**
 * App-wide event bus: post an event, subscribe to a type with toObservable.
 */
public class RxBus {

    private static final RxBus sInstance = new RxBus();
    /**
     * toSerialized lets post run from any thread; a PublishSubject replays nothing, so subscribers
     * see only later events.
     */
    private final Subject<Object> mBus = PublishSubject.create().toSerialized();

    public static RxBus getInstance() {
        return sInstance;
    }

    public void post(Object event) {
        mBus.onNext(event);
    }

    public <T> Observable<T> toObservable(Class<T> eventType) {
        return mBus.ofType(eventType);
    }
}
