/*
 * The private constructor makes create the only entry point, and each call gives a new,
 * independent PublishSubject behind the forwarding wrapper.
 */
package events;

import rx.subjects.PublishSubject;

import subjects.ForwardingSubject;

/**
 * A stream of events (clicks, results): each subscriber gets the events sent after it subscribed.
 */
public final class EventSubject<T> extends ForwardingSubject<T> {

    private EventSubject() {
        super(PublishSubject.<T>create());
    }

    public static <T> EventSubject<T> create() {
        return new EventSubject<>();
    }
}
