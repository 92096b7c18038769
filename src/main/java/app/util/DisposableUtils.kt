package app.util

import mk.b_2

class DisposableUtils {
    companion object {
        @JvmStatic
        fun dispose(disposable: b_2?) {
            disposable?.let {
                if (!it.isDisposed) {
                    it.dispose()
                }
            }
        }
    }
}
