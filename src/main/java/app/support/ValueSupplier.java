/*
 * Supplies one value of type V on request; get may return null.
 */
package app.support;

import androidx.annotation.Nullable;
import androidx.annotation.RestrictTo;

/**
 * Simple supplier interface.
 */
@RestrictTo(RestrictTo.Scope.LIBRARY_GROUP)
public interface ValueSupplier<V> {
    @Nullable
    V get();
}
