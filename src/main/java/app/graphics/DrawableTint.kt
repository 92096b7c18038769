package app.graphics

import android.graphics.drawable.Drawable
import androidx.annotation.ColorInt
import androidx.core.graphics.drawable.DrawableCompat

/**
 * Convenience function that wraps a [Drawable] in a DrawableCompat and tints it the given color.
 */
internal fun Drawable.wrapAndTint(@ColorInt color: Int): Drawable {
    // Tint is applied to the wrapped drawable, so callers must use the returned instance rather
    // than the receiver.
    val wrapped = DrawableCompat.wrap(this)
    DrawableCompat.setTint(wrapped, color)
    return wrapped
}
