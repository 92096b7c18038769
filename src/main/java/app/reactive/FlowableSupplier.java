package app.reactive;

import io.reactivex.rxjava3.core.f_2;

/**
 * The single factory method; callers obtain each flow through createFlowable.
 */
public interface FlowableSupplier<T> {
    f_2<T> createFlowable();
}
