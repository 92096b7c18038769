package actions;

import rx.functions.Action1;

/**
 * An RxJava 1 action taking one value, as the views' listeners are written.
 */
public interface ValueAction<T> extends Action1<T> {
}
