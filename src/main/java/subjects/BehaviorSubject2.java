/*
 * Puts an RxJava 1 subject behind one type, either a BehaviorSubject or a PublishSubject, so
 * callers choose replay when they create it. Events pass through ForwardingSubject to the wrapped
 * subject. state is kept only for the replaying kind, so getValue and hasValue read it there and
 * report nothing otherwise.
 */
package subjects;

import rx.subjects.BehaviorSubject;

/**
 * A subject that keeps its latest value: a new subscriber gets it first, then every later value.
 */
public final class BehaviorSubject2<T> extends ForwardingSubject<T> {
    /**
     * The same object as the delegate when replaying, and null when not.
     */
    private final BehaviorSubject<T> state;

    private BehaviorSubject2(rx.subjects.Subject<T, T> delegate, BehaviorSubject<T> state) {
        super(delegate);
        this.state = state;
    }

    public static <T> BehaviorSubject2<T> create() {
        BehaviorSubject<T> state = BehaviorSubject.<T>create();
        // One BehaviorSubject is both delegate and state, so the values sent are the values read
        // back.
        return new BehaviorSubject2<>(state, state);
    }

    /**
     * One that keeps no value: a subscriber gets only what is sent after it joins (answers to one
     * request, which a screen that subscribes again on resume must not be handed twice).
     */
    public static <T> BehaviorSubject2<T> createWithoutReplay() {
        return new BehaviorSubject2<>(rx.subjects.PublishSubject.<T>create(), null);
    }

    /** The latest value, or null before the first (always null without replay). */
    public T getValue() {
        return state == null ? null : state.getValue();
    }

    public boolean hasValue() {
        return state != null && state.hasValue();
    }
}
