package koin.ext

import android.content.ComponentCallbacks
import org.koin.core.Koin
import org.koin.core.component.KoinComponent
import org.koin.core.context.GlobalContext

// Uses the component's own Koin instance when it has one, the global instance otherwise.
fun ComponentCallbacks.getKoin(): Koin {
    // The instance check must come first, or every component falls back to the global instance.
    return if (this is KoinComponent) this.getKoin()
    else GlobalContext.get()
}
