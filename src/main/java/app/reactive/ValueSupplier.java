package app.reactive;

import functions.Supplier;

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
