package functions;

import rx.functions.Func1;

/**
 * An RxJava 1 mapping or filter function, passed to map and filter.
 */
public interface ValueMapper<T, R> extends Func1<T, R> {
}
