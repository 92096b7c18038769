/*
 * Shows the details of one warranty claim and lets the user cancel it or open its orders.
 * onCreateView binds the layout, registers the view-model observers, makes every section
 * collapsible, reads the item GUID from the arguments, shows a loading pop-up and starts the load.
 * When the claim arrives, onClaimLoaded fills the header, order, unit, homeowner, parts and
 * history sections and hides the pop-up. A confirmed cancellation goes to the view model, and its
 * boolean result either opens the claims dashboard or shows an error dialog. All view access goes
 * through the nullable binding, which is set in onCreateView and cleared in onDestroy.
 */
package com.dallaria.presentation.coreFragments

import android.content.Intent
import android.os.Build
import android.os.Bundle
import android.text.Html
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.AppCompatImageView
import androidx.lifecycle.LifecycleOwner
import analytics.Analytics
import app.claims.ClaimDetails
import app.claims.CreditReturnStatus
import app.claims.PartReturnStatus
import app.claims.WarrantyHistoryStatus
import com.afollestad.materialdialogs.MaterialDialog
import com.es.CEdev.framework.BaseFragment
import com.dallaria.presentation.activity.ListOfOrdersActivity
import com.dallaria.presentation.landingPages.RheemClaimsDashboardLandingPageActivity
import com.dallaria.presentation.viewModels.ClaimInformationViewModel
import app.ui.binding.FragmentClaimInformationBinding
import app.ui.binding.TwoTextBinding
import app.domain.LandingType
import app.navigation2.NavigationIntents
import org.koin.java.KoinJavaComponent
import app.warranty2.ReplacementPartsViewModel
import app.services.EntitlementPopUp
import app.util.AppUtils
import com.selveno.presentation.R

class ClaimInformationFragment : BaseFragment() {
    /**
     * Null before onCreateView and after onDestroy; every UI method reads it through
     * claimInformationBinding.
     */
    private var binding: FragmentClaimInformationBinding? = null

    val TAG: String = ClaimInformationFragment::class.java.simpleName

    /**
     * Throws a NullPointerException when binding is null, so callers must run between onCreateView
     * and onDestroy.
     */
    private val claimInformationBinding: FragmentClaimInformationBinding
        get() = binding!!

    private val activityLazy = lazy { activity as AppCompatActivity }
    /**
     * Observers are tied to the fragment view's lifecycle, so they stop firing once the view is
     * destroyed.
     */
    protected val lifecycleOwner: LifecycleOwner get() = viewLifecycleOwner
    /**
     * Resolved from Koin when the fragment is constructed; shown before the load starts and hidden
     * by onClaimLoaded or handleError.
     */
    private val loadingHelper: EntitlementPopUp = KoinJavaComponent.get(EntitlementPopUp::class.java)
    private val viewModel: ClaimInformationViewModel = KoinJavaComponent.get(ClaimInformationViewModel::class.java)
    private val replacementPartsViewModel: ReplacementPartsViewModel =
        KoinJavaComponent.get(ReplacementPartsViewModel::class.java)
    /**
     * Assigned in onCreateView from the arguments, or an empty string when the key is missing; the
     * cancel dialog later passes it to cancelClaim.
     */
    lateinit var itemGUID: String

    /**
     * The binding must be assigned before observeViewModel and setupSections, because both reach
     * the views through claimInformationBinding.
     */
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedBundleInstance: Bundle?): View =
          layoutInflater.inflate(getLayoutId(), container, false).apply {
            binding = FragmentClaimInformationBinding.bind(this)

            // Observers are registered before loadClaimDetails is called, so the load result, and
            // any later cancel result, reach the UI.
            observeViewModel()
            setupSections()
            // Get the extras
            itemGUID = arguments?.getString("bundleForExtraClaimItemGUID") ?: ""

            // The pop-up stays up until one of the observers calls hide, on either a loaded claim
            // or an error.
            loadingHelper.show(activity)
            viewModel.loadClaimDetails(itemGUID)
        }

    /**
     * Each of the three LiveData streams ignores null values. The claim feeds onClaimLoaded,
     * errors feed handleError and cancel results feed navigateOrShowDialog.
     */
    private fun observeViewModel() {
        viewModel.getClaimDetailsLiveData().observe(lifecycleOwner) { claim ->
            claim?.let { onClaimLoaded(it) }
        }
        viewModel.getErrorLiveData().observe(lifecycleOwner) { error ->
            error?.let { handleError(it) }
        }
        viewModel.getSuccessLiveData().observe(lifecycleOwner) { success ->
            success?.let { navigateOrShowDialog(it) }
        }
    }

    /**
     * Only installs the expand and collapse click handlers; no claim data is bound at this point.
     */
    private fun setupSections() {
        setupOrderSection()
        setupHeaderSection()
        setupUnitSection()
        setupHomeownerSection()
        setupPartsSection()
        setupHistorySection()
    }

    /**
     * Each binding method below ends by clicking its section header once, so every delivered claim
     * toggles those sections again.
     */
    private fun onClaimLoaded(claim: ClaimDetails) {
        // Set up the UI with the claim details
        claimHeaderBindings(claim)
        claimOrderBindings(claim)
        claimOrderFields(claim)
        claimUnitBindings(claim)
        claimHomeownerBindings(claim)
        claimSummaryFields(claim)
        bindHistory(claim)

        // Hide the loading pop-up
        loadingHelper.hide(activity)
    }

    /**
     * The throwable is not displayed; only the pop-up is hidden, so the sections keep whatever
     * they showed before.
     */
    private fun handleError(error: Throwable) {
        // Hide the loading pop-up
        loadingHelper.hide(activity)
    }

    /**
     * Handles the result of cancelClaim. False shows an error dialog, and true opens the claims
     * dashboard. If the fragment is detached (null context), nothing happens in either case.
     */
    private fun navigateOrShowDialog(success: Boolean) {
        if (!success) {
            context?.let { context ->
                MaterialDialog(context)
                    .title(R.string.cancel_claim_error)
                    .positiveButton(R.string.ok, click = ErrorDismissDialogListener)
                    .cornerRadius(res = R.dimen.dialog_corner_radius)
                    .show()
            }
        } else {
            context?.let { context ->
                val bundle = Bundle()
                // The landing type travels inside a nested bundle stored under "bundleKey", not
                // directly on the intent.
                bundle.putSerializable("landingTypeKey", LandingType.RHEEM_CLAIMS)
                val intent = Intent(context, RheemClaimsDashboardLandingPageActivity::class.java)
                // If the dashboard is already in the task, the activities above it are finished
                // instead of a second copy being stacked.
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
                intent.putExtra("bundleKey", bundle)
                context.startActivity(intent)
            }
        }
    }

    /**
     * Fills the three header texts, then decides which status sections and cancel controls are
     * shown.
     */
    private fun claimHeaderBindings(claim: ClaimDetails) = claim.let {
        val binding = claimInformationBinding.summarySection.headerSection
        binding.firstText.text = it.unitModelNumber  // Unit Model Number
        binding.thirdText.text = it.unitSerial // Unit Serial Number
        binding.secondText.text = it.homeOwnerFullName // Homeowner Name

        // Determine part status,  assign the appropriate message
        uiDeterminePartStatus(it)

        // Set the cancel button based on the status of the claim
        uiDetermineCancelClaim(it)

    }

    /**
     * The two checks are independent. A claim whose status equals the PENDING_PICKUP display name
     * and whose partReturnStatus is non-empty fills both the pickup section and the part status
     * section.
     */
    private fun uiDeterminePartStatus(it: ClaimDetails) {
        if(it.status.isNotEmpty()){
            when(it.status){
                PartReturnStatus.PENDING_PICKUP.displayName-> uiPickUpPartStatusMessage(it)
            }
        }
        if (it.partReturnStatus.isNotEmpty()) uiSetPartStatusMessages(it)
    }

    /**
     * The cancel section appears only for the two credit states, compared by apiName, whereas part
     * statuses are compared by displayName. Listeners are reinstalled on each load, and
     * setOnClickListener replaces the previous ones.
     */
    private fun uiDetermineCancelClaim(claim: ClaimDetails) {
        if (claim.state == CreditReturnStatus.PREPARED_CREDIT.apiName ||
            claim.state == CreditReturnStatus.READY_FOR_RETURN.apiName) {
            claimInformationBinding.summarySection.cancelClaimSection.cancel.apply {
                visibility = View.VISIBLE
                setupCancelDialog()
                setupCancelButton(claim)
            }
        } else
            claimInformationBinding.summarySection.cancelClaimSection.cancel.visibility = View.GONE
    }

    /**
     * Starts with the pickup strings, which remain when partReturnStatus matches none of the five
     * display names. For example, SCRAP sets the scrap strings, shows the claim-ID row and shows
     * the failed-part row.
     */
    private fun uiSetPartStatusMessages(it: ClaimDetails) {
        var heading = resources.getString(R.string.pickup_replacement_part_one)
        var subHeading = resources.getString(R.string.pickup_replacement_part_two)
        val status = it.partReturnStatus
        if (status == PartReturnStatus.RETURN_REQUIRED.displayName) {
            heading = resources.getString(R.string.return_required_part_one)
            subHeading = resources.getString(R.string.return_required_part_two)
            // Only RETURN_REQUIRED shows the unit serial and sales order rows in this section.
            uiUnitNumber(it)
            uiNameField(it)
            uiNoteInfo(it)
        } else if (status == PartReturnStatus.SCRAP.displayName) {
            heading = resources.getString(R.string.scrap_part_one)
            subHeading = resources.getString(R.string.scrap_part_two)
            uiSecondaryInfo(it)
            uiNoteInfo(it)
        } else if (status == PartReturnStatus.HOLD.displayName) {
            heading = resources.getString(R.string.hold_part_one)
            subHeading = resources.getString(R.string.hold_part_two)
            uiSecondaryInfo(it)
            uiNoteInfo(it)
        } else if (status == PartReturnStatus.RETURNED.displayName) {
            heading = resources.getString(R.string.returned_part_one)
            subHeading = resources.getString(R.string.returned_part_two)
            // RETURNED and TO_BE_DETERMINED hide the date, total and note rows but leave the other
            // rows as they were.
            uiHideStatusFields()
        } else if (status == PartReturnStatus.TO_BE_DETERMINED.displayName) {
            heading = resources.getString(R.string.to_be_determined_part_one)
            subHeading = resources.getString(R.string.to_be_determined_part_two)
            uiHideStatusFields()
        }
        val binding = claimInformationBinding.summarySection.partStatusSection
        binding.headingText.text = heading
        binding.subheadingText.text = subHeading
        // statusText and codeText are hidden for every status, and the container is made visible
        // last.
        binding.statusText.visibility = View.GONE
        binding.codeText.visibility = View.GONE
        binding.container.visibility = View.VISIBLE
    }

    /**
     * The headings are fixed here. The sales order row appears only when the number is not blank,
     * and the replacement model goes in codeText.
     */
    private fun uiPickUpPartStatusMessage(it: ClaimDetails) {
        val heading = resources.getString(R.string.pickup_replacement_part_one)
        val subHeading = resources.getString(R.string.pickup_replacement_part_two)
        val binding = claimInformationBinding.summarySection.pickupStatusSection

        if (it.salesOrderNumber.isNotBlank()) {
            binding.extraText.visibility = View.VISIBLE
            binding.hintText.text = it.salesOrderNumber
            binding.hintText.visibility = View.VISIBLE
        } else {
            binding.extraText.visibility = View.GONE
            binding.hintText.visibility = View.GONE
        }
        binding.headingText.text = heading
        binding.subheadingText.text = subHeading
        binding.codeText.text = it.replacementModel
        binding.container.visibility = View.VISIBLE
    }

    /**
     * Fills the failed-part and replacement fields, formatting the replacement date through
     * AppUtils with the same pattern the other sections use.
     */
    private fun claimSummaryFields(claim: ClaimDetails) = claim.let {
        val binding = claimInformationBinding.claimInformationPartsSection
        binding.failedPartModel.text = it.failedPartModelNumber  // Failed Part Model Number
        binding.failedPartSerial.text = it.failedPartSerialNumber // Failed Part Serial Number
        binding.failureDescription.text = it.descriptionOfFailureValue // Description of Failure

        binding.dateReplaced.text =
            AppUtils.formatDateWithPattern(context, it.dateReplaced, "MM/dd/yyyy HH:mm:ss") // Date Replaced

        binding.failedPartToReturn.text = it.failedPartToReturn // Failed Part to Return
        binding.replacementModel.text = it.replacementModel // Replacement Model
        binding.replacementSerial.text = it.replacementSerial // Replacement Serial Number
        // callOnClick runs the bindCollapse listener, which toggles the parts content rather than
        // forcing it open.
        claimInformationBinding.claimInformationPartsSectionHeader.root.callOnClick()

    }

    private fun claimHomeownerBindings(claim: ClaimDetails) = claim.let {
        val binding = claimInformationBinding.claimInformationHomeownerSection

        with(binding) {
            // First and last names are joined with one space, so an empty first name leaves a
            // leading space.
            footerText.text = "${it.homeOwnerFirstName} ${it.homeOwnerLastName}"
            primaryText.text = it.homeOwnerAddressOne
            secondaryText.text = it.homeOwnerAddressTwo
            tertiaryText.text = it.homeOwnerCity
            statusText.text = it.homeOwnerState
            detailText.text = it.homeOwnerPostalCode

        }
        claimInformationBinding.claimInformationHomeownerHeaderSection.root.callOnClick()
    }

    /**
     * Fills the order rows and makes the sales order cell clickable.
     */
    private fun claimOrderBindings(claimsDetails: ClaimDetails) = claimsDetails.let {
        val binding = claimInformationBinding.claimInformationOrderSection
        binding.valueTwo.text = it.unitSerial // Unit Serial Number
        binding.valueFive.text = it.salesOrderNumber // Sales Order Number
        binding.valueOne.text = it.customer // Customer Name
        binding.valueFour.text = it.customerClaimReferenceNumber // Customer Claim Reference Number
        binding.valueThree.text = it.claimSummariesPONumber // PO Number

        // The listener captures the claim bound by this call, so a click opens that claim's sales
        // order with the flag argument false.
        binding.valueFive.setOnClickListener {
            context?.let { context ->
                KoinJavaComponent.get<NavigationIntents>(NavigationIntents::class.java)
                    .openScreenWithFlag(context, claimsDetails.salesOrderNumber, false)
            }
        }

        claimInformationBinding.claimInformationOrderHeaderSection.root.callOnClick()

    }

    private fun setupOrderSection() {
        bindCollapse(
            claimInformationBinding.claimInformationOrderHeaderSection.root,
            claimInformationBinding.claimInformationOrderSection.claimInformationOrderContentSection,
            claimInformationBinding.claimInformationOrderHeaderSection.ivOrderCollapse
        )
    }

    /**
     * Labels are reused for data: secondLabel holds the model number and firstLabel holds the
     * formatted installation date.
     */
    private fun claimUnitBindings(claim: ClaimDetails) = claim.let {
        val binding = claimInformationBinding.claimInformationUnitSection
        binding.secondValue.text = it.unitSerial // Serial Number
        binding.secondLabel.text = it.unitModelNumber
        binding.firstValue.text = it.manufacturer // Manufacturer
        binding.firstLabel.text =
            AppUtils.formatDateWithPattern(context, it.dateInstalled, "MM/dd/yyyy HH:mm:ss") // Installation Date

        // The unit section's header binding is claimInformationUnitOrderSection, the same view
        // setupUnitSection made clickable.
        claimInformationBinding.claimInformationUnitOrderSection.root.callOnClick()
    }

    /**
     * Fills the claim ID, status, branch, created date and credit memo rows, then toggles the
     * claim section.
     */
    private fun claimOrderFields(claim: ClaimDetails) = claim.let {
        val binding = claimInformationBinding.claimInformationSection
        binding.value.text = it.claimId // Claim ID
        binding.status.text = it.status // Claim Status
        binding.label.text = it.branchId // Branch ID
        binding.note.text =
            AppUtils.formatDateWithPattern(context, it.createdDateTime, "MM/dd/yyyy HH:mm:ss") // Created Date
        binding.unit.text = it.creditMemo // Credit Memo

        claimInformationBinding.claimInformationSectionHeader.root.callOnClick()
    }

    /**
     * The message is parsed as HTML, using FROM_HTML_MODE_LEGACY on API 24 (N) and above and the
     * one-argument overload below that. The request button then opens a confirmation dialog built
     * from it.
     */
    private fun setupCancelDialog(){
        val message = resources.getString(R.string.warranty_cancel_claim_message)
        val source = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            Html.fromHtml(message, Html.FROM_HTML_MODE_LEGACY)
        } else {
            Html.fromHtml(message)
        }
        // Confirmation sits on the negative button: it calls cancelClaim with itemGUID, and the
        // outcome arrives later through the success LiveData. The positive button only dismisses
        // the dialog.
        claimInformationBinding.summarySection.cancelClaimSection.request.setOnClickListener {
            context?.let { context ->
                MaterialDialog(context)
                    .title(R.string.noActiveSalesOrderNumbersReturned)
                    .message(text = source)
                    .negativeButton(R.string.startOver) { dialog ->
                        viewModel.cancelClaim(itemGUID)
                        dialog.dismiss()
                    }
                    .positiveButton(R.string.cancel, click = DismissDialogListener)
                    .cornerRadius(res = R.dimen.dialog_corner_radius)
                    .show()
            }
        }
    }

    /**
     * The order button opens ListOfOrdersActivity with identifiers taken from the claim bound at
     * the time setupCancelButton ran.
     */
    private fun setupCancelButton(claimsDetails: ClaimDetails) {
        val message = resources.getString(R.string.warranty_cancel_claim_message)
        val source = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            Html.fromHtml(message, Html.FROM_HTML_MODE_LEGACY)
        } else {
            Html.fromHtml(message)
        }
        claimInformationBinding.summarySection.cancelClaimSection.orderButton.setOnClickListener {
            activity?.let {
                startActivity(
                    ListOfOrdersActivity.createIntentWithArguments(
                                   it,
                                   claimsDetails.branchId,
                                   claimsDetails.customerAccountNumber,
                                   claimsDetails.salesOrderNumber,
                                   claimsDetails.unitSerial,
                                   claimsDetails.itemGuid,
                                   claimsDetails.failedPartModelNumber,
                                   claimsDetails.descriptionOfFailure,
                                    claimsDetails.homeOwnerLastName
                        ).apply {
                        // NO_HISTORY keeps the orders screen off the back stack once the user
                        // leaves it.
                        addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY)
                    }
                )
            }
        }
    }

    /**
     * Hides the date, total and note rows. It is used by RETURNED, by TO_BE_DETERMINED and by
     * uiNoteInfo when the failed-part model is blank.
     */
    private fun uiHideStatusFields() {
        val binding = claimInformationBinding.summarySection.partStatusSection
        binding.dateText.visibility = View.GONE
        binding.totalText.visibility = View.GONE
        binding.noteText.visibility = View.GONE
    }

    companion object {
        /**
         * Stores the GUID under the same key that onCreateView reads, so the two keys must stay
         * identical.
         */
        fun newInstance(itemGUID: String): ClaimInformationFragment {
            val fragment = ClaimInformationFragment()
            val args = Bundle().apply {
                putString("bundleForExtraClaimItemGUID", itemGUID)
            }
            fragment.arguments = args
            return fragment
        }
    }

    /**
     * Shows the claim ID in amountText, together with its detailText label, or hides both when the
     * ID is blank.
     */
    private fun uiSecondaryInfo(it: ClaimDetails) {
        val binding = claimInformationBinding.summarySection.partStatusSection
        if (it.claimId.isNotBlank()
        ) {
            binding.detailText.visibility = View.VISIBLE
            binding.amountText.text = it.claimId
            binding.amountText.visibility = View.VISIBLE
        } else {
            binding.detailText.visibility = View.GONE
            binding.amountText.visibility = View.GONE
        }
    }

    /**
     * When the failed-part model is present, dateText shows the claimIdHint string, totalText
     * becomes visible and noteText holds the model number. Otherwise all three rows are hidden.
     */
    private fun uiNoteInfo(it: ClaimDetails) {
        val binding = claimInformationBinding.summarySection.partStatusSection
        if (it.failedPartModelNumber.isNotBlank()) {
            binding.dateText.visibility = View.VISIBLE
            binding.dateText.text = getString(R.string.claimIdHint)
            binding.totalText.visibility = View.VISIBLE
            binding.noteText.text = it.failedPartModelNumber
            binding.noteText.visibility = View.VISIBLE
        } else uiHideStatusFields()
    }

    /**
     * Shows the unit serial in actionText with its footerText label, or hides both when the serial
     * is blank.
     */
    private fun uiUnitNumber(it: ClaimDetails) {
        val binding = claimInformationBinding.summarySection.partStatusSection
        if (it.unitSerial.isNotBlank()
        ) {
            binding.footerText.visibility = View.VISIBLE
            binding.actionText.text = it.unitSerial
            binding.actionText.visibility = View.VISIBLE
        } else {
            binding.footerText.visibility = View.GONE
            binding.actionText.visibility = View.GONE
        }
    }


    /**
     * Same visibility rule as the pickup section's sales order row, applied to the part status
     * section instead.
     */
    private fun uiNameField(it: ClaimDetails) {
        val binding = claimInformationBinding.summarySection.partStatusSection
        if (it.salesOrderNumber.isNotBlank()) {
            binding.extraText.visibility = View.VISIBLE
            binding.hintText.text = it.salesOrderNumber
            binding.hintText.visibility = View.VISIBLE
        } else {
            binding.extraText.visibility = View.GONE
            binding.hintText.visibility = View.GONE
        }
    }

    /**
     * Each setup method pairs a header view with its content container and arrow image through
     * bindCollapse.
     */
    private fun setupHistorySection() {
        bindCollapse(
            claimInformationBinding.claimInformationHistorySectionHeader.root,
            claimInformationBinding.claimInformationHistorySection.llClaimHistoryContainer,
            claimInformationBinding.claimInformationHistorySectionHeader.ivHistoryCollapse
        )
    }

    private fun setupUnitSection() {
        bindCollapse(
            claimInformationBinding.claimInformationUnitOrderSection.root,
            claimInformationBinding.claimInformationUnitSection.claimInformationUnitContentSection,
            claimInformationBinding.claimInformationUnitOrderSection.ivUnitCollapse
        )
    }


    private fun setupPartsSection() {
        bindCollapse(
            claimInformationBinding.claimInformationPartsSectionHeader.root,
            claimInformationBinding.claimInformationPartsSection.claimInformationPartsContentSection,
            claimInformationBinding.claimInformationPartsSectionHeader.ivPartsCollapse
        )
    }

    private fun setupHeaderSection() {
        bindCollapse(
            claimInformationBinding.claimInformationSectionHeader.root,
            claimInformationBinding.claimInformationSection.claimInformationContentSection,
            claimInformationBinding.claimInformationSectionHeader.ivClaimCollapse
        )
    }

    private fun setupHomeownerSection() {
        bindCollapse(
            claimInformationBinding.claimInformationHomeownerHeaderSection.root,
            claimInformationBinding.claimInformationHomeownerSection.claimInformationHomeownerContentSection,
            claimInformationBinding.claimInformationHomeownerHeaderSection.ivHomeownerCollapse
        )
    }

    /**
     * Set the expansion drop down effects to the parameter view group. Show the drop down and the
     * drop down arrow based on the view group visibility.
     *
     * @param view The clickable view. Registers the click event.
     * @param viewToShowContent The drop down view that is shown or hidden.
     * @param collapseImage The drop down arrow image.
     */
    private fun bindCollapse(view: View, viewToShowContent: View, collapseImage: AppCompatImageView) = view.setOnClickListener {
        // Only VISIBLE counts as open. GONE or INVISIBLE content is shown with the up arrow, and
        // VISIBLE content is hidden with the down arrow.
        if (viewToShowContent.visibility == View.VISIBLE) {
            collapseImage.setImageResource(R.drawable.ic_down_arrow_dark)
            viewToShowContent.visibility = View.GONE
        } else {
            collapseImage.setImageResource(R.drawable.ic_up_arrow_dark)
            viewToShowContent.visibility = View.VISIBLE

        }
    }

    /**
     * Clears the container first, so repeated claim deliveries do not duplicate rows. It then adds
     * one row per history entry in list order; an empty list leaves the container empty.
     */
    private fun bindHistory(claim: ClaimDetails) {
        claimInformationBinding.claimInformationHistorySection.llClaimHistoryContainer.removeAllViews()
        claim.warrantyHistoryStatusList.forEach { history: WarrantyHistoryStatus ->
            layoutInflater.inflate(R.layout.item_double_line, null).also {
                TwoTextBinding.bind(it).apply {
                    titleView.text = history.status
                    subtitleView.text =
                        AppUtils.formatDateWithPattern(context, history.updateDateTime, "MM/dd/yyyy HH:mm:ss")
                }
                claimInformationBinding.claimInformationHistorySection.llClaimHistoryContainer.addView(it)
            }
        }

        // Toggles the history section once, like the other sections after they are filled.
        claimInformationBinding.claimInformationHistorySectionHeader.root.callOnClick()
    }

    /**
     * Used by onCreateView to inflate the view that the binding wraps.
     */
    override fun getLayoutId(): Int = R.layout.fragment_claim_information

    override fun onDestroy() {
        super.onDestroy()
        // After this point claimInformationBinding throws, so no callback may touch the views.
        binding = null

    }

    override fun onResume() {
        super.onResume()
        // The screen name is reported on every resume, not only on first display.
        Analytics.trackScreen("Warranty Claim Details")
    }
}
