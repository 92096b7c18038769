/*
 * A factory interface with one method that returns a Flowable.
 */
package app.reactive;

import io.reactivex.rxjava3.core.Flowable;

public interface FlowableSupplier<T> {
    Flowable<T> createFlowable();
}
