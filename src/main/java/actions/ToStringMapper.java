package actions;

import rx.functions.Func1;

/**
 * An RxJava 1 mapping from one value to another, as the stock screens write their map steps.
 */
public interface ToStringMapper<T, R> extends Func1<T, R> {
}
