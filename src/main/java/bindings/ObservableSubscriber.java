/*
 * Wraps a TextView's text in an RxJava 1 Observable of CharSequence. textChanges adds a
 * TextWatcher for each subscription that emits from onTextChanged, starts with the current text,
 * and removes that same watcher when the subscription ends. observeText and observe return exactly
 * the same stream.
 */
package bindings;

import android.text.Editable;
import android.text.TextWatcher;
import android.widget.TextView;

import rx.Observable;
import rx.Subscriber;
import rx.android.MainThreadSubscription;

/**
 * RxJava 1 streams of a TextView's text: the current text at once, then the text after every
 * change. Unsubscribing removes the watcher.
 */
public final class ObservableSubscriber {

    private ObservableSubscriber() {
    }

    public static Observable<CharSequence> textChanges(final TextView view) {
        return Observable.unsafeCreate(new Observable.OnSubscribe<CharSequence>() {
            @Override
            public void call(final Subscriber<? super CharSequence> subscriber) {
                MainThreadSubscription.verifyMainThread();
                final TextWatcher watcher = new TextWatcher() {
                    @Override
                    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                    }

                    @Override
                    public void onTextChanged(CharSequence s, int start, int before, int count) {
                        // The guard stops emissions that arrive after unsubscribing but before the
                        // main-thread cleanup has removed the watcher.
                        if (!subscriber.isUnsubscribed()) {
                            subscriber.onNext(s);
                        }
                    }

                    @Override
                    public void afterTextChanged(Editable s) {
                    }
                };
                // The watcher is kept in a local so that the cleanup removes exactly this one, and
                // any other watchers on the view stay in place.
                view.addTextChangedListener(watcher);
                subscriber.add(new MainThreadSubscription() {
                    @Override
                    protected void onUnsubscribe() {
                        view.removeTextChangedListener(watcher);
                    }
                });
                // The first value is the text at subscribe time, so a prefilled field emits its
                // content once and then emits after each edit.
                subscriber.onNext(view.getText());
            }
        });
    }

    /**
     * Both aliases delegate to textChanges, so each call builds an independent stream with its own
     * watcher.
     */
    public static Observable<CharSequence> observeText(TextView view) {
        return textChanges(view);
    }

    public static Observable<CharSequence> observe(TextView view) {
        return textChanges(view);
    }
}
