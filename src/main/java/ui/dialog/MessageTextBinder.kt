/*
 * Sets a MaterialDialog's message TextView, treating text as HTML only once enableLinkClicks has
 * been called. That call must come before setMessageText, because the flag is read when the text
 * is set. Direct text takes priority; when it is null, the string resource is resolved through
 * MDUtil with the same HTML flag.
 */
package ui.dialog

import android.text.Html
import android.text.method.LinkMovementMethod
import android.widget.TextView
import androidx.annotation.StringRes
import com.afollestad.materialdialogs.MaterialDialog
import com.afollestad.materialdialogs.utils.MDUtil

class MessageTextBinder(
    private val dialog: MaterialDialog,
    private val messageTextView: TextView
) {

    private var linksEnabled: Boolean = false

    fun enableLinkClicks(onLink: ((String) -> Unit)? = null): MessageTextBinder {
        linksEnabled = true
        // Without a callback the transformation method is left as it is; LinkMovementMethod still
        // makes links clickable.
        onLink?.let { messageTextView.transformationMethod = LinkTransformationMethod(it) }
        messageTextView.movementMethod = LinkMovementMethod.getInstance()
        return this
    }

    private fun formatMessage(messageText: CharSequence?, isHtml: Boolean): CharSequence? {
        if (messageText == null) return null
        return if (isHtml) {
            @Suppress("DEPRECATION")
            Html.fromHtml(messageText.toString())
        } else {
            messageText
        }
    }

    fun setMessageText(@StringRes messageResId: Int?, messageText: CharSequence?) {
        messageTextView.text = formatMessage(messageText, linksEnabled)
            ?: MDUtil.resolveString(dialog, messageResId, html = linksEnabled)
    }
}
