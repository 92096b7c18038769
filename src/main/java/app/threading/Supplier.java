/*
 * Produces a non-null value on each apply call, taking no input.
 */
package app.threading;

import androidx.annotation.NonNull;
import androidx.annotation.RestrictTo;

/**
 * Supplies a result.
 */
@RestrictTo(RestrictTo.Scope.LIBRARY_GROUP)
public interface Supplier<T> {

  @NonNull
  T apply();
}
