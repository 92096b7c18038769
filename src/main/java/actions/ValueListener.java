package actions;

import rx.functions.Action1;

/**
 * A listener for the values of an RxJava 1 stream, passed to subscribe.
 */
public interface ValueListener<T> extends Action1<T> {
}
