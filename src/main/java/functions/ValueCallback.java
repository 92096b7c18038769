package functions;

import rx.functions.Action1;

/**
 * An RxJava 1 action on each value of a stream, passed to subscribe.
 */
public interface ValueCallback<T> extends Action1<T> {
}
