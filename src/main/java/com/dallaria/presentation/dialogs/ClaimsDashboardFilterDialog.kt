/*
 * Builds the claims filter dialog in code: a vertical form of date and search-term inputs and five
 * spinners, filled from the current filter and from the view model's field descriptors, branches
 * and account numbers. Each selection list starts with a null entry that shows as the "view all"
 * label and means no restriction. Apply reads every field into a new ClaimFilter, and Clear asks
 * the view model to clear the filter.
 */
package com.dallaria.presentation.dialogs

import android.app.Dialog
import android.os.Bundle
import android.widget.ArrayAdapter
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.Spinner
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.DialogFragment
import app.claims.ClaimFilter
import app.claims.FilterFieldDescriptorData
import com.dallaria.presentation.viewModels.FilterDialogViewModel
import com.selveno.domain.models.branchInformation.DataBranchInformation
import com.selveno.presentation.R
import org.koin.core.context.GlobalContext

/**
 * Filter of the partner claims dashboard: dates, part return status, claim status, a search field
 * and term, branch and account. Applying saves the filter and posts it to the dashboard, which
 * reloads the claims; clearing removes it.
 */
class ClaimsDashboardFilterDialog : DialogFragment() {

    private val viewModel: FilterDialogViewModel = GlobalContext.get().get()

    /**
     * The leading null in each list is position 0 of its spinner, so the list index and the
     * spinner position stay aligned as data is appended.
     */
    private val returnStatuses = mutableListOf<FilterFieldDescriptorData?>(null)
    private val claimStatuses = mutableListOf<FilterFieldDescriptorData?>(null)
    private val searchFields = mutableListOf<FilterFieldDescriptorData?>(null)
    private val branches = mutableListOf<DataBranchInformation?>(null)

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val context = requireContext()
        val current = viewModel.getClaimFilter()
        val content = LinearLayout(context).apply {
            orientation = LinearLayout.VERTICAL
            // This is 16 dp in pixels: at a density of 2.0 it gives 32 px on the left, top and
            // right, with no bottom padding.
            val padding = (16 * resources.displayMetrics.density).toInt()
            setPadding(padding, padding, padding, 0)
        }
        // These helpers append to content as they are called, so the calls below fix the order of
        // the form, and spinner adds its label before itself.
        fun label(res: Int) = content.addView(TextView(context).apply { setText(res) })
        fun spinner(res: Int) = Spinner(context).also { label(res); content.addView(it) }
        fun input(res: Int, value: String?) = EditText(context).also {
            it.setHint(res)
            it.setText(value)
            content.addView(it)
        }

        val fromDate = input(R.string.claims_filter_from_date, current.fromDate)
        val toDate = input(R.string.claims_filter_to_date, current.toDate)
        val returnSpinner = spinner(R.string.claims_filter_part_return)
        val statusSpinner = spinner(R.string.claims_filter_status)
        val searchSpinner = spinner(R.string.claims_filter_search_by)
        val searchText = input(R.string.claims_filter_search_term, current.toSearch)
        val branchSpinner = spinner(R.string.claims_filter_branch)
        val accountSpinner = spinner(R.string.claims_filter_account)

        val accounts = viewModel.getAccountNumberStrings()
        accountSpinner.adapter = ArrayAdapter(context, android.R.layout.simple_spinner_dropdown_item, accounts)
        // The saved account is matched by its string form, so account 1234 selects the entry
        // "1234". No saved account, or no match, gives -1, which is raised to 0.
        accountSpinner.setSelection(accounts.indexOf(current.account?.toString()).coerceAtLeast(0))

        // Fields are sorted by sequence and then split into lists by entryField, checked
        // case-insensitively with "return" tested first. An entry field "PartReturnStatus" goes to
        // part return, "ClaimStatus" goes to claim status, and anything else goes to the search
        // fields.
        viewModel.getFilterFieldsLiveData().observe(this) { descriptor ->
            descriptor.data.sortedBy { it.sequence }.forEach { field ->
                val entry = field.entryField.lowercase()
                when {
                    entry.contains("return") -> returnStatuses += field
                    entry.contains("status") -> claimStatuses += field
                    else -> searchFields += field
                }
            }
            // The adapters are rebuilt only after the lists are filled, and the saved choice is
            // selected again by its code value.
            bind(returnSpinner, returnStatuses, current.failedPartToReturn)
            bind(statusSpinner, claimStatuses, current.claimStatus)
            bind(searchSpinner, searchFields, current.searchTerm)
        }
        viewModel.getBranchesLiveData().observe(this) { information ->
            branches += information.getBranches()
            branchSpinner.adapter = ArrayAdapter(context, android.R.layout.simple_spinner_dropdown_item,
                branches.map { it?.branchId ?: getString(R.string.claims_dashboard_view_all) })
            // The saved branch is found by branchId. With no saved branch, the null head matches
            // (null == null) and "view all" is selected.
            branchSpinner.setSelection(branches.indexOfFirst { it?.branchId == current.branch?.branchId }.coerceAtLeast(0))
        }
        // The observers are registered before these loads start, and LiveData delivers each result
        // while the dialog's lifecycle is active.
        viewModel.loadFilterFields()
        viewModel.loadBranches()

        // Apply reads the positions at click time. A spinner whose data has not arrived has no
        // selection (position -1), so getOrNull yields null and the account test -1 > 0 fails,
        // which makes that criterion "view all". Blank text fields also become null.
        return AlertDialog.Builder(context)
            .setTitle(R.string.claims_filter_title)
            .setView(content)
            .setPositiveButton(R.string.claims_filter_apply) { _, _ ->
                val filter = ClaimFilter(
                    fromDate = fromDate.text.toString().ifBlank { null },
                    toDate = toDate.text.toString().ifBlank { null },
                    failedPartToReturn = returnStatuses.getOrNull(returnSpinner.selectedItemPosition),
                    claimStatus = claimStatuses.getOrNull(statusSpinner.selectedItemPosition),
                    searchTerm = searchFields.getOrNull(searchSpinner.selectedItemPosition),
                    toSearch = searchText.text.toString().ifBlank { null },
                    branch = branches.getOrNull(branchSpinner.selectedItemPosition),
                    // Position 0 is the "view all" entry, which means every account.
                    account = if (accountSpinner.selectedItemPosition > 0) accounts[accountSpinner.selectedItemPosition].toIntOrNull() else null
                )
                viewModel.saveClaimFilter(filter)
                viewModel.setClaimFilter(filter)
            }
            .setNegativeButton(R.string.claims_filter_clear) { _, _ -> viewModel.clearClaimFilter() }
            .create()
    }

    private fun bind(spinner: Spinner, items: List<FilterFieldDescriptorData?>, selected: FilterFieldDescriptorData?) {
        spinner.adapter = ArrayAdapter(requireContext(), android.R.layout.simple_spinner_dropdown_item,
            items.map { it?.display ?: getString(R.string.claims_dashboard_view_all) })
        // Selection goes by codeValue: a saved value with code "OPEN" picks the row whose
        // codeValue is "OPEN". A null saved value matches the null head at 0, and no match gives
        // -1, which is raised to 0.
        spinner.setSelection(items.indexOfFirst { it?.codeValue == selected?.codeValue }.coerceAtLeast(0))
    }
}
