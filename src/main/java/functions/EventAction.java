package functions;

import rx.functions.Action1;

/**
 * An RxJava 1 action on each value of a stream, passed to subscribe.
 */
public interface EventAction<T> extends Action1<T> {
}
