package callbacks;

import rx.functions.Action1;

/**
 * An RxJava 1 action on each value of a view's stream, passed to subscribe.
 */
public interface DataCallback<T> extends Action1<T> {
}
