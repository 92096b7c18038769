/*
 * Binds one comment into a list row: user name, timestamp with a fallback, and a description shown
 * as plain text with tap-to-expand. Each bind also resets the row's accessibility labels, numbered
 * by the position the caller passes in, so rows read out differently by index.
 */
package app.ui.viewholder

import android.content.Context
import android.text.TextUtils
import android.view.View
import androidx.core.text.HtmlCompat
import androidx.recyclerview.widget.RecyclerView
import app.binding.ItemSummaryBinding
import model.FeedItem
import com.selveno.presentation.R
import java.util.Locale

class CommentViewHolder(private val context: Context,
                        private val itemViewBinding: ItemSummaryBinding) : RecyclerView.ViewHolder(itemViewBinding.root) {
    /**
     * Each string resource is a format pattern filled with position in the default locale. With
     * position 3, all three views get labels carrying 3.
     */
    private fun updateContentDescriptions(position: Int) {
        itemViewBinding.valueText.contentDescription = String.format(Locale.getDefault(),
                                                                     this.context.getString(R.string.cd_raldalix_case_details_comment_user_name),
                                                                     position)
        itemViewBinding.titleText.contentDescription = String.format(Locale.getDefault(),
                                                                     this.context.getString(R.string.cd_raldalix_case_details_comment_time_stamp),
                                                                     position)
        itemViewBinding.subtitleText.contentDescription = String.format(Locale.getDefault(),
                                                                        this.context.getString(R.string.cd_raldalix_case_details_comment_description),
                                                                        position)
    }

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

    fun bind(comment: FeedItem, position: Int, showDivider: Boolean) {
        // The user name has no fallback, unlike the timestamp below.
        itemViewBinding.valueText.setText(comment.userName())
        itemViewBinding.titleText.setText(if (comment.timeStamp() != null)
                                              comment.timeStamp()
                                          else this.context.getText(R.string.missing_value_fallback))
        // The description is parsed as HTML in legacy mode, then toString drops the markup and
        // keeps only the text, so links and styling are not shown.
        itemViewBinding.subtitleText.setText(HtmlCompat.fromHtml(comment.description(),
                                                                 HtmlCompat.FROM_HTML_MODE_LEGACY).toString())
        // The listener is set on every bind, whatever the description's length.
        itemViewBinding.container.setOnClickListener { view: View -> toggleMaxLines(view = view) }
        if (showDivider) {
            itemViewBinding.divider.setVisibility(View.VISIBLE)
        } else {
            itemViewBinding.divider.setVisibility(View.GONE)
        }
        // Runs last on each bind so a recycled row swaps its old position labels for the new one.
        updateContentDescriptions(position = position)
    }
}
