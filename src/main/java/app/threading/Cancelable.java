package app.threading;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.RestrictTo;

/**
 * Helper to cancel async work.
 */
@RestrictTo(RestrictTo.Scope.LIBRARY_GROUP)
public class Cancelable {

  private boolean cancelled = false;

  private Runnable onCancel;

  protected Cancelable() {
    // Default constructor not exposed for creating child classes
  }

  /**
   * A null onCancel makes this behave like createEmpty.
   */
  @NonNull
  public static Cancelable create(@Nullable final Runnable onCancel) {
    return new Cancelable(onCancel);
  }

  @NonNull
  public static Cancelable createEmpty() {
    return new Cancelable();
  }

  protected Cancelable(@Nullable Runnable onCancel) {
    this.onCancel = onCancel;
  }

  /**
   * Signals the attempt to stop the async task/computation, if it hasn't already completed
   */
  public synchronized void cancel() {
    // onCancel runs at most once because it is cleared after running. Later cancel calls only set
    // the flag again.
    if (onCancel != null) {
      onCancel.run();
      onCancel = null;
    }
    cancelled = true;
  }

  /**
   * @return if the async task was cancelled before completion.
   */
  public synchronized boolean isCancelled() {
    return cancelled;
  }
}
