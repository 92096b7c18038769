package callbacks;

import rx.functions.Action1;

/**
 * A callback for the values of an RxJava 1 stream, passed to subscribe.
 */
public interface Callback<T> extends Action1<T> {
}
