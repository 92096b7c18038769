/*
 * Disposes an RxJava Disposable only when it is non-null and not yet disposed; a null argument
 * does nothing.
 */
package app.util

import io.reactivex.rxjava3.disposables.Disposable

class DisposableUtils {
    companion object {
        @JvmStatic
        fun dispose(disposable: Disposable?) {
            disposable?.let {
                if (!it.isDisposed) {
                    it.dispose()
                }
            }
        }
    }
}
