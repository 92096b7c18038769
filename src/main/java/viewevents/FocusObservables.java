/*
 * Wraps a view's focus-change and click listeners as RxJava 1 Observables. Each subscription
 * installs a listener on the view and registers a MainThreadSubscription that clears it on
 * unsubscribe. A view holds one listener of each kind, so a second subscription replaces the
 * first's listener, and either one's unsubscribe clears the view's listener.
 */
package viewevents;

import android.view.View;

import rx.Observable;
import rx.Subscriber;
import rx.android.MainThreadSubscription;

/**
 * RxJava 1 streams of a view's focus and clicks. focusChanges gives the current focus at once,
 * then each change; unsubscribing removes the listener.
 */
public final class FocusObservables {

    private FocusObservables() {
    }

    public static Observable<Boolean> focusChanges(final View view) {
        return Observable.unsafeCreate(new Observable.OnSubscribe<Boolean>() {
            @Override
            public void call(final Subscriber<? super Boolean> subscriber) {
                // verifyMainThread throws when subscription happens off the main thread, which is
                // where view listeners must be set.
                MainThreadSubscription.verifyMainThread();
                view.setOnFocusChangeListener(new View.OnFocusChangeListener() {
                    @Override
                    public void onFocusChange(View v, boolean hasFocus) {
                        // Events arriving after unsubscription are dropped, which covers a
                        // callback that races the listener's removal.
                        if (!subscriber.isUnsubscribed()) {
                            subscriber.onNext(hasFocus);
                        }
                    }
                });
                // MainThreadSubscription runs onUnsubscribe on the main thread even when
                // unsubscribe is called from another thread.
                subscriber.add(new MainThreadSubscription() {
                    @Override
                    protected void onUnsubscribe() {
                        // The listener is set to null rather than restored, so any listener the
                        // view had before subscribing does not come back.
                        view.setOnFocusChangeListener(null);
                    }
                });
                // Emitted after the listener and cleanup are in place, so the first item is the
                // state at subscription time, for example true if the view already had focus.
                subscriber.onNext(view.hasFocus());
            }
        });
    }

    /** One null item per click; nothing at subscription. */
    public static Observable<Void> clicks(final View view) {
        return Observable.unsafeCreate(new Observable.OnSubscribe<Void>() {
            @Override
            public void call(final Subscriber<? super Void> subscriber) {
                MainThreadSubscription.verifyMainThread();
                view.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (!subscriber.isUnsubscribed()) {
                            // A Void stream can only carry null, so each click emits one null
                            // item.
                            subscriber.onNext(null);
                        }
                    }
                });
                subscriber.add(new MainThreadSubscription() {
                    @Override
                    protected void onUnsubscribe() {
                        // As with focus, setting null leaves the view with no click listener at
                        // all.
                        view.setOnClickListener(null);
                    }
                });
            }
        });
    }
}
