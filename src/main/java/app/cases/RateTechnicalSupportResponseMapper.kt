/*
 * Fills one case card from a CaseItem and opens the case details screen when the card is tapped.
 * OrderPage creates one mapper per card and calls bind once with the card's 1-based position and
 * whether to draw a divider. bind picks which number to show, then sets the status, schedule,
 * description, click listener and divider, and finally writes accessibility descriptions built
 * from the position.
 */
package app.cases

import android.content.Context
import android.content.Intent
import android.view.View
import androidx.recyclerview.widget.RecyclerView
import app.binding.CaseDetailsResponse
import model.CaseItem
import res.StringResources
import selveno.raldalix.presentation.ui.casedetails.RaldalixCaseDetailsPageActivity
import java.util.Locale

class RateTechnicalSupportResponseMapper(
    private val context: Context, private val itemViewBinding: CaseDetailsResponse
) : RecyclerView.ViewHolder(itemViewBinding.root) {
    /**
     * Each description is a format string filled with the card's position. For example, index 2
     * marks every field of the second card, and Locale.getDefault() means the number follows the
     * device locale.
     */
    private fun setContentDescriptions(index: Int) {
        itemViewBinding.caseNumber.contentDescription = String.format(
            Locale.getDefault(), context.getString(StringResources.cd_raldalix_case_model_number), index
        )
        itemViewBinding.caseStatus.contentDescription = String.format(
            Locale.getDefault(), context.getString(StringResources.cd_raldalix_case_status), index
        )
        itemViewBinding.caseDescription.contentDescription = String.format(
            Locale.getDefault(), context.getString(StringResources.cd_raldalix_case_ticket_description), index
        )
        itemViewBinding.caseSchedule.contentDescription = String.format(
            Locale.getDefault(), context.getString(StringResources.cd_raldalix_case_schedule), index
        )
        itemViewBinding.statusIcon.contentDescription = String.format(
            Locale.getDefault(), context.getString(StringResources.cd_raldalix_case_status_icon), index
        )
    }

    /**
     * Fills the case card views and sets their visibility.
     *
     * @param raldalixCase: The case shown on the card.
     * @param index: The 1-based position of the case in the list.
     * @param showLineBreak: Controls the visibility of line break.
     */
    fun bind(raldalixCase: CaseItem, index: Int, showLineBreak: Boolean) {
        //1. Show the case number
        if (!raldalixCase.primaryText().isNullOrBlank()) {
            // The primary text is shown when present. The secondary text, with its own label, is
            // used only when the primary is null or blank. When both are missing, the label and
            // number are hidden.
            itemViewBinding.caseNumberLabel.text = context.getString(StringResources.primary_number_label)
            itemViewBinding.caseNumber.text = raldalixCase.primaryText()
            setFieldVisibility(true)
        } else if (!raldalixCase.secondaryText().isNullOrBlank()) {
            itemViewBinding.caseNumberLabel.text = context.getString(StringResources.secondary_number_label)
            itemViewBinding.caseNumber.text = raldalixCase.secondaryText()
            setFieldVisibility(true)
        } else {
            setFieldVisibility(false)
        }


        //2. Populate the Status text
        itemViewBinding.caseStatus.text = raldalixCase.status() ?: context.getText(StringResources.default_status)

        //3. Populate the schedule field
        if (raldalixCase.hasSchedule()) {
            // The status icon shares the schedule's visibility, so a case without a schedule shows
            // neither.
            itemViewBinding.statusIcon.visibility = View.VISIBLE
            itemViewBinding.caseSchedule.visibility = View.VISIBLE
            itemViewBinding.caseSchedule.text = raldalixCase.schedule()
        } else {
            itemViewBinding.statusIcon.visibility = View.GONE
            itemViewBinding.caseSchedule.visibility = View.GONE
        }

        //4. Populate the description
        itemViewBinding.caseDescription.text = raldalixCase.description()

        //5. Add click listeners to component
        itemViewBinding.caseCard.setOnClickListener { v: View -> onCaseClicked(raldalixCase, v) }

        //6. Line break
        if (showLineBreak) itemViewBinding.divider.visibility =
            View.VISIBLE
        else itemViewBinding.divider.visibility = View.GONE
        // Runs after the views are filled but does not read their content. It depends only on
        // index.
        setContentDescriptions(index)
    }

    private fun onCaseClicked(item: CaseItem, view: View) {
        // Opens the details screen using caseId and caseNumber, which may differ from the primary
        // or secondary text shown on the card.
        val intent: Intent = RaldalixCaseDetailsPageActivity.createIntent(
            context, item.caseId(), item.caseNumber()
        )
        context.startActivity(intent)
    }

    private fun setFieldVisibility(status: Boolean) {
        // true shows both the number label and the number, and false hides both together, so one
        // never appears without the other.
        itemViewBinding.caseNumberLabel.visibility =
            if (status) View.VISIBLE else View.GONE
        itemViewBinding.caseNumber.visibility =
            if (status) View.VISIBLE else View.GONE
    }
}
