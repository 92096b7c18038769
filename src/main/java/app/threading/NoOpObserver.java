package app.threading;

import androidx.annotation.RestrictTo;

/**
 * An {@link Observer} that ignores completion.
 */
@RestrictTo(RestrictTo.Scope.LIBRARY_GROUP)
public class NoOpObserver<T> implements Observer<T> {

  /**
   * Completion is ignored, and value handling is whatever Observer provides.
   */
  @Override
  public void onCompleted() {
    // no-op
  }
}
