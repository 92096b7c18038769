/*
 * One method hands a task to the implementation to run and returns a handle for cancelling it
 * before it runs.
 */
package app.threading;

import androidx.annotation.NonNull;
import androidx.annotation.RestrictTo;

/**
 * Runs tasks somewhere; the returned Cancelable stops a task that has not run yet.
 */
@RestrictTo(RestrictTo.Scope.LIBRARY_GROUP)
public interface Scheduler {

  @NonNull
  Cancelable schedule(@NonNull Runnable task);
}
