/*
 * Static publish/subscribe hub: send passes an Event to every current subscriber, and a late
 * subscriber misses earlier events because the subject is a PublishSubject.
 */
package com.torbetia.alexandrov.library.events;

import rx.Subscriber;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.subjects.PublishSubject;
import rx.subjects.SerializedSubject;
import rx.subjects.Subject;

public class EventBus {
    private static final Subject<Event, Event> m_bus = new SerializedSubject<>(PublishSubject.<Event>create());

    public static Subscription subscribe(Subscriber<Event> observer)
    {
        return m_bus.subscribe(observer);
    }

    /**
     * Delivers on the Android main thread, unlike subscribe, which delivers on whichever thread
     * called send.
     */
    public static Subscription observeOn(Subscriber<Event> observer)
    {
        return m_bus.observeOn(AndroidSchedulers.mainThread()).subscribe(observer);
    }

    public static void send(Event event)
    {
        m_bus.onNext(event);
    }
}
