package events;

import rx.functions.Action1;

/**
 * A callback for the events of an RxJava 1 stream, passed to subscribe.
 */
public interface EventCallback<T> extends Action1<T> {
}
