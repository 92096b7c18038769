/*
 * Implementers must supply onCompleted, while onNext has an empty default, so observers that only
 * care about completion override one method.
 */
package app.threading;

import androidx.annotation.NonNull;
import androidx.annotation.RestrictTo;

/**
 * Receives the values of an Observable, then its completion. Ignoring values is the default.
 */
@RestrictTo(RestrictTo.Scope.LIBRARY_GROUP)
public interface Observer<T> {

  default void onNext(@NonNull T value) {
  }

  void onCompleted();
}
