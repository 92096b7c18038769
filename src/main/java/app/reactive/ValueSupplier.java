package app.reactive;

import io.reactivex.rxjava3.functions.Supplier;

/**
 * Represents a supplier of results.
 */
@FunctionalInterface
public interface ValueSupplier<T> extends Supplier<T> {

    /**
     * Gets a result.
     */
    @Override
    T get();
}
