/*
 * Binds one activity-history entry into a list row: a title with a fallback, optional value, label
 * and subtitle, and a divider. Each optional text view is shown or hidden per bind. A subtitle
 * that is present can be expanded and collapsed by tapping the row container.
 */
package app.ui.viewholder

import android.content.Context
import android.text.TextUtils
import android.view.View
import androidx.recyclerview.widget.RecyclerView
import app.binding.ItemDetailBinding
import model.ActivityItem
import com.selveno.presentation.R

class CaseActivityHistoryViewHolder(private val context: Context,
                                    private val itemViewBinding: ItemDetailBinding) : RecyclerView.ViewHolder(itemViewBinding.root) {
    // Expands the text fully when it is collapsed to 4 lines, otherwise collapses it again
    private fun toggleMaxLines(view: View?) {
        // The check is for exactly 4, so any other starting limit from the layout makes the first
        // tap collapse to 4 lines.
        if (itemViewBinding.subtitleText.getMaxLines() == 4) {
            itemViewBinding.subtitleText.setMaxLines(Int.MAX_VALUE)
            itemViewBinding.subtitleText.setEllipsize(null)
        } else {
            itemViewBinding.subtitleText.setMaxLines(4)
            itemViewBinding.subtitleText.setEllipsize(TextUtils.TruncateAt.END)
        }
    }

    fun bind(caseActivityHistory: ActivityItem, showDivider: Boolean) {
        // Only null falls back to the placeholder string; an empty or blank title is shown as it
        // is.
        itemViewBinding.titleText.setText(if (caseActivityHistory.title() != null)
                                              caseActivityHistory.title()
                                          else this.context.getText(R.string.missing_value_fallback))
        // Null and blank values both hide the view. VISIBLE is set again in the else branch
        // because recycled holders may still carry GONE from an earlier row.
        if (caseActivityHistory.value().isNullOrBlank()) {
            itemViewBinding.valueText.setVisibility(View.GONE)
        } else {
            itemViewBinding.valueText.setText(caseActivityHistory.value())
            itemViewBinding.valueText.setVisibility(View.VISIBLE)
        }
        if (caseActivityHistory.label().isNullOrBlank()) {
            itemViewBinding.labelText.setVisibility(View.GONE)
        } else {
            itemViewBinding.labelText.setText(caseActivityHistory.label())
            itemViewBinding.labelText.setVisibility(View.VISIBLE)
        }
        // The tap-to-expand listener is only attached when there is a subtitle to expand.
        if (caseActivityHistory.subtitle().isNullOrBlank()) {
            itemViewBinding.subtitleText.setVisibility(View.GONE)
        } else {
            itemViewBinding.subtitleText.setText(caseActivityHistory.subtitle())
            itemViewBinding.subtitleText.setVisibility(View.VISIBLE)
            itemViewBinding.container.setOnClickListener { view: View -> toggleMaxLines(view = view) }
        }
        // The caller decides through showDivider whether a row gets a divider, for example to
        // leave it off the last row.
        if (showDivider) {
            itemViewBinding.divider.setVisibility(View.VISIBLE)
        } else {
            itemViewBinding.divider.setVisibility(View.GONE)
        }
    }
}
