/*
 * Shows the replacement parts of the sales order chosen in the shared ReplacementPartsViewModel
 * and lets the user pick which ones go into a warranty claim. The view model drives it: a LiveData
 * signal triggers a full re-render, and two Rx subjects deliver unit details fetched on demand or
 * an error. Each render fills the unit summary from the order, or asks the view model to fetch it
 * when any of serial number, model number or homeowner name is empty. Claimable parts become check
 * box rows whose toggles add to or remove from the view model's selection, and the claim button
 * saves that selection and opens WarrantyClaimActivity.
 */
package com.dallaria.presentation.coreFragments

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.CompoundButton
import com.es.CEdev.framework.BaseFragment
import com.dallaria.presentation.activity.WarrantyClaimActivity
import com.afollestad.materialdialogs.MaterialDialog
import app.ui.binding.CheckBoxRowBinding
import app.ui.binding.DetailFormBinding
import databinding.EligiblePartsToReplaceBinding
import app.ui.binding.ImageCardBinding
import app.ui.binding.TwoPanelBinding
import app.rx.addTo
import io.reactivex.disposables.CompositeDisposable
import koin.locator.ServiceLocator
import org.koin.androidx.viewmodel.ext.android.getSharedViewModel
import app.services.EntitlementPopUp as LoadingController
import app.claims.ReplacementPart
import app.claims.WarrantyUnitInformation
import app.warranty2.ReplacementPartsViewModel
import com.selveno.presentation.R

class EligiblePartsToReplaceFragment : BaseFragment() {

    /**
     * Set in onViewCreated and cleared in onDestroyView; read it only through
     * eligiblePartsToReplaceBinding, which throws outside that window.
     */
    private var _eligiblePartsToReplaceBinding: EligiblePartsToReplaceBinding? = null
    /**
     * Resolved once when the fragment object is constructed, so the locator must already hold a
     * LoadingController by then.
     */
    private val loadingHandler: LoadingController = ServiceLocator.resolve(LoadingController::class.java)
    /**
     * Scoped to the host activity, so it carries the selected order and part selection over from
     * ListOfOrdersFragment.
     */
    private val listOfOrdersViewModel: ReplacementPartsViewModel by lazy(LazyThreadSafetyMode.NONE) {
        getSharedViewModel(clazz = ReplacementPartsViewModel::class)
    }
    private val disposables = CompositeDisposable()

    override fun getLayoutResId(): Int {
        return R.layout.eligible_parts_to_replace
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        return layoutInflater.inflate(getLayoutResId(), container, false)
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Nulled before the subscriptions are cleared, so a subject emission arriving in between
        // would throw on the binding getter.
        _eligiblePartsToReplaceBinding = null
        // Clears but keeps the composite usable, so the next onViewCreated can add new
        // subscriptions to it.
        disposables.clear()
    }

    override fun onResume() {
        super.onResume()
        listOfOrdersViewModel.updateToolBarTitle(getString(R.string.select_parts_replaced_title))
    }

    private val eligiblePartsToReplaceBinding get() = _eligiblePartsToReplaceBinding!!

    companion object Factory {
        fun newInstance(): EligiblePartsToReplaceFragment {
            return EligiblePartsToReplaceFragment().apply {
                arguments = Bundle()
            }
        }
    }
    val fragmentTag = ListOfOrdersFragment::class.java.simpleName

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        _eligiblePartsToReplaceBinding = EligiblePartsToReplaceBinding.bind(view)
        // LiveData holds back delivery until the view lifecycle is at least STARTED, so the
        // clearSelectedParts call below runs before any refreshContent, and a render can then
        // re-select a single part.
        subscribeToViewModel()
        listOfOrdersViewModel.clearSelectedParts()
    }

    private fun subscribeToViewModel() {
        listOfOrdersViewModel.noPartsAvailable.observe(viewLifecycleOwner) { onReadyChanged(it) }
        listOfOrdersViewModel.successSubject.subscribe { onUnitInfoSuccess(it) }.addTo(disposables)
        listOfOrdersViewModel.errorSubject.subscribe { onUnitInfoError(it) }.addTo(disposables)
    }

    private fun onReadyChanged(ready: Boolean?) {
        // Any non-null value, true or false, triggers a re-render, and null is ignored.
        ready?.let {
            refreshContent()
        }
    }

    private fun refreshContent() {
        // Ends the spinner that ListOfOrdersFragment showed when the order was tapped.
        activity?.let { loadingHandler.stopSpinner(it) }
        updateSummary()
        renderParts()
    }

    private fun onUnitInfoSuccess(info: WarrantyUnitInformation) {
        // Receives the result of fetchUnitInformation, which updateSummary requests when the order
        // lacks unit details.
        eligiblePartsToReplaceBinding.eligiblePartsSerialNumberValue.text = info.serialNumber
        eligiblePartsToReplaceBinding.eligiblePartsModelNumberValue.text = info.modelNumber
        eligiblePartsToReplaceBinding.eligiblePartsCustomerNameValue.text =
            listOfOrdersViewModel.getHomeownerName(info.owner)
    }

    private fun onUnitInfoError(e: Throwable) {
        showErrorMessageDialog()
    }

    private fun showErrorMessageDialog() {
        activity?.let {
            MaterialDialog(it)
                .title(R.string.replacement_failed_missing_claim_number_error)
                .positiveButton(R.string.ok) { dialog -> dialog.dismiss() }
                .cornerRadius(null, R.dimen.dialogCornerRadius)
                .show()
        }
    }

    // Shows the unit details from the order, or requests them when incomplete
    private fun updateSummary() {
        val order = listOfOrdersViewModel.salesOrderReplacementParts
        // For example, with parts from order "A1" the header reads "A1", and with no parts it is
        // blank.
        eligiblePartsToReplaceBinding.headerText.text = if (order.replacementParts.isNotEmpty()) {
            order.replacementParts.first().salesOrderNumber
        } else {
            ""
        }

        val homeownerName = listOfOrdersViewModel.getHomeownerName(order.homeOwner)
        // All three values must be non-empty, and a null model number counts as missing. A known
        // serial number with a null model still triggers a fetch.
        if (order.unitSerialNumber.isNotEmpty()
            && order.unitModelNumber?.isNotEmpty() == true
            && homeownerName.isNotEmpty()
        ) {
            eligiblePartsToReplaceBinding.eligiblePartsSerialNumberValue.text = order.unitSerialNumber
            eligiblePartsToReplaceBinding.eligiblePartsModelNumberValue.text = order.unitModelNumber
            eligiblePartsToReplaceBinding.eligiblePartsCustomerNameValue.text =
                listOfOrdersViewModel.getHomeownerName(order.homeOwner)
        } else {
            listOfOrdersViewModel.fetchUnitInformation()
        }
    }

    // Claimable parts get a check box row, the others an expandable details card
    private fun renderParts() {
        val order = listOfOrdersViewModel.salesOrderReplacementParts
        // Every render rebuilds the list from scratch, so repeated signals do not duplicate rows,
        // and all check states are rebuilt.
        eligiblePartsToReplaceBinding.partsContainer.removeAllViews()
        order.replacementParts.forEach {
            // A part goes to the read-only card if it is not claimable or if its serial number
            // does not match. Only the remaining parts can be selected.
            if (!it.isAvailableForClaim || it.hasMismatchedSerialNumber) {
                addNoAvailablePartView(it)
            } else {
                addAvailablePartView(it)
            }
        }

        // After a re-render the button follows the selection the view model still holds. Check
        // changes later update it through onPartCheckedChanged using hasSelectedParts only.
        eligiblePartsToReplaceBinding.claimButton.isEnabled =
            listOfOrdersViewModel.hasAnyPartSelected() && listOfOrdersViewModel.hasSelectedParts()
        eligiblePartsToReplaceBinding.claimButton.setOnClickListener { onClaimButtonClick(it) }
    }

    private fun onClaimButtonClick(view: View) {
        // The selection must be saved before the next activity starts, because that activity is
        // only given two false flags.
        listOfOrdersViewModel.saveReplacementParts()

        activity?.let {
            startActivity(
                WarrantyClaimActivity.createIntent(
                    it, false,
                    false
                )
            )
        }
    }

    private fun addAvailablePartView(salesOrderReplacementPart: ReplacementPart) {
        // Inflated without a parent and attached to partsContainer at the end of this method.
        val availablePartToReplaceView = layoutInflater.inflate(R.layout.check_box_row, null)
        val binding = CheckBoxRowBinding.bind(availablePartToReplaceView)
        binding.titleText.text = salesOrderReplacementPart.replacementPartNumber
        if (salesOrderReplacementPart.replacementSerialNumber.isNotEmpty()) {
            binding.subtitleText.text =
                resources.getString(R.string.serial_number_view, salesOrderReplacementPart.replacementSerialNumber)
            binding.subtitleText.visibility = View.VISIBLE
        } else {
            binding.subtitleText.visibility = View.GONE
        }

        // Tapping anywhere on the row flips the box, which runs the same listener as tapping the
        // box itself.
        availablePartToReplaceView.setOnClickListener {
            toggleCheckBox(binding, it)
        }

        // Set before the auto-check below, so that check also goes through onPartCheckedChanged
        // and lands in the selection.
        binding.checkBox.setOnCheckedChangeListener { button, check -> onPartCheckedChanged(salesOrderReplacementPart, button, check) }

        // A single part is selected right away
        if (listOfOrdersViewModel.salesOrderReplacementParts.replacementParts.size == 1) {
            binding.checkBox.isChecked = true
        }

        eligiblePartsToReplaceBinding.partsContainer.addView(availablePartToReplaceView)
    }

    private fun toggleCheckBox(binding: CheckBoxRowBinding, view: View) {
        binding.checkBox.isChecked = !binding.checkBox.isChecked
    }

    private fun onPartCheckedChanged(salesOrderReplacementPart: ReplacementPart, button: CompoundButton, check: Boolean) {
        if (check) {
            listOfOrdersViewModel.addSelectedPart(salesOrderReplacementPart)
        } else {
            listOfOrdersViewModel.removeSelectedPart(salesOrderReplacementPart)
        }

        // Updated on every toggle, so unchecking the last selected part turns the button back off.
        eligiblePartsToReplaceBinding.claimButton.isEnabled = listOfOrdersViewModel.hasSelectedParts()
    }

    /**
     * Builds a collapsible card. The second panel is the header with the part number and optional
     * serial, and the first panel is the details body opened by tapping the header.
     */
    private fun addNoAvailablePartView(part: ReplacementPart) {
        val noAvailablePartToReplaceView = layoutInflater.inflate(R.layout.two_panel, null)
        val binding = TwoPanelBinding.bind(noAvailablePartToReplaceView)
        binding.secondPanel.titleText.text = part.replacementPartNumber
        if (part.replacementSerialNumber.isNotEmpty()) {
            binding.secondPanel.descriptionText.text =
                resources.getString(R.string.serial_number_view, part.replacementSerialNumber)
            binding.secondPanel.descriptionText.visibility = View.VISIBLE
        } else {
            binding.secondPanel.descriptionText.visibility = View.GONE
        }

        val warrantyStatus = part.warrantyStatus
        // The warranty details are shown only when a status exists. The note names the unit serial
        // for a mismatch and otherwise gives the in-warranty message.
        if (warrantyStatus?.status != null) {
            binding.firstPanel.noteText.text = if (part.isMismatchedSerialNumber) {
                getString(R.string.MismatchedSerialNumber, warrantyStatus.unitSerialNumber)
            } else {
                getString(R.string.ReplacementPartInWarrantyPeriod)
            }
            binding.firstPanel.noteText.visibility = View.VISIBLE
            binding.firstPanel.addressText.text = warrantyStatus.status
            binding.firstPanel.emailText.visibility = View.VISIBLE

            binding.firstPanel.phoneText.visibility = View.VISIBLE
            binding.firstPanel.phoneText.text = warrantyStatus.claimId
        } else {
            binding.firstPanel.noteText.visibility = View.GONE
            binding.firstPanel.emailText.visibility = View.GONE
            binding.firstPanel.phoneText.visibility = View.GONE
        }

        // Set even when there is no warranty status, so the credit memo number is always shown in
        // the body.
        binding.firstPanel.nameText.text = part.creditMemoNumber

        setupExpandToggle(binding.secondPanel, binding.firstPanel)
        eligiblePartsToReplaceBinding.partsContainer.addView(noAvailablePartToReplaceView)
    }

    private fun setupExpandToggle(
        headerSection: ImageCardBinding,
        noAvailablePartsToReplaceBody: DetailFormBinding
    ) {
        headerSection.contentLayout.setOnClickListener { toggleViewVisibility(noAvailablePartsToReplaceBody, it) }
    }

    // Expands or collapses the details of a part
    private fun toggleViewVisibility(sectionExpanded: DetailFormBinding, triggerView: View) {
        val container = sectionExpanded.contentLayout
        // Flips the current state, so the body's starting visibility comes from the layout, and
        // every tap alternates it.
        container.visibility = if (container.visibility == View.VISIBLE) View.GONE else View.VISIBLE
    }
}
