/*
 * A factory interface with one method that returns an Observable.
 */
package app.reactive;

import io.reactivex.rxjava3.core.Observable;

public interface ObservableSupplier<T> {
    Observable<T> createObservable();
}
