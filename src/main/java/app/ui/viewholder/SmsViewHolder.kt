/*
 * Binds a flagged message into a list row: value, title with a fallback, subtitle, and an optional
 * divider. Tapping the row container toggles the subtitle between a 4-line ellipsized view and
 * full length.
 */
package app.ui.viewholder

import android.content.Context
import android.text.TextUtils
import android.view.View
import androidx.recyclerview.widget.RecyclerView
import app.binding.ItemSummaryBinding
import model.FlaggedItem
import com.selveno.presentation.R

class SmsViewHolder(private val context: Context,
                    private val itemViewBinding: ItemSummaryBinding) : RecyclerView.ViewHolder(itemViewBinding.root) {
    // Expands the text fully when it is collapsed to 4 lines, otherwise collapses it again
    private fun toggleMaxLines(view: View?) {
        if (itemViewBinding.subtitleText.getMaxLines() == 4) {
            itemViewBinding.subtitleText.setMaxLines(Int.MAX_VALUE)
            itemViewBinding.subtitleText.setEllipsize(null)
        } else {
            itemViewBinding.subtitleText.setMaxLines(4)
            itemViewBinding.subtitleText.setEllipsize(TextUtils.TruncateAt.END)
        }
    }

    /**
     * Value and subtitle are set exactly as given; only the title has a placeholder for null.
     */
    fun bind(sms: FlaggedItem, showDivider: Boolean) {
        itemViewBinding.valueText.setText(sms.value())
        itemViewBinding.titleText.setText(if (sms.title() != null) sms.title() else this.context.getText(R.string.missing_value_fallback))
        itemViewBinding.subtitleText.setText(sms.subtitle())
        // Replaces any listener left on a recycled holder, so each bind gets one toggle handler.
        itemViewBinding.container.setOnClickListener { view: View -> toggleMaxLines(view = view) }
        if (showDivider) {
            itemViewBinding.divider.setVisibility(View.VISIBLE)
        } else {
            itemViewBinding.divider.setVisibility(View.GONE)
        }
    }
}
