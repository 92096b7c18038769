/*
 * Wraps either a PublishSubject or a BehaviorSubject behind one final type and forwards every
 * Observer and Subject call to it unchanged. After onError or onComplete, new subscribers receive
 * only that terminal event in both variants.
 */
package app.rx;

import io.reactivex.rxjava3.core.Observer;
import io.reactivex.rxjava3.disposables.Disposable;
import io.reactivex.rxjava3.subjects.BehaviorSubject;
import io.reactivex.rxjava3.subjects.PublishSubject;
import io.reactivex.rxjava3.subjects.Subject;

/**
 * A hot stream that views push events into (onNext) and screens subscribe to; each subscriber gets
 * the events sent after it subscribed.
 */
public final class RelaySubject<T> extends Subject<T> {
    private final Subject<T> subject;

    /**
     * Private, so only create and createDefault choose the inner subject.
     */
    private RelaySubject(Subject<T> subject) {
        this.subject = subject;
    }

    public static <T> RelaySubject<T> create() {
        return new RelaySubject<>(PublishSubject.create());
    }

    /**
     * Seeded with a value: each new subscriber first gets the latest value, then the later ones.
     */
    public static <T> RelaySubject<T> createDefault(T value) {
        return new RelaySubject<>(BehaviorSubject.createDefault(value));
    }

    @Override
    protected void subscribeActual(Observer<? super T> observer) {
        // Observable.subscribe ends here; handing the observer to the inner subject means this
        // wrapper keeps no subscriber list of its own.
        subject.subscribe(observer);
    }

    @Override
    public void onSubscribe(Disposable d) {
        subject.onSubscribe(d);
    }

    @Override
    public void onNext(T t) {
        // As with any Subject, onNext must not be called from several threads at once; concurrent
        // producers need toSerialized().
        subject.onNext(t);
    }

    @Override
    public void onError(Throwable e) {
        subject.onError(e);
    }

    @Override
    public void onComplete() {
        subject.onComplete();
    }

    @Override
    public boolean hasObservers() {
        return subject.hasObservers();
    }

    @Override
    public boolean hasThrowable() {
        return subject.hasThrowable();
    }

    @Override
    public boolean hasComplete() {
        return subject.hasComplete();
    }

    @Override
    public Throwable getThrowable() {
        return subject.getThrowable();
    }
}
