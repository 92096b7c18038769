package callbacks;

import rx.functions.Action1;

/**
 * A handler for the events of an RxJava 1 stream, passed to subscribe.
 */
public interface EventHandler<T> extends Action1<T> {
}
