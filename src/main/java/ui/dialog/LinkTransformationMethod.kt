/*
 * Copies a Spanned text and swaps each URLSpan for a ClickableSpan over the same range, so the
 * link keeps its look and a tap calls onLinkClick with the URL. Plain, unspanned text is returned
 * unchanged. A tap only registers when the TextView has a movement method such as
 * LinkMovementMethod.
 */
package ui.dialog

import android.graphics.Rect
import android.text.SpannableString
import android.text.Spanned
import android.text.method.TransformationMethod
import android.text.style.ClickableSpan
import android.text.style.URLSpan
import android.view.View

/**
 * Shows a message's links as they are, but hands a tapped link's URL to onLinkClick instead of
 * opening it.
 */
class LinkTransformationMethod(private val onLinkClick: (String) -> Unit) : TransformationMethod {

    override fun getTransformation(source: CharSequence?, view: View?): CharSequence? {
        if (source !is Spanned) return source
        // The spans are changed on a copy, so the source text keeps its URLSpans.
        val text = SpannableString(source)
        text.getSpans(0, text.length, URLSpan::class.java).forEach { span ->
            val start = text.getSpanStart(span)
            val end = text.getSpanEnd(span)
            text.removeSpan(span)
            text.setSpan(object : ClickableSpan() {
                // span is captured on each pass of the loop, so each replacement reports its own
                // URL.
                override fun onClick(widget: View) = onLinkClick(span.url)
            }, start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
        }
        return text
    }

    /**
     * Nothing to do on focus changes, because the transformation does not depend on focus.
     */
    override fun onFocusChanged(view: View?, sourceText: CharSequence?, focused: Boolean, direction: Int, previouslyFocusedRect: Rect?) = Unit
}
