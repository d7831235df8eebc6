/* An event bus for the call events that close the screens. */
package com.lanberen.nimavchatlibrary.util;

import io.reactivex.Observable;
import io.reactivex.subjects.PublishSubject;
import io.reactivex.subjects.Subject;

public class RxBusWithAV {

    private static final RxBusWithAV defaultBus = new RxBusWithAV();

    /**
     * The serialized subject lets post run from any thread. A PublishSubject replays nothing, so
     * only subscribers present at post time see an event.
     */
    private final Subject<Object> bus = PublishSubject.create().toSerialized();

    public static RxBusWithAV getDefault() {
        return defaultBus;
    }

    public void post(Object event) {
        bus.onNext(event);
    }

    public <T> Observable<T> toObservable(Class<T> eventType) {
        // Passes on only events of that class, such as AVChatTypeEnum values.
        return bus.ofType(eventType);
    }
}
