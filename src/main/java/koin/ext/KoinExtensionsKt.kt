package koin.ext

import android.content.ComponentCallbacks

// Uses the component's own Koin instance when it has one, the global instance otherwise.
fun ComponentCallbacks.getKoin(): en.a_2 {
    // The instance check must come first, or every component falls back to the global instance.
    return if (this is en.c_2) this.a()
    else fn.d_2.a()
}
