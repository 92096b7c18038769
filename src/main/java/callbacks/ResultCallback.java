package callbacks;

import rx.functions.Action1;

/**
 * A callback for the results of an RxJava 1 stream, passed to subscribe.
 */
public interface ResultCallback<T> extends Action1<T> {
}
