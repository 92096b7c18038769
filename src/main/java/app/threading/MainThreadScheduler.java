/*
 * Runs tasks on a given Looper's thread through a Handler and returns a Cancelable for each task.
 * getMain builds one executor for the main looper on first use and caches it.
 */
package app.threading;

import android.os.Handler;
import android.os.Looper;

import androidx.annotation.NonNull;
import androidx.annotation.RestrictTo;

/**
 * Threading helpers to run stuff on the main thread
 */
@RestrictTo(RestrictTo.Scope.LIBRARY_GROUP)
public class MainThreadScheduler {

  private static LooperExecutor mainScheduler;

  @NonNull
  public static LooperExecutor create(@NonNull final Looper looper) {
    return new LooperExecutor(looper);
  }

  @NonNull
  public static LooperExecutor getMain() {
    // Creates the executor on the first call and reuses it afterwards.
    return mainScheduler == null ? (mainScheduler = create(Looper.getMainLooper())) : mainScheduler;
  }

  public static class LooperExecutor implements Scheduler {

    private final Looper looper;

    public LooperExecutor(@NonNull final Looper looper) {
      this.looper = looper;
    }

    @NonNull
    @Override
    public Cancelable schedule(@NonNull final Runnable task) {
      // An empty Cancelable only sets its flag when cancelled, and nothing else runs.
      final Cancelable cancelable = Cancelable.createEmpty();
      // A new Handler posts to the looper's queue, and the flag is checked only when the posted
      // runnable runs, so cancel stops a task only before it starts.
      new Handler(looper).post(new Runnable() {
        @Override
        public void run() {
          if (!cancelable.isCancelled()) {
            task.run();
          }
        }
      });
      return cancelable;
    }
  }
}
