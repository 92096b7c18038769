package app.cases

import android.content.Context
import android.view.View
import androidx.recyclerview.widget.RecyclerView
import app.binding.CaseDetailsResponse
import model.CaseItem
import java.text.DateFormat
import java.util.Date

/**
 * One row of the technical-support case list: number, status, created date and description.
 */
class CaseViewHolder(private val context: Context,
                     private val binding: CaseDetailsResponse) : RecyclerView.ViewHolder(binding.root) {

    fun bind(caseItem: CaseItem, position: Int, shouldShowDivider: Boolean) {
        binding.caseNumberLabel.text = position.toString()
        binding.caseNumber.text = caseItem.caseNumber
        binding.caseStatus.text = caseItem.status.orEmpty()
        binding.caseSchedule.text = caseItem.createdDate?.let {
            DateFormat.getDateInstance(DateFormat.MEDIUM).format(Date(it.toEpochMilli()))
        }.orEmpty()
        binding.caseDescription.text = caseItem.description.orEmpty()
        binding.divider.visibility = if (shouldShowDivider) View.VISIBLE else View.GONE
    }
}
