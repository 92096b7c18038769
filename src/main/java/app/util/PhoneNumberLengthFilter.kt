/*
 * Blocks typing into a phone field once its current text reaches ten characters after parentheses,
 * spaces and dashes are removed.
 */
package app.util

import android.text.InputFilter
import android.text.Spanned

class PhoneNumberLengthFilter : InputFilter {

    private val maxLength = 10

    override fun filter(
        source: CharSequence?,
        start: Int,
        end: Int,
        dest: Spanned?,
        dstart: Int,
        dend: Int
    ): CharSequence? {
        val existingText = dest?.toString()

        if (existingText != null) {
            val cleanedText = existingText
                .replace("(", "", false)
                .replace(")", "", false)
                .replace(" ", "", false)
                .replace("-", "", false)

            // Example: "(555) 123-4567" strips to ten characters, so the input is dropped;
            // returning null instead accepts it unchanged.
            if (cleanedText.length >= maxLength) {
                return ""
            }
        }

        return null
    }
}
