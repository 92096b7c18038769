/*
 * Sets a TextInputLayout's helper text by comparing the current text length against a minimum and
 * a maximum.
 */
package validation

import android.content.Context
import com.google.android.material.textfield.TextInputLayout
import com.selveno.presentation.R

/**
 * Tells the user, as the field's helper text, how many more characters the text needs to reach
 * minLength, or how many remain below maxLength once it has enough.
 */
fun showCharactersLeftMessageIfNeeded(context: Context?, layout: TextInputLayout, minLength: Int, maxLength: Int) {
    // Without a context no string can be resolved, so the helper text is left as it was.
    context ?: return
    // A layout without an EditText counts as length 0.
    val length = layout.editText?.text?.length ?: 0
    layout.helperText = if (length < minLength) {
        context.getString(R.string.characters_needed_message, minLength - length)
    } else {
        // The count is clamped at 0. With maxLength 100 and 105 characters it shows 0, not -5;
        // with minLength 10 and 4 characters, the branch above shows 6 needed.
        context.getString(R.string.characters_left_message, maxOf(maxLength - length, 0))
    }
}
