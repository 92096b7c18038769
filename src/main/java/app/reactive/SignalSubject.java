/*
 * Wraps a fresh PublishSubject in ForwardingSubject. The private constructor makes create the only
 * way to get one, and each call returns a separate stream.
 */
package app.reactive;

import rx.subjects.PublishSubject;

import subjects.ForwardingSubject;

/**
 * A stream of change signals: each subscriber is told of the changes made after it subscribed.
 */
public final class SignalSubject<T> extends ForwardingSubject<T> {

    private SignalSubject() {
        super(PublishSubject.<T>create());
    }

    public static <T> SignalSubject<T> create() {
        return new SignalSubject<>();
    }
}
