/*
 * An abstract base whose one abstract method, subscribe, each subclass implements; the returned
 * Cancelable is that subscription's handle.
 */
package app.threading;

import androidx.annotation.NonNull;
import androidx.annotation.RestrictTo;

/**
 * A source of values that observers subscribe to; cancelling the returned Cancelable unsubscribes.
 */
@RestrictTo(RestrictTo.Scope.LIBRARY_GROUP)
public abstract class Observable<T> {

  @NonNull
  public abstract Cancelable subscribe(@NonNull Observer<T> observer);
}
