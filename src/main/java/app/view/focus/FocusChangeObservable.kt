/*
 * Turns a view's focus state into an RxJava stream. Subscribers first get hasFocus() as the
 * initial value, then every change reported by a listener installed on the view. Disposing the
 * subscription clears that listener on the main thread.
 */
package app.view.focus

import android.view.View
import com.jakewharton.rxbinding4.InitialValueObservable
import io.reactivex.rxjava3.android.MainThreadDisposable
import io.reactivex.rxjava3.core.Observer

internal class FocusChangeObservable(private val view: View):InitialValueObservable<Boolean>() {
    override fun subscribeListener(observer: Observer<in Boolean>) {
        val listener = FocusChangeListener(view, observer)
        // onSubscribe is called before any event can arrive, as the Observer contract requires.
        observer.onSubscribe(listener)
        // Setting the listener replaces any focus listener already on the view, so the latest
        // subscription is the one that receives changes.
        view.onFocusChangeListener = listener
    }

    override val initialValue: Boolean
        get() {
            return view.hasFocus()

        }
    private class FocusChangeListener(private val view: View,
      private val observer: Observer<in Boolean>) : MainThreadDisposable(), View.OnFocusChangeListener {
      override fun onDispose() {
          view.onFocusChangeListener = null
      }

      override fun onFocusChange(v: View, hasFocus: Boolean) {
          // Drops events that arrive after dispose but before onDispose has run on the main
          // thread.
          if(!isDisposed){
              observer.onNext(hasFocus)
          }
      }

  }
}
