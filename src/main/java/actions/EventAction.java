package actions;

import rx.functions.Action1;

/**
 * An action run for each event of an RxJava 1 stream, passed to subscribe.
 */
public interface EventAction<T> extends Action1<T> {
}
