package app.threading;

import androidx.annotation.NonNull;
import androidx.annotation.RestrictTo;

/**
 * Allows chaining of {@link Cancelable}s, such that when one cancels, it cancels all of the
 * chained {@link Cancelable}s as well.
 */
@RestrictTo(RestrictTo.Scope.LIBRARY_GROUP)
public class ChainedCancelable extends Cancelable {

  private Cancelable pending;

  @Override
  public synchronized void cancel() {
    // Captured before pending is cleared so that the child still gets cancelled.
    Cancelable childToCancel = pending;
    if (!isCancelled()) {
      super.cancel();
      pending = null;
    }
    if (childToCancel != null) {
      childToCancel.cancel();
    }
  }

  /**
   * If this is already cancelled, the child is cancelled at once. Otherwise it replaces the
   * earlier child without cancelling that one.
   */
  public synchronized void chain(@NonNull final Cancelable pending) {
    if (!isCancelled()) {
      this.pending = pending;
    } else {
      pending.cancel();
    }
  }
}
