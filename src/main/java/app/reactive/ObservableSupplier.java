package app.reactive;

import io.reactivex.rxjava3.core.o_2;

/**
 * The single factory method; callers obtain each observable through createObservable.
 */
public interface ObservableSupplier<T> {
    o_2<T> createObservable();
}
