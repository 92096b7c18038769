/*
 * Passes every Observer call and every subscription straight to a wrapped subject, so a subclass
 * gets its behaviour and only adds methods.
 */
package subjects;

import rx.Subscriber;
import rx.subjects.Subject;

/**
 * An RxJava subject that hands subscribers, values and terminal events to the subject it wraps.
 */
public abstract class ForwardingSubject<T> extends Subject<T, T> {
    private final Subject<T, T> delegate;

    protected ForwardingSubject(final Subject<T, T> delegate) {
        // The OnSubscribe has to go to super before the field is set, so it captures the
        // constructor parameter; unsafeSubscribe skips the SafeSubscriber wrapper.
        super(new OnSubscribe<T>() {
            @Override
            public void call(Subscriber<? super T> subscriber) {
                delegate.unsafeSubscribe(subscriber);
            }
        });
        this.delegate = delegate;
    }

    @Override
    public void onNext(T value) {
        delegate.onNext(value);
    }

    @Override
    public void onError(Throwable error) {
        delegate.onError(error);
    }

    @Override
    public void onCompleted() {
        delegate.onCompleted();
    }

    @Override
    public boolean hasObservers() {
        return delegate.hasObservers();
    }
}
