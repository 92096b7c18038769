/*
 * Turns a SeekBar's progress into an RxJava 1 Observable. Each subscription installs a change
 * listener, emits the current progress and removes the listener when it is unsubscribed.
 */
package seekbarevents;

import android.widget.SeekBar;

import rx.Observable;
import rx.Subscriber;
import rx.android.MainThreadSubscription;

/**
 * RxJava 1 stream of a seek bar's progress: the current progress at once, then each change.
 * Unsubscribing removes the listener.
 */
public final class SeekBarObservables {

    private SeekBarObservables() {
    }

    public static Observable<Integer> changes(final SeekBar view) {
        return Observable.unsafeCreate(new Observable.OnSubscribe<Integer>() {
            @Override
            public void call(final Subscriber<? super Integer> subscriber) {
                // Throws unless subscribe runs on the main thread, because the view and its
                // listener are touched here.
                MainThreadSubscription.verifyMainThread();
                // A SeekBar holds one change listener, so a second subscription replaces the first
                // one's listener and the earlier subscriber stops getting changes.
                view.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
                    @Override
                    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                        if (!subscriber.isUnsubscribed()) {
                            subscriber.onNext(progress);
                        }
                    }

                    @Override
                    public void onStartTrackingTouch(SeekBar seekBar) {
                    }

                    @Override
                    public void onStopTrackingTouch(SeekBar seekBar) {
                    }
                });
                // Unsubscribing sets the view's listener to null on the main thread, whichever
                // listener is installed at that moment.
                subscriber.add(new MainThreadSubscription() {
                    @Override
                    protected void onUnsubscribe() {
                        view.setOnSeekBarChangeListener(null);
                    }
                });
                // The current progress is sent after the listener is set, so a subscriber sees the
                // start value first and then every change, from the user or from code, since
                // fromUser is ignored.
                subscriber.onNext(view.getProgress());
            }
        });
    }
}
