/*
 * Turns a CompoundButton's checked state into an RxJava 1 Observable of Booleans. Each
 * subscription installs the view's checked-change listener, registers a main-thread cleanup that
 * sets the listener to null, and then emits the current state.
 */
package bindings;

import android.widget.CompoundButton;

import rx.Observable;
import rx.Subscriber;
import rx.android.MainThreadSubscription;

/**
 * RxJava 1 stream of a check box's (or switch's) checked state: the current state at once, then
 * each change. Unsubscribing removes the listener.
 */
public final class CheckBoxObservables {

    private CheckBoxObservables() {
    }

    public static Observable<Boolean> checkedChanges(final CompoundButton view) {
        return Observable.unsafeCreate(new Observable.OnSubscribe<Boolean>() {
            @Override
            public void call(final Subscriber<? super Boolean> subscriber) {
                // Subscribing off the main thread fails here, before any listener is touched,
                // because views may only be changed on that thread.
                MainThreadSubscription.verifyMainThread();
                view.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                        if (!subscriber.isUnsubscribed()) {
                            subscriber.onNext(isChecked);
                        }
                    }
                });
                subscriber.add(new MainThreadSubscription() {
                    @Override
                    protected void onUnsubscribe() {
                        view.setOnCheckedChangeListener(null);
                    }
                });
                // The current state is emitted after the listener is set, so no change between the
                // two steps is lost.
                subscriber.onNext(view.isChecked());
            }
        });
    }
}
