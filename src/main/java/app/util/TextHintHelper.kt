/*
 * Builds a field hint that ends in a colored required-field bullet. The hint is the given text, or
 * an empty string when it is null, followed by a space and then the bullet string tinted with the
 * required-field color.
 */
package app.util

import android.content.Context
import android.text.SpannableStringBuilder
import android.text.style.ForegroundColorSpan
import androidx.core.content.ContextCompat
import app.resources.Res

class TextHintHelper {
    companion object{
        fun appendRequiredField(context: Context?, allCharSequence: String?): SpannableStringBuilder {
            val ssBuilder = SpannableStringBuilder()
            ssBuilder.append(allCharSequence ?: "")
            ssBuilder.append(" ")

            // With a null context the result holds only the text and the trailing space, without
            // the bullet.
            context?.let { ctx ->
                val ssBuilder2 = SpannableStringBuilder(ctx.getString(Res.StringRes.required_field_bullet))
                // The color span covers the whole bullet, from 0 to its length, and passes no span
                // flags.
                ssBuilder2.setSpan(
                    ForegroundColorSpan(
                        ContextCompat.getColor(
                            ctx,
                            Res.ColorRes.required_field_bullet_color
                        )
                    ), 0, ssBuilder2.length, 0
                )
                ssBuilder.append(ssBuilder2)
            }

            return ssBuilder
        }
    }
}
