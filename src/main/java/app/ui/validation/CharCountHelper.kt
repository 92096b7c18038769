/*
 * Shows a coloured helper line under a TextInputLayout that tells the user how far the entered
 * text is from a minimum or maximum length.
 */
package app.ui.validation

import android.content.Context
import android.content.res.ColorStateList
import androidx.core.content.ContextCompat
import com.google.android.material.textfield.TextInputLayout
import com.selveno.presentation.R

fun updateHelperText(context: Context, textInputLayout: TextInputLayout, minLength: Int, maxLength: Int) {

    // A missing edit text counts as zero characters, so any positive minLength shows the minimum
    // message.
    val enteredTextLength = textInputLayout.editText?.length() ?: 0

    val leftToMinCharacters = minLength - enteredTextLength

    // With minLength 10 and maxLength 50, 4 characters gives the minimum message with 10 and 6,
    // while 12 characters gives the maximum message with 38.
    if (enteredTextLength < minLength) {
        textInputLayout.setHelperTextColor(ColorStateList.valueOf(ContextCompat.getColor(context, R.color.char_count_below_minimum)))
        val message = String.format(context.getString(R.string.raldalix_videochat_form_error_minimum_chars_text), minLength, leftToMinCharacters)
        textInputLayout.helperText = message
    } else {
        textInputLayout.setHelperTextColor(ColorStateList.valueOf(ContextCompat.getColor(context, R.color.char_count_ok)))
        // This goes negative once the text passes maxLength.
        val leftToMaxCharacters = maxLength - enteredTextLength
        val message = String.format(context.getString(R.string.raldalix_videochat_form_error_maximum_chars_text), leftToMaxCharacters)

        textInputLayout.helperText = message
    }
}
