/*
 * Pushes each onNext value to every current subscriber, and forwards onCompleted to them.
 * Subscribing after completion registers nothing, and the returned Cancelable removes the observer
 * under the subject's lock. Delivery walks a snapshot of the list, so an observer may unsubscribe
 * during its own callback.
 */
package app.threading;

import androidx.annotation.NonNull;
import androidx.annotation.RestrictTo;

import java.util.ArrayList;

/**
 * A {@link Observable} which one can publish values on.
 */
@RestrictTo(RestrictTo.Scope.LIBRARY_GROUP)
public class PublishSubject<T> extends Observable<T> implements Observer<T> {

  private final ArrayList<Observer<T>> observers = new ArrayList<>();

  private Exception error;
  private boolean completed = false;

  protected PublishSubject() {
    // Instances are obtained through create()
  }

  @NonNull
  public static <T> PublishSubject<T> create() {
    return new PublishSubject<>();
  }

  @NonNull
  @Override
  public synchronized Cancelable subscribe(@NonNull final Observer<T> observer) {

    // A late subscriber is not told of completion; it simply receives no callbacks.
    if (!isCompleted() && !hasError()) {
      observers.add(observer);
    }

    return Cancelable.create(new Runnable() {

      @Override
      public void run() {
        synchronized (PublishSubject.this) {
          if (hasObservers()) {
            observers.remove(observer);
          }
        }
      }
    });
  }

  @Override
  public synchronized void onCompleted() {
    this.completed = true;
    // Observers stay registered after completion, and onNext does not check the flag, so later
    // values still reach them.
    ArrayList<Observer<T>> listCopy = new ArrayList<>(observers);
    for (Observer<T> observer : listCopy) {
      observer.onCompleted();
    }
  }

  @Override
  public synchronized void onNext(@NonNull final T value) {
    // Callbacks run while this subject's lock is held.
    ArrayList<Observer<T>> listCopy = new ArrayList<>(observers);
    for (Observer<T> observer : listCopy) {
      observer.onNext(value);
    }
  }

  synchronized boolean hasError() {
    return error != null;
  }

  synchronized boolean hasObservers() {
    return observers.size() > 0;
  }

  synchronized boolean isCompleted() {
    return completed;
  }
}
