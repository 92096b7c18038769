/*
 * Drives the warranty parts screen: the user picks failed and replacement parts, fills in reason,
 * failure date, PO, serial and labor, and submits them. onViewCreated observes LiveData on the
 * activity-shared SalesOrderWarrantyViewModel; each emission rebuilds the part rows or opens a
 * dialog, and button taps call view model submit methods whose results come back through those
 * LiveData. Each row is built by inflating a binding into a nullable field, binding through its !!
 * getter, adding the root to a container, then nulling the field. Radio buttons sharing a key in
 * radioButtonsByKey form exclusive groups, and all Rx subscriptions go into disposables, which is
 * cleared in onDestroyView.
 */
package com.dallaria.presentation.coreFragments

import app.listing.StringSpinnerAdapter
import android.content.Intent
import android.content.res.ColorStateList
import android.os.Bundle
import android.text.InputType
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.EditorInfo
import android.widget.AdapterView
import android.widget.Button
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.ScrollView
import android.widget.TextView
import androidx.annotation.StringRes
import androidx.appcompat.widget.AppCompatRadioButton
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import androidx.core.widget.ImageViewCompat
import androidx.fragment.app.FragmentActivity
import cart.CartManager
import com.afollestad.materialdialogs.MaterialDialog
import com.afollestad.materialdialogs.callbacks.onDismiss
import com.afollestad.materialdialogs.customview.customView
import com.afollestad.materialdialogs.lifecycle.lifecycleOwner
import com.es.CEdev.customViews.InputText
import com.es.CEdev.framework.BaseFragment
import com.jakewharton.rxbinding2.widget.RxCompoundButton
import com.jakewharton.rxbinding2.widget.RxTextView
import com.jakewharton.rxbinding2.widget.TextViewTextChangeEvent
import databinding.ClaimConformationInfoItemBinding
import databinding.ClaimConformationPageBinding
import app.ui.binding.ButtonsFormBinding as FragmentWarrantyPartsBinding
import app.ui.binding.ImageButtonBinding as WarrantyPartsPageErrorRowBinding
import app.ui.binding.RadioOptionBinding as WarrantyPartsPageFailedPartRowBinding
import app.ui.binding.ProfileHeaderBinding as WarrantyPartsPageHeaderRowMultipleBinding
import app.ui.binding.QuadTextBinding as WarrantyPartsPageHeaderRowSingleBinding
import app.ui.binding.EmptyLinearBinding as WarrantyPartsPagePartContainerRowBinding
import app.ui.binding.WarrantyPartsPagePartInputRowBinding
import app.ui.binding.WarrantyPartsPageReplacementPartRowBinding
import app.warranty.createDatePickerDialog
import app.warranty.setAvailabilityText
import app.warranty.ReplacementPartSelection
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.disposables.Disposable
import io.reactivex.rxkotlin.addTo
import app.domain.LandingType
import app.claims.AddToCartResult
import app.claims.SalesOrderFailedPart as FailedPart
import app.claims.OrderVerification
import app.claims.PartsHolder
import app.claims.RheemQaCode as QaCode
import app.claims.ReplacementPart
import app.claims.OrderConformation as WarrantyClaim
import app.claims.WarrantyErrorItem
import app.claims.RheemFailedPart as WarrantyFailedPart
import app.claims.RheemReplacementPart as WarrantyReplacementPart
import app.claims.WarrantyUnitInformation
import app.navigation2.AppNavigator
import org.koin.androidx.viewmodel.ext.android.sharedViewModel
import org.koin.java.KoinJavaComponent
import app.util.AppUtils
import app.util.DeepLinkHandler
import app.util.FontLoader as FontUtils
import app.warranty2.SalesOrderWarrantyViewModel
import com.selveno.presentation.R
import java.util.Calendar
import java.util.Locale

/**
 * The fragment keeps no claim data of its own. Rows bind directly to the model objects that arrive
 * through the shared view model's LiveData and change them in place as the user edits, so the view
 * model sees those edits without any explicit save step.
 */
class WarrantyPartsFragment : BaseFragment() {

    /**
     * Set in onCreateView and nulled in onDestroyView; getBinding throws outside that span.
     */
    private var binding: FragmentWarrantyPartsBinding? = null


    /**
     * Each row binding is non-null only while one row is being built. It is assigned right after
     * inflate, read by the bind helpers through its !! getter, and set back to null once the row's
     * root is in its container. Calling a bind helper at any other moment throws.
     */
    private var replacementPartRowBinding: WarrantyPartsPageReplacementPartRowBinding? = null
    private var partInputRowBinding: WarrantyPartsPagePartInputRowBinding? = null
    private var headerRowMultipleBinding: WarrantyPartsPageHeaderRowMultipleBinding? = null
    private var headerRowSingleBinding: WarrantyPartsPageHeaderRowSingleBinding? = null
    private var partContainerRowBinding: WarrantyPartsPagePartContainerRowBinding? = null
    private var failedPartRowBinding: WarrantyPartsPageFailedPartRowBinding? = null
    private var errorRowBinding: WarrantyPartsPageErrorRowBinding? = null
    /**
     * Unlike the row bindings, this one stays set after the confirmation dialog is shown and is
     * only cleared in onDestroyView.
     */
    private var claimConfirmationPageBinding: ClaimConformationPageBinding? = null
    private var claimConfirmationInfoItemBinding: ClaimConformationInfoItemBinding? = null

    /**
     * Rows of the replacement part currently being built in renderReplacementParts.
     * bindFailedPartRow appends one entry per failed-part radio, and bindReplacementPartRows then
     * walks the list to wire checked changes and labor. It is reassigned before each replacement
     * part's failed-part rows are built, so entries never mix across replacement parts.
     */
    private var selectionRows: MutableList<ReplacementPartSelection>? = null


    /**
     * Koin's sharedViewModel resolves the view model from the host activity's scope. Its state
     * therefore outlives this fragment's view and is shared with other fragments of the same
     * activity.
     */
    private val warrantyViewModel: SalesOrderWarrantyViewModel by sharedViewModel()
    /**
     * Holds every text and checked-change subscription of the built rows. clear() in onDestroyView
     * disposes them but, unlike dispose(), leaves the container usable for the next view.
     */
    private val disposables: CompositeDisposable = CompositeDisposable()
    /**
     * Maps a labor EditText to its currently active text subscription, so setupLabor can drop the
     * previous one before subscribing again. Each value is also held in disposables.
     */
    private val laborDisposables: MutableMap<EditText, Disposable> = mutableMapOf()
    /**
     * Groups radio buttons by replacementPartKey or failedPartKey. uncheckOthers and
     * isOtherRadioChecked only look at buttons under the same key, which is what makes each group
     * act as a single-choice set across separately inflated rows.
     */
    private val radioButtonsByKey: MutableMap<String, MutableList<AppCompatRadioButton>> = mutableMapOf()
    /**
     * Installation date copied by onClaimLoaded and used as the start of the labor period. Rows
     * built before unitInfoLiveData emits read whatever value is held at that moment.
     */
    private var purchaseDate: String = ""

    /**
     * Layout id required by BaseFragment. The view handed back to the system comes from the
     * binding inflated in onCreateView.
     */
    override fun getLayoutId(): Int {
        return R.layout.fragment_warranty_parts
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        // attachToRoot is false because a fragment returns an unattached view and the container
        // attaches it.
        this.binding = FragmentWarrantyPartsBinding.inflate(inflater, container, false)
        val root = getBinding().root
        FontUtils.getCustomRegularFontTypeFace(baseActivity)
        FontUtils.getCustomBoldFontTypeFace(baseActivity)
        return root
    }

    /**
     * Every observer is bound to viewLifecycleOwner, so it stops with this view and is registered
     * again for a recreated view. currentActivity and layoutInflater are captured once here and
     * passed down to every row builder and dialog.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val currentActivity: FragmentActivity = requireActivity()
        val layoutInflater: LayoutInflater = LayoutInflater.from(currentActivity)


        /*ViewModel Observers*/
        getViewModel().cartVisibility.observe(viewLifecycleOwner) { cartVisibility ->
            this.onCartVisibilityChanged(currentActivity, cartVisibility)
        }

        // The emitted object itself is not read; onClaimLoaded pulls the displayed values from
        // view model properties.
        getViewModel().unitInfoLiveData.observe(viewLifecycleOwner) { unitInformation ->
            this.onClaimLoaded(unitInformation)
        }
        // The flag only decides whether the owner name text is refreshed.
        getViewModel().submitEnabledLiveData.observe(viewLifecycleOwner) { isNameEditable ->
            this.updateNameText(isNameEditable)
        }

        // This observer and the replacementParts observer both draw into
        // warrantyClaimsPartsFailedPartsContainer after clearing it. Whichever emits last decides
        // which kind of rows the screen shows and which action the add-to-cart button triggers.
        getViewModel().failedPartsLiveData.observe(viewLifecycleOwner) { failedParts ->
            this.renderFailedParts(
                layoutInflater = layoutInflater,
                currentActivity = currentActivity,
                failedParts = failedParts
            )
        }

        getViewModel().replacementPartsLiveData.observe(viewLifecycleOwner) { replacementParts ->
            this.renderReplacementParts(
                currentActivity = currentActivity,
                layoutInflater = layoutInflater,
                replacementParts = replacementParts
            )
        }

        // Besides this screen-level handler, each failed-part row adds its own observer on this
        // LiveData in observeErrors to show errors under that row.
        getViewModel().validateResultLiveData.observe(viewLifecycleOwner) { orderVerification ->
            this.handleOrderVerification(
                currentActivity = currentActivity,
                layoutInflater = layoutInflater,
                orderVerification = orderVerification
            )
        }

        // This error LiveData and the three below all map false to the generic server error dialog
        // and ignore true.
        getViewModel().validateErrorLiveData.observe(viewLifecycleOwner) { canNavigate ->
            this.onWarningChanged(currentActivity, canNavigate)
        }

        // Claim prepare result. Failed-part rows also redraw their own errors from it through
        // observeErrors.
        getViewModel().prepareResultLiveData.observe(viewLifecycleOwner) { orderConformation ->
            this.handleOrderConformation(
                currentActivity = currentActivity,
                layoutInflater = layoutInflater,
                orderConformation = orderConformation
            )
        }

        getViewModel().prepareErrorLiveData.observe(viewLifecycleOwner) { isOrderValid ->
            this.onEligibilityChanged(currentActivity, isOrderValid)
        }

        // Carries an AddToCartResult; onCheckoutStatusChanged chooses between three outcomes.
        getViewModel().createOrderResultLiveData.observe(viewLifecycleOwner) { itemAdded ->
            this.onCheckoutStatusChanged(currentActivity, itemAdded)
        }

        getViewModel().createOrderErrorLiveData.observe(viewLifecycleOwner) { succeeded ->
            this.onStatusChanged(currentActivity, succeeded)
        }


        /*On Pressed Listeners*/

        getBinding().warrantyClaimsPartsBackButton.setOnClickListener { view: View ->
            this.onBackClicked(currentActivity, view)
        }
        // Replacement-option rows also observe this LiveData, through observeReplacementErrors, to
        // place errors under each option.
        getViewModel().newOrderResultLiveData.observe(viewLifecycleOwner) { newOrderVerification ->
            this.handleNewOrderVerification(
                currentActivity = currentActivity,
                layoutInflater = layoutInflater,
                orderVerification = newOrderVerification
            )
        }

        getViewModel().newOrderErrorLiveData.observe(viewLifecycleOwner) { succeeded ->
            this.onOrderStatusChanged(currentActivity, succeeded)
        }

    }

    /**
     * disposables.clear() makes the text and checked subscriptions release the destroyed views.
     * The labor map only needs its references dropped afterwards, because its entries were
     * disposed along with disposables. Row bindings are already null outside row building.
     */
    override fun onDestroyView() {
        super.onDestroyView()
        this.binding = null
        this.claimConfirmationPageBinding = null
        this.disposables.clear()
        this.laborDisposables.clear()
    }

    /**
     * Ends the whole host activity instead of popping back inside it.
     */
    private fun onBackClicked(currentActivity: FragmentActivity, view: View) {
        currentActivity.finish()
    }

    private fun onCartVisibilityChanged(currentActivity: FragmentActivity, cartVisibility: Boolean) {
        if (cartVisibility) {
            CartManager.showCart(currentActivity)
        } else {
            CartManager.hideCart(currentActivity)
        }
    }


    /**
     * The argument is unused. Title, order id and name text come from view model properties, and
     * the owner name is uppercased in the device locale. A null installation date becomes an empty
     * string.
     */
    private fun onClaimLoaded(warrantyUnitInformation: WarrantyUnitInformation) {
        this.getBinding().warrantyClaimsPartsTitle.text = getViewModel().serialNumber
        this.getBinding().warrantyClaimsPartsOrderId.text = getViewModel().modelNumber
        this.getBinding().warrantyClaimsPartsName.text = getViewModel().ownerName.uppercase(
            Locale.getDefault()
        )
        this.purchaseDate = getViewModel().unitInformationModel.installationDate ?: ""
    }

    /**
     * Overwrites the name only when the flag is true and the owner name has non-blank text;
     * otherwise the text set earlier, for example by onClaimLoaded, stays.
     */
    private fun updateNameText(isNameEditable: Boolean) {
        if (
            isNameEditable && getViewModel().ownerName.isNotBlank()
        ) {
            this.getBinding().warrantyClaimsPartsName.text = getViewModel().ownerName.uppercase(Locale.getDefault())
        }
    }

    /**
     * Handles the credit memo validation result. With missing info, blocking items (isError) only
     * allow an acknowledgement dialog, while non-blocking ones offer to continue with
     * submitCreditMemoPrepare; either way renderErrors then lists the items not tied to a part.
     * Without missing info, a two-button dialog still lets the user submit to prepare. Example:
     * items [blocking E, warning W] give the message "E", a blank line, then "W", with only the OK
     * button.
     */
    private fun handleOrderVerification(
        currentActivity: FragmentActivity,
        layoutInflater: LayoutInflater,
        orderVerification: OrderVerification
    ) {
        if (orderVerification.isMissingInfo) {
            val errors = orderVerification.getParts()
            val hasBlockingError = errors.any { it.isError() }

            // Computed before the branch because both dialogs show the same text.
            val message = buildOrderMessage(orderVerification, hasBlockingError)

            if (hasBlockingError) {
                showDialogWithMessage(
                    currentActivity = currentActivity,
                    message = message,
                    titleResId = R.string.warranty_dialog_ok
                )
            } else {
                showDialogWithConfirmAction(
                    currentActivity = currentActivity,
                    message = message,
                    titleResId = R.string.warranty_dialog_cancel,
                    positiveButtonResId = R.string.warranty_order_submit
                ) {
                    getViewModel().submitCreditMemoPrepare()
                }
            }

            // The dialog call returns at once, so the error rows are drawn behind the open dialog.
            renderErrors(
                partsHolder = orderVerification,
                layoutInflater = layoutInflater,
                currentActivity = currentActivity
            )
        } else {
            showDialogWithTwoActions(
                currentActivity = currentActivity,
                subText = R.string.warranty_order_verification_failed,
                headerText = R.string.warranty_dialog_close,
                titleText = R.string.warranty_order_submit
            ) {
                getViewModel().submitCreditMemoPrepare()
            }
        }
    }

    /**
     * Same flow as handleOrderVerification, but for the new sales order path: the continue action
     * calls submitCreateSalesOrder, and the dialogs use the new-order submit label.
     */
    private fun handleNewOrderVerification(
        currentActivity: FragmentActivity,
        layoutInflater: LayoutInflater,
        orderVerification: OrderVerification
    ) {
        if (orderVerification.isMissingInfo) {
            val errors = orderVerification.getParts()
            val hasBlockingError = errors.any { it.isError() }

            val message = buildOrderMessage(orderVerification, hasBlockingError)

            if (hasBlockingError) {
                showDialogWithMessage(
                    currentActivity = currentActivity,
                    message = message,
                    titleResId = R.string.warranty_dialog_ok
                )
            } else {
                showDialogWithConfirmAction(
                    currentActivity = currentActivity,
                    message = message,
                    titleResId = R.string.warranty_dialog_cancel,
                    positiveButtonResId = R.string.warranty_new_order_submit
                ) {
                    getViewModel().submitCreateSalesOrder()
                }
            }

            renderErrors(
                partsHolder = orderVerification,
                layoutInflater = layoutInflater,
                currentActivity = currentActivity
            )
        } else {
            showDialogWithTwoActions(
                currentActivity = currentActivity,
                subText = R.string.warranty_order_verification_failed,
                headerText = R.string.warranty_dialog_close,
                titleText = R.string.warranty_new_order_submit
            ) {
                getViewModel().submitCreateSalesOrder()
            }
        }
    }

    /**
     * Handles the prepare result with no isMissingInfo check. Any blocking item gives an OK dialog
     * plus the error list. Otherwise the confirmation page is shown even when non-blocking items
     * exist, and those items are not listed in the top container here.
     */
    private fun handleOrderConformation(
        currentActivity: FragmentActivity,
        layoutInflater: LayoutInflater,
        orderConformation: WarrantyClaim
    ) {
        val errors = orderConformation.getParts()
        val hasBlockingError = errors.any { it.isError() }

        val message = buildOrderMessage(orderConformation, hasBlockingError)

        if (hasBlockingError) {
            showDialogWithMessage(
                currentActivity = currentActivity,
                message = message,
                titleResId = R.string.warranty_dialog_ok
            )

            renderErrors(
                partsHolder = orderConformation,
                layoutInflater = layoutInflater,
                currentActivity = currentActivity
            )
        } else {
            showClaimConfirmation(
                layoutInflater = layoutInflater,
                currentActivity = currentActivity,
                warrantyClaim = orderConformation
            )
        }
    }

    private fun onStatusChanged(currentActivity: FragmentActivity, orderViewModel: Boolean) {
        if (!orderViewModel) {
            this.showServerErrorDialog(currentActivity)
        }
    }

    private fun onEligibilityChanged(currentActivity: FragmentActivity, isOrderValid: Boolean) {
        if (!isOrderValid) {
            this.showServerErrorDialog(currentActivity)
        }
    }

    /**
     * Picks the dialog text from the holder's items. An empty list gives the generic missing-info
     * title, and exactly one item gives its own description whether blocking or not. Two or more
     * items with a blocking one go to buildErrorSummary; otherwise the first two descriptions are
     * joined by a blank line and the rest are dropped, e.g. [W1, W2, W3] gives "W1\n\nW2". The
     * empty and single-item checks come first, so reduce never sees an empty list.
     */
    private fun buildOrderMessage(
        partsHolder: PartsHolder,
        hasBlockingError: Boolean
    ): String {
        val errors = partsHolder.getParts()

        return when {
            errors.isEmpty() -> getString(R.string.warranty_claim_is_missing_info_title_generic)
            errors.size == 1 -> errors.first().description
            hasBlockingError -> buildErrorSummary(partsHolder)
            else -> errors.take(2).map { it.description }.reduce { message, item -> "$message\n\n$item" }
        }
    }

    /**
     * Shows only the items not tied to a part (isPart false); part items are shown under their
     * rows by the per-row observers. The container is cleared first, so a new result replaces the
     * old rows instead of stacking on them.
     */
    private fun renderErrors(
        partsHolder: PartsHolder,
        layoutInflater: LayoutInflater,
        currentActivity: FragmentActivity
    ) {
        val containerView = getBinding().warrantyClaimsPartsErrorsContainer
        containerView.removeAllViews()

        val errorsToDisplay = partsHolder.getParts().filter { !it.isPart() }
        for (errorItem in errorsToDisplay) {
            // createErrorRow reads the row through errorRowBinding, so the field is set just
            // before the call and cleared just after.
            this.errorRowBinding = WarrantyPartsPageErrorRowBinding.inflate(layoutInflater, null, false)
            val rowView = createErrorRow(errorItem, currentActivity)
            containerView.addView(rowView)
            this.errorRowBinding = null
        }
    }

    /**
     * Only called when at least one blocking item exists, so first() has an element. With two or
     * more blocking items the first two are joined, e.g. [E1, W1, E2] gives "E1\n\nE2". With one
     * blocking item the holder still has at least two items, since single-item lists are handled
     * earlier, so a non-blocking item exists to follow it: [W1, E1] gives "E1\n\nW1".
     */
    private fun buildErrorSummary(partsHolder: PartsHolder): String {
        val errors = partsHolder.getParts().filter { it.isError() }

        return if (errors.size > 1) {
            errors.take(2).map { it.description }.reduce { message, item -> "$message\n\n$item" }
        } else {
            val first = errors.first().description
            // The single blocking error is followed by the first non-blocking one.
            val secondMessage = partsHolder.getParts().firstOrNull { !it.isError() }?.description ?: ""
            "$first\n\n$secondMessage"
        }
    }

    private fun onOrderStatusChanged(currentActivity: FragmentActivity, orderViewModel: Boolean) {
        if (!orderViewModel) {
            this.showServerErrorDialog(currentActivity)
        }
    }

    /**
     * Branch order matters. The view model flag is checked first, so a successful add with it set
     * shows the three-choice dialog. A successful add without it goes straight to
     * openWarrantyFlow, and any failure shows the generic error.
     */
    private fun onCheckoutStatusChanged(currentActivity: FragmentActivity, itemAdded: AddToCartResult) {
        when {
            getViewModel().fromRheemWarranty && itemAdded.isAddToCartSuccessful -> showAlternateDialog(currentActivity)
            itemAdded.isAddToCartSuccessful -> openWarrantyFlow(currentActivity)
            else -> showServerErrorDialog(currentActivity)
        }
    }

    private fun onWarningChanged(currentActivity: FragmentActivity, canNavigate: Boolean) {
        if (!canNavigate) {
            this.showServerErrorDialog(currentActivity)
        }
    }

    /**
     * Builds the success page shown inside a dialog. The header joins company name and number with
     * ", ", and the claim number comes from the first submitted item, or is empty when none were
     * submitted. Items are grouped by isRequiredCustomerReturn with one info block per group, and
     * groupBy keeps first-appearance order: [A true, B false, C true] yields a return block
     * listing A and C, then a no-return block listing B.
     */
    private fun showClaimConfirmation(
        layoutInflater: LayoutInflater,
        currentActivity: FragmentActivity,
        warrantyClaim: WarrantyClaim
    ) {
        // A fresh page is inflated for each confirmation, replacing any earlier binding held in
        // the field.
        this.claimConfirmationPageBinding = ClaimConformationPageBinding.inflate(layoutInflater, null, false)
        val claimConfirmationView: ScrollView = this.getClaimConfirmationPageBinding().root

        getClaimConfirmationPageBinding().claimConformationHeader.text = String.format(
            "%s, %s",
            warrantyClaim.companyName,
            warrantyClaim.companyNumber
        )

        getClaimConfirmationPageBinding().claimConformationClaimNumber.text = if (warrantyClaim.rheemSubmittedItems.isNotEmpty()) {
            warrantyClaim.rheemSubmittedItems.first().vendorClaimNumber
        } else {
            ""
        }

        getClaimConfirmationPageBinding().claimConformationMessage.text = warrantyClaim.unitSerialNumber
        getClaimConfirmationPageBinding().claimConformationPartsSummary.text =
            getViewModel().joinRheemItemSerials(warrantyClaim.rheemSubmittedItems)

        val confirmationContainer = getClaimConfirmationPageBinding().claimConformationCustomerReturnContainer
        confirmationContainer.removeAllViews()

        val groupedParts = warrantyClaim.rheemSubmittedItems.groupBy { it.isRequiredCustomerReturn }

        groupedParts.forEach { (isCustomerReturn, parts) ->
            this.claimConfirmationInfoItemBinding = ClaimConformationInfoItemBinding.inflate(layoutInflater, null, false)
            val infoView = getClaimConfirmationInfoItemBinding().root

            // The else branch covers any key other than true or false and uses the unknown-return
            // texts.
            when (isCustomerReturn) {
                true -> {
                    getClaimConfirmationInfoItemBinding().claimConformationInfoItemTitle.text =
                        getString(R.string.warranty_customer_return_title)
                    getClaimConfirmationInfoItemBinding().claimConformationInfoItemParts.text =
                        getViewModel().joinRheemItemNames(parts)
                    getClaimConfirmationInfoItemBinding().claimConformationInfoItemMessage.text =
                        getString(R.string.warranty_customer_return_message)
                }

                false -> {
                    getClaimConfirmationInfoItemBinding().claimConformationInfoItemTitle.text =
                        getString(R.string.warranty_no_customer_return_title)
                    getClaimConfirmationInfoItemBinding().claimConformationInfoItemParts.text =
                        getViewModel().joinRheemItemNames(parts)
                    getClaimConfirmationInfoItemBinding().claimConformationInfoItemMessage.text =
                        getString(R.string.warranty_no_customer_return_message)
                }

                else -> {
                    getClaimConfirmationInfoItemBinding().claimConformationInfoItemTitle.text =
                        getString(R.string.warranty_unknown_return_title)
                    getClaimConfirmationInfoItemBinding().claimConformationInfoItemParts.text =
                        getViewModel().joinRheemItemNames(parts)
                    getClaimConfirmationInfoItemBinding().claimConformationInfoItemMessage.text =
                        getString(R.string.warranty_unknown_return_message)
                }
            }

            confirmationContainer.addView(infoView)
            this.claimConfirmationInfoItemBinding = null
        }

        getClaimConfirmationPageBinding().claimConformationButton.setOnClickListener { view: View ->
            this.onClaimClicked(currentActivity, view)
        }

        // lifecycleOwner lets the library dismiss the dialog when the view lifecycle ends.
        // Dismissal by any route opens the warranty landing, and the page button opens it too.
        val dialog = MaterialDialog(currentActivity)
        dialog.lifecycleOwner(viewLifecycleOwner)
        dialog.customView(view = claimConfirmationView, scrollable = true)
        dialog.show()
        dialog.onDismiss {
            this.openWarrantyLanding(currentActivity)
        }
    }

    private fun onClaimClicked(currentActivity: FragmentActivity, view: View) {
        openWarrantyLanding(currentActivity)
    }

    /**
     * For each failed part, builds one container: a header, one radio row per available
     * replacement part, then the input row. addFailedPartRow runs last because it also adds the
     * finished container to the screen list. The add-to-cart button is rebound here to the
     * new-order verification action.
     */
    private fun renderFailedParts(
        layoutInflater: LayoutInflater,
        currentActivity: FragmentActivity,
        failedParts: List<WarrantyFailedPart>
    ) {
        val containerView = getBinding().warrantyClaimsPartsFailedPartsContainer
        containerView.removeAllViews()
        failedParts.forEach { failedPart ->
            this.partContainerRowBinding = WarrantyPartsPagePartContainerRowBinding.inflate(layoutInflater, null, false)
            val failedPartContainer = this.getPartContainerRowBinding().root
            // Empties the freshly inflated container so it holds only the rows added below.
            failedPartContainer.removeAllViews()
            this.addFailedPartHeader(
                layoutInflater = layoutInflater,
                failedPart = failedPart,
                failedPartContainer = failedPartContainer
            )
            val partsWithSamePOs = failedPart.availableReplacementParts


            partsWithSamePOs.forEach { replacementPart ->
                this.addReplacementPartRow(
                    layoutInflater = layoutInflater,
                    failedPart = failedPart,
                    replacementPart = replacementPart,
                    currentActivity = currentActivity,
                    failedPartContainer = failedPartContainer
                )

            }

            this.addFailedPartRow(
                layoutInflater = layoutInflater,
                failedPart = failedPart,
                currentActivity = currentActivity,
                failedPartContainer = failedPartContainer,
                containerView = containerView
            )



            // The container view stays reachable through listeners that captured it, such as the
            // header's remove link.
            this.partContainerRowBinding = null
        }
        getBinding().warrantyClaimsPartsAddToCartButton.setOnClickListener { view: View ->
            this.onCartClicked(view)
        }

    }

    private fun onCartClicked(view: View) {
        getViewModel().submitNewOrderVerification()
    }

    private fun addFailedPartHeader(
        layoutInflater: LayoutInflater,
        failedPart: WarrantyFailedPart,
        failedPartContainer: LinearLayout
    ) {
        // The multiple-bill header gets a remove link that drops the whole failed part; the single
        // header has none.
        when (getViewModel().multipleBillOfMaterials) {
            true -> run {
                this.headerRowMultipleBinding = WarrantyPartsPageHeaderRowMultipleBinding.inflate(layoutInflater, null, false)
                val multipleHeaderView = this.getHeaderRowMultipleBinding().root
                this.bindHeaderMultiple(failedPart)
                multipleHeaderView.findViewById<TextView>(R.id.warranty_claims_parts_remove).setOnClickListener {
                    this.onFailedPartRemoved(failedPart, failedPartContainer, it)
                }
                failedPartContainer.addView(multipleHeaderView)
                this.headerRowMultipleBinding = null
            }

            false -> {
                this.headerRowSingleBinding = WarrantyPartsPageHeaderRowSingleBinding.inflate(layoutInflater, null, false)
                val singleHeaderView = this.createSingleHeader(failedPart)
                failedPartContainer.addView(singleHeaderView)
                this.headerRowSingleBinding = null
            }
        }
    }

    private fun bindHeaderMultiple(failedPart: WarrantyFailedPart) {
        getHeaderRowMultipleBinding().warrantyClaimsPartsFailedPart.text = failedPart.componentItemNumber
        getHeaderRowMultipleBinding().warrantyClaimsPartsGroup.text = failedPart.sanitizedTaxonomy
    }

    private fun createSingleHeader(failedPart: WarrantyFailedPart): ConstraintLayout {
        val singleHeaderView = getHeaderRowSingleBinding().root
        getHeaderRowSingleBinding().warrantyClaimsPartsFailedPart.text = failedPart.componentItemNumber
        getHeaderRowSingleBinding().warrantyClaimsPartsGroup.text = failedPart.sanitizedTaxonomy
        return singleHeaderView
    }

    /**
     * Deselects every replacement option of the failed part in the view model and hides its
     * container, which stays in the list. The button stays enabled only while some replacement
     * option remains selected.
     */
    private fun onFailedPartRemoved(
        failedPart: WarrantyFailedPart,
        failedPartContainer: LinearLayout,
        view: View?
    ) {
        getViewModel().unselectAllReplacementParts(failedPart)
        failedPartContainer.visibility = View.GONE
        getBinding().warrantyClaimsPartsAddToCartButton.isEnabled = getViewModel().hasAnySelectedReplacementFlag()
    }

    /**
     * bindFailedPartFields and bindPartInputs both read partInputRowBinding, so they run before
     * the field is nulled. The finished container is added to the screen list last.
     */
    private fun addFailedPartRow(
        layoutInflater: LayoutInflater,
        failedPart: WarrantyFailedPart,
        currentActivity: FragmentActivity,
        failedPartContainer: LinearLayout,
        containerView: LinearLayout
    ) {
        this.partInputRowBinding = WarrantyPartsPagePartInputRowBinding.inflate(layoutInflater, null, false)
        val partInputRowView = this.getPartInputRowBinding().root
        this.bindFailedPartFields(failedPart, currentActivity)
        this.bindPartInputs(failedPart)

        failedPartContainer.addView(partInputRowView)
        containerView.addView(failedPartContainer)
        this.partInputRowBinding = null
    }

    /**
     * The radio and detail binders read replacementPartRowBinding, so both run before it is
     * nulled. The error area is passed to its observer as a view, so it keeps working after the
     * binding is gone.
     */
    private fun addReplacementPartRow(
        layoutInflater: LayoutInflater,
        failedPart: WarrantyFailedPart,
        replacementPart: WarrantyReplacementPart,
        currentActivity: FragmentActivity,
        failedPartContainer: LinearLayout
    ) {
        this.replacementPartRowBinding = WarrantyPartsPageReplacementPartRowBinding.inflate(layoutInflater, null, false)
        val replacementPartRowView = this.getReplacementPartRowBinding().root
        val errorsContainer = getReplacementPartRowBinding().warrantyPartsPageReplacementPartErrorsContainer

        this.observeReplacementErrors(
            currentActivity = currentActivity,
            layoutInflater = layoutInflater,
            replacementPart = replacementPart,
            errorsContainer = errorsContainer
        )
        this.bindReplacementRadio(failedPart, replacementPart)
        this.bindReplacementPartDetails(replacementPart, currentActivity, failedPart)
        failedPartContainer.addView(replacementPartRowView)
        this.replacementPartRowBinding = null
    }

    /**
     * Adds one observer per row. LiveData hands its latest value to a newly active observer, so a
     * row built after a verification result already exists shows that result's errors at once.
     */
    private fun observeReplacementErrors(
        currentActivity: FragmentActivity,
        layoutInflater: LayoutInflater,
        replacementPart: WarrantyReplacementPart,
        errorsContainer: LinearLayout
    ) {
        getViewModel().newOrderResultLiveData.observe(viewLifecycleOwner) {
            this.renderReplacementErrors(
                errorContainer = errorsContainer,
                replacementPart = replacementPart,
                layoutInflater = layoutInflater,
                currentActivity = currentActivity,
                orderVerification = it
            )
        }
    }

    /**
     * The price uses the default locale with two decimals, e.g. 12.5 shows "$12.50", and a zero or
     * negative netPrice hides it. The divider is hidden for the last option of the failed part.
     * The check uses equals, so an earlier option equal to the last one also loses its divider.
     */
    private fun bindReplacementPartDetails(
        replacementPart: WarrantyReplacementPart,
        currentActivity: FragmentActivity,
        failedPart: WarrantyFailedPart
    ) {
        getReplacementPartRowBinding().warrantyPartsPageReplacementPartNumber.text = replacementPart.pmfItem
        getReplacementPartRowBinding().warrantyPartsPageReplacementPartDescription.text = replacementPart.description

        val inventoryTextView = getReplacementPartRowBinding().warrantyPartsPageReplacementPartInventory
        setAvailabilityText(currentActivity, replacementPart, inventoryTextView)

        val priceTextView = getReplacementPartRowBinding().warrantyPartsPageReplacementPartPrice
        priceTextView.text = String.format(Locale.getDefault(), "\$%.2f", replacementPart.netPrice)
        priceTextView.visibility = if (replacementPart.netPrice > 0f) View.VISIBLE else View.GONE

        val dividerView = getReplacementPartRowBinding().warrantyPartsPageReplacementPartDivider
        if (replacementPart == failedPart.availableReplacementParts.last()) {
            dividerView.visibility = View.GONE
        }
    }

    /**
     * Sales-order counterpart of addReplacementPartRow: one radio row per failed part under a
     * replacement part, each with its own error area. The binders read failedPartRowBinding before
     * it is nulled.
     */
    private fun addFailedPartRowView(
        layoutInflater: LayoutInflater,
        replacementPart: ReplacementPart,
        failedPart: FailedPart,
        currentActivity: FragmentActivity,
        failedPartContainer: LinearLayout
    ) {
        this.failedPartRowBinding = WarrantyPartsPageFailedPartRowBinding.inflate(layoutInflater, null, false)
        val failedPartRowView = this.getFailedPartRowBinding().root
        val errorsContainer = getFailedPartRowBinding().warrantyPartsPageFailedPartErrorsContainer

        this.observeErrors(
            currentActivity = currentActivity,
            layoutInflater = layoutInflater,
            failedPart = failedPart,
            errorsContainer = errorsContainer
        )
        this.bindFailedPartRow(
            replacementPart = replacementPart,
            failedPart = failedPart
        )
        this.bindFailedPartNumber(
            replacementPart = replacementPart,
            failedPart = failedPart
        )
        failedPartContainer.addView(failedPartRowView)
        this.failedPartRowBinding = null
    }

    /**
     * Each failed-part row adds two observers, one for validation results and one for prepare
     * results. Both redraw the same error area, so the row shows errors from whichever emitted
     * last.
     */
    private fun observeErrors(
        currentActivity: FragmentActivity,
        layoutInflater: LayoutInflater,
        failedPart: FailedPart,
        errorsContainer: LinearLayout
    ) {
        getViewModel().validateResultLiveData.observe(viewLifecycleOwner) {
            this.renderFailedPartErrors(
                errorContainer = errorsContainer,
                failedPart = failedPart,
                layoutInflater = layoutInflater,
                currentActivity = currentActivity,
                orderVerification = it
            )
        }
        getViewModel().prepareResultLiveData.observe(viewLifecycleOwner) {
            this.renderClaimErrors(
                errorContainer = errorsContainer,
                failedPart = failedPart,
                layoutInflater = layoutInflater,
                currentActivity = currentActivity,
                warrantyClaim = it
            )
        }
    }

    /**
     * Radios for the failed parts of one replacement part share replacementPartKey, so they form
     * one group. A radio starts checked when the replacement part has a single failed part or the
     * failed part is already selected. This happens before observeCheckedChanges subscribes, and
     * its skip(1) drops that starting state, so setupLaborIfSelected covers preselected parts.
     */
    private fun bindFailedPartRow(replacementPart: ReplacementPart, failedPart: FailedPart) {
        val failedPartRadioButton = getFailedPartRowBinding().warrantyPartsPageFailedPartRadioButton
        this.registerRadioButton(
            button = failedPartRadioButton,
            key = this.replacementPartKey(replacementPart)
        )

        if (
            replacementPart.failParts.size == 1 || failedPart.isSelected
        ) {
            failedPartRadioButton.isChecked = true
        }

        getFailedPartRowBinding().warrantyPartsPageFailedPartContainerRow.setOnClickListener { view: View ->
            this.onFailedPartContainerClicked(
                failedPartRadioButton,
                replacementPart,
                view
            )
        }
        failedPartRadioButton.setOnClickListener { view: View ->
            this.onFailedPartRadioClicked(
                failedPartRadioButton,
                replacementPart,
                view
            )
        }
        // The entry is read back by bindReplacementPartRows once the shared input row, with its
        // labor field, exists.
        this.selectionRows?.add(
            ReplacementPartSelection(
                replacementPart,
                failedPart,
                failedPartRadioButton
            )
        )
    }

    /**
     * The divider is hidden for the last failed part of the replacement part, compared by equals.
     */
    private fun bindFailedPartNumber(replacementPart: ReplacementPart, failedPart: FailedPart) {
        getFailedPartRowBinding().warrantyPartsPageFailedPartNumber.text = failedPart.componentItemNumber

        val dividerView = getFailedPartRowBinding().warrantyPartsPageFailedPartDivider
        if (failedPart == replacementPart.failParts.last()) {
            dividerView.visibility = View.GONE
        }
    }

    /**
     * A row tap flips the radio and clears the rest of the group, but only while another radio in
     * the group is checked. Example: with group [A checked, B unchecked], tapping B's row checks B
     * and unchecks A, while tapping A's row does nothing because no other radio is checked.
     */
    private fun onFailedPartContainerClicked(
        failedPartRadioButton: AppCompatRadioButton,
        replacementPart: ReplacementPart,
        view: View
    ) {
        if (canToggleReplacementPart(
                button = failedPartRadioButton,
                replacementPart = replacementPart
            )
        ) {
            failedPartRadioButton.isChecked = !failedPartRadioButton.isChecked
            this.uncheckOthers(
                button = failedPartRadioButton,
                key = replacementPartKey(replacementPart)
            )
        }
    }

    /**
     * Reasons come from the failed part's own QA codes, or from the view model's generic list when
     * it has none. The spinner puts a placeholder at position 0, so position p selects
     * reasons[p-1]. With [X, Y], position 2 marks Y selected and X not, and position 0 clears
     * both.
     */
    private fun bindFailedPartFields(failedPart: WarrantyFailedPart, currentActivity: FragmentActivity) {
        val reasonSpinnerView = getPartInputRowBinding().warrantyPartsPageReasonForFailureSpinner
        val reasons = if (failedPart.qaCodes.isNotEmpty()) {
            failedPart.qaCodes
        } else getViewModel().billOfMaterials.genericQaCodes
        val reasonLabels = buildReasonLabels(reasons)

        reasonSpinnerView.adapter = StringSpinnerAdapter(
            currentActivity,
            reasonLabels
        )
        reasonSpinnerView.onItemSelectedListener = object : AdapterView.OnItemSelectedListener {
            override fun onItemSelected(parent: AdapterView<*>?, view: View?, position: Int, id: Long) {
                // The first spinner item is the placeholder label.
                reasons.forEachIndexed { index, reason -> reason.isSelected = index == position - 1 }
            }

            override fun onNothingSelected(parent: AdapterView<*>?) {
            }
        }

        val datePickerButtonView = getPartInputRowBinding().warrantyPartsPageFailedDate
        val captureCalendar = Calendar.getInstance(Locale.getDefault())

        // Written at once, so the part has today's failure date even if the picker is never
        // opened.
        failedPart.failedDate = AppUtils.formatServerDate(currentActivity, captureCalendar)
        datePickerButtonView.text = AppUtils.formatDisplayDate(captureCalendar)
        datePickerButtonView.setOnClickListener { view: View ->
            this.showFailedDatePicker(
                captureCalendar = captureCalendar,
                currentActivity = currentActivity,
                datePickerButtonView = datePickerButtonView,
                failedPart = failedPart,
                view = view
            )
        }
        // Restores the spinner from failedPart.qaCodes, adding 1 for the placeholder. With no
        // selected code the index is -1 and the spinner stays on the placeholder.
        val selectedReasonIndex = failedPart.qaCodes.indexOfFirst { it.isSelected }

        if (selectedReasonIndex != -1) {
            reasonSpinnerView.setSelection(selectedReasonIndex + 1)
        }
    }

    /**
     * The view model judges the picked date against captureCalendar, the moment the row was built.
     * An accepted date updates both the button text and the part's server-format date; a rejected
     * one shows the info dialog and leaves both unchanged.
     */
    private fun showFailedDatePicker(
        captureCalendar: Calendar,
        currentActivity: FragmentActivity,
        datePickerButtonView: TextView,
        failedPart: WarrantyFailedPart,
        view: View
    ) {
        createDatePickerDialog(
            captureCalendar,
            currentActivity
        ) { selectedDate ->
            val daysBetween = AppUtils.getDaysBetween(selectedDate, captureCalendar)

            if (getViewModel().isWithinWarrantyWindow(daysBetween, selectedDate, captureCalendar)) {
                datePickerButtonView.text = AppUtils.formatDisplayDate(selectedDate)
                failedPart.failedDate = AppUtils.formatServerDate(currentActivity, selectedDate)
            } else {
                this.showInfoDialog(currentActivity)
            }
        }.show()
    }

    /**
     * The platform has already checked this radio by the time the click listener runs, so the
     * handler only clears the group. With group [A checked, B unchecked], tapping B leaves B
     * checked and unchecks A; tapping the already checked A does nothing, because no other radio
     * is checked.
     */
    private fun onFailedPartRadioClicked(
        failedPartRadioButton: AppCompatRadioButton,
        replacementPart: ReplacementPart,
        view: View?
    ) {
        if (this.canToggleReplacementPart(
                button = failedPartRadioButton,
                replacementPart = replacementPart
            )
        ) {
            this.uncheckOthers(
                button = failedPartRadioButton,
                key = this.replacementPartKey(replacementPart)
            )
        }
    }

    /**
     * Both operands need another checked radio under the same key, so the result equals
     * isOtherRadioChecked whatever this radio's own state is.
     */
    private fun canToggleReplacementPart(
        button: AppCompatRadioButton,
        replacementPart: ReplacementPart
    ): Boolean {
        return (!button.isChecked && isOtherRadioChecked(
            button = button,
            key = replacementPartKey(replacementPart)
        )) || (button.isChecked && isOtherRadioChecked(
            button = button,
            key = replacementPartKey(replacementPart)
        ))
    }

    /**
     * Same rule for replacement-option groups keyed by failedPartKey.
     */
    private fun canToggleFailedPart(
        button: AppCompatRadioButton,
        failedPart: WarrantyFailedPart
    ): Boolean {
        return (!button.isChecked && isOtherRadioChecked(
            button = button,
            key = failedPartKey(failedPart)
        )) || (button.isChecked && isOtherRadioChecked(
            button = button,
            key = failedPartKey(failedPart)
        ))
    }

    /**
     * The PO field shows only when the view model allows it, and the serial field only when the
     * part requires one. textChangeEvents emits the current text on subscribe, so poNumber and
     * serialNumber are set from the input's initial text at once and then on every edit. Labor is
     * offered only while now is before purchaseDate plus daysAfterInstallForLabor days. Installed
     * 30 days ago with 90 days allowed, the field is shown; with 0 days it is not.
     */
    private fun bindPartInputs(failedPart: WarrantyFailedPart) {
        val poInputView = getPartInputRowBinding().warrantyPartsPagePoNumberInputText
        val serialInputView = getPartInputRowBinding().warrantyPartsPageSerialNumberInputText

        poInputView.editText.imeOptions = EditorInfo.IME_ACTION_DONE
        poInputView.visibility = if (getViewModel().poNumberAllowed) View.VISIBLE else View.GONE
        serialInputView.editText.imeOptions = EditorInfo.IME_ACTION_DONE
        serialInputView.visibility = if (failedPart.isSerialRequired) View.VISIBLE else View.GONE

        RxTextView.textChangeEvents(poInputView.editText)
            .map { extractFailedPoNumber(it) }
            .subscribe { updateFailedPoNumber(failedPart, it) }
            .addTo(this.disposables)

        RxTextView.textChangeEvents(serialInputView.editText)
            .map { extractFailedSerialNumber(it) }
            .subscribe { updateFailedSerialNumber(failedPart, it) }
            .addTo(this.disposables)

        val context = this.context
        if (context != null) {
            val laborDeadline = AppUtils.getCalendarFromDate(context, purchaseDate)
            // Calendar.add carries the day count across month and year boundaries.
            laborDeadline.add(Calendar.DAY_OF_YEAR, failedPart.daysAfterInstallForLabor)

            // Labor can only be entered while the labor period after purchase is still open.
            if (Calendar.getInstance().time.before(laborDeadline.time)) {
                val laborEditText = getPartInputRowBinding().warrantyPartsPageLabor.editText
                laborEditText.inputType = InputType.TYPE_CLASS_NUMBER
                getPartInputRowBinding().warrantyPartsPageLabor.visibility = View.VISIBLE

                RxTextView.textChangeEvents(getPartInputRowBinding().warrantyPartsPageLabor.editText)
                    .map { extractLaborText(it) }
                    .subscribe { updateFailedLabor(failedPart, laborEditText, it) }
                    .addTo(this.disposables)
            }
        }
    }

    private fun renderClaimErrors(
        errorContainer: LinearLayout,
        failedPart: FailedPart,
        layoutInflater: LayoutInflater,
        currentActivity: FragmentActivity,
        warrantyClaim: WarrantyClaim
    ) {
        errorContainer.removeAllViews()
        // Claim part errors are only shown when the claim reports missing info. Otherwise the row's
        // errors are just cleared.
        if (warrantyClaim.isMissingInfo) {
            val errorsToAttach = warrantyClaim.getParts().filter { it.isPart() }
            for (errorItem in errorsToAttach) {
                // Ownership is decided by the view model's matchesFailedPart, so one item shows
                // under every row it matches.
                if (getViewModel().matchesFailedPart(failedPart, errorItem)) {
                    this.errorRowBinding = WarrantyPartsPageErrorRowBinding.inflate(layoutInflater, null, false)
                    errorContainer.addView(createErrorRow(errorItem, currentActivity))
                    this.errorRowBinding = null
                }
            }
        }
    }

    /**
     * The list must be non-empty, since first() supplies the sales order number. Each replacement
     * part gets a container with its header, a radio row per failed part, then one shared input
     * row. The add-to-cart button is relabelled and rebound to credit memo validation, replacing
     * whatever renderFailedParts set.
     */
    private fun renderReplacementParts(
        currentActivity: FragmentActivity,
        layoutInflater: LayoutInflater,
        replacementParts: List<ReplacementPart>
    ) {
        getBinding().warrantyClaimsPartsReplacementPartsLabel.visibility = View.VISIBLE
        getBinding().warrantyClaimsPartsSalesOrderNumber.visibility = View.VISIBLE

        getBinding().warrantyClaimsPartsSalesOrderNumber.text = replacementParts.first().salesOrderNumber

        val containerView = getBinding().warrantyClaimsPartsFailedPartsContainer
        containerView.removeAllViews()
        replacementParts.forEach { replacementPart ->
            this.partContainerRowBinding = WarrantyPartsPagePartContainerRowBinding.inflate(layoutInflater, null, false)
            val failedPartContainer = this.getPartContainerRowBinding().root
            failedPartContainer.removeAllViews()
            this.addReplacementHeader(
                layoutInflater = layoutInflater,
                replacementPart = replacementPart,
                failedPartContainer = failedPartContainer
            )
            this.selectionRows = mutableListOf()
            // Only the first failed part receives the replacement part's labor; an empty failParts
            // list makes this a no-op.
            val primaryFailedPart = replacementPart.failParts.firstOrNull()

            primaryFailedPart?.labor = replacementPart.labor

            replacementPart.failParts.forEach { failedPart ->
                this.addFailedPartRowView(
                    layoutInflater = layoutInflater,
                    replacementPart = replacementPart,
                    failedPart = failedPart,
                    currentActivity = currentActivity,
                    failedPartContainer = failedPartContainer
                )
            }
            // Runs after the failed-part rows because it wires the entries those rows put into
            // selectionRows.
            this.bindReplacementPartRows(
                layoutInflater = layoutInflater,
                replacementPart = replacementPart,
                currentActivity = currentActivity,
                failedPartContainer = failedPartContainer,
                containerView = containerView
            )
        }
        getBinding().warrantyClaimsPartsAddToCartButton.text = currentActivity.getString(R.string.warranty_add_to_cart)
        getBinding().warrantyClaimsPartsAddToCartButton.setOnClickListener { view: View ->
            this.onSubmitClicked(view)
        }

    }

    private fun addReplacementHeader(
        layoutInflater: LayoutInflater,
        replacementPart: ReplacementPart,
        failedPartContainer: LinearLayout
    ) {
        // The header is chosen by multipleSalesOrderItems; only the multiple variant has the
        // remove link.
        when (getViewModel().multipleSalesOrderItems) {
            true -> run {
                this.headerRowMultipleBinding = WarrantyPartsPageHeaderRowMultipleBinding.inflate(layoutInflater, null, false)
                val multipleHeaderView = this.getHeaderRowMultipleBinding().root
                this.bindReplacementHeaderMultiple(replacementPart)
                multipleHeaderView.findViewById<TextView>(R.id.warranty_claims_parts_remove).setOnClickListener {
                    this.onReplacementPartRemoved(replacementPart, failedPartContainer, it)
                }
                failedPartContainer.addView(multipleHeaderView)
                this.headerRowMultipleBinding = null
            }

            false -> {
                this.headerRowSingleBinding = WarrantyPartsPageHeaderRowSingleBinding.inflate(layoutInflater, null, false)
                val singleHeaderView = this.createReplacementHeaderSingle(replacementPart)
                failedPartContainer.addView(singleHeaderView)
                this.headerRowSingleBinding = null
            }
        }
    }

    /**
     * Deselects every failed part of the replacement part in the view model and hides its
     * container. The button stays enabled only while some failed part elsewhere is still selected.
     */
    private fun onReplacementPartRemoved(
        replacementPart: ReplacementPart,
        failedPartContainer: LinearLayout,
        view: View?
    ) {
        getViewModel().unselectAllFailedParts(replacementPart)
        failedPartContainer.visibility = View.GONE
        getBinding().warrantyClaimsPartsAddToCartButton.isEnabled = getViewModel().hasFailedPartsSelected()
    }

    /**
     * All failed parts of one replacement part share this input row, so each selection entry is
     * wired to the same labor field. The loop runs before partInputRowBinding is nulled because it
     * reads the labor input through it.
     */
    private fun bindReplacementPartRows(
        layoutInflater: LayoutInflater,
        replacementPart: ReplacementPart,
        currentActivity: FragmentActivity,
        failedPartContainer: LinearLayout,
        containerView: LinearLayout
    ) {
        this.partInputRowBinding = WarrantyPartsPagePartInputRowBinding.inflate(layoutInflater, null, false)
        val partInputRowView = this.getPartInputRowBinding().root

        this.bindReplacementFields(replacementPart, currentActivity)
        this.bindReplacementInputs(replacementPart)

        failedPartContainer.addView(partInputRowView)
        containerView.addView(failedPartContainer)

        this.selectionRows?.forEach { rowSelection ->

            this.observeCheckedChanges(
                button = rowSelection.radioButton,
                replacementPart = rowSelection.salesOrderReplacementPart,
                failedPart = rowSelection.salesOrderFailedPart,
                laborInput = getPartInputRowBinding().warrantyPartsPageLabor
            )
            this.setupLaborIfSelected(
                replacementPart = rowSelection.salesOrderReplacementPart,
                failedPart = rowSelection.salesOrderFailedPart,
                laborInput = getPartInputRowBinding().warrantyPartsPageLabor
            )
        }

        this.partInputRowBinding = null
    }

    /**
     * The spinner lists the QA codes of the failed part that is selected at build time, if it has
     * any, else the replacement part's generic codes. For failParts [F1, F2 selected with codes a,
     * b] the labels are [placeholder, a, b]. The list is fixed once built, so picking another
     * failed part later does not change it. Spinner positions map to codes as in
     * bindFailedPartFields.
     */
    private fun bindReplacementFields(
        replacementPart: ReplacementPart,
        currentActivity: FragmentActivity
    ) {

        val reasonSpinnerView = getPartInputRowBinding().warrantyPartsPageReasonForFailureSpinner
        val availableReasons = replacementPart.failParts.find { it.isSelected }?.qaCodeList?.takeIf { it.isNotEmpty() }
            ?: replacementPart.genericQaCode
        val reasonLabels = buildReasonLabels(availableReasons)

        reasonSpinnerView.adapter = StringSpinnerAdapter(
            currentActivity,
            reasonLabels
        )
        reasonSpinnerView.onItemSelectedListener = object : AdapterView.OnItemSelectedListener {
            override fun onItemSelected(parent: AdapterView<*>?, view: View?, position: Int, id: Long) {
                // The first spinner item is the placeholder label.
                availableReasons.forEachIndexed { index, reason -> reason.isSelected = index == position - 1 }
            }

            override fun onNothingSelected(parent: AdapterView<*>?) {
            }
        }
        val datePickerButtonView = getPartInputRowBinding().warrantyPartsPageFailedDate
        val captureCalendar = Calendar.getInstance(Locale.getDefault())

        if (replacementPart.failedDate.isNullOrEmpty()) {
            AppUtils.formatServerDate(currentActivity, captureCalendar)
        }
        // The button shows the replacement part's stored failedDate, formatted through the given
        // pattern.
        datePickerButtonView.text = AppUtils.formatDate(
            context, replacementPart.failedDate, "MM/dd/yyyy HH:mm:ss"
        )
        datePickerButtonView.setOnClickListener { view: View ->
            this.showReplacementDatePicker(
                captureCalendar = captureCalendar,
                currentActivity = currentActivity,
                datePickerButtonView = datePickerButtonView,
                replacementPart = replacementPart,
                view = view
            )
        }
        // Restores the selected code, adding 1 for the placeholder; -1 leaves the placeholder.
        val selectedReasonIndex = availableReasons.indexOfFirst { it.isSelected }
        if (selectedReasonIndex != -1) {
            reasonSpinnerView.setSelection(selectedReasonIndex + 1)
        }
    }

    /**
     * Same check as showFailedDatePicker, but an accepted date is stored on
     * replacementPart.failedDate.
     */
    private fun showReplacementDatePicker(
        captureCalendar: Calendar,
        currentActivity: FragmentActivity,
        datePickerButtonView: TextView,
        replacementPart: ReplacementPart,
        view: View
    ) {
        createDatePickerDialog(
            captureCalendar,
            currentActivity
        ) { selectedDate ->
            val daysBetween = AppUtils.getDaysBetween(selectedDate, captureCalendar)

            if (getViewModel().isWithinWarrantyWindow(daysBetween, selectedDate, captureCalendar)) {
                datePickerButtonView.text = AppUtils.formatDisplayDate(selectedDate)
                replacementPart.failedDate = AppUtils.formatServerDate(currentActivity, selectedDate)
            } else {
                showInfoDialog(currentActivity)
            }
        }.show()
    }

    /**
     * The serial and PO fields are prefilled from the model before subscribing, so the first
     * emission writes the same values back unchanged. The PO hint and its label both use the PO
     * hint string.
     */
    private fun bindReplacementInputs(replacementPart: ReplacementPart) {
        val poInputView = getPartInputRowBinding().warrantyPartsPagePoNumberInputText
        poInputView.editText.imeOptions = 6
        poInputView.visibility = if (getViewModel().poNumberAllowed) View.VISIBLE else View.GONE

        val serialInputView = getPartInputRowBinding().warrantyPartsPageSerialNumberInputText
        serialInputView.visibility = if (replacementPart.isSerialRequired) {
            View.VISIBLE
        } else View.GONE

        serialInputView.editText.imeOptions = EditorInfo.IME_ACTION_DONE
        serialInputView.editText.setText(replacementPart.brokenPartSerialNumber)

        poInputView.editText.hint = resources.getString(R.string.warranty_po_number_hint)
        poInputView.label.text = resources.getString(R.string.warranty_po_number_hint)

        poInputView.editText.setText(replacementPart.poNumber)

        RxTextView.textChangeEvents(poInputView.editText)
            .map(this::extractReplacementPoNumber)
            .subscribe { purchaseOrderNumber ->
                this.updateReplacementPoNumber(
                    replacementPart = replacementPart,
                    purchaseOrderNumber = purchaseOrderNumber
                )
            }
            .addTo(this.disposables)


        RxTextView.textChangeEvents(serialInputView.editText).map { extractReplacementSerialNumber(it) }.subscribe {
            updateReplacementSerial(
                replacementPart = replacementPart,
                serialNumber = it
            )
        }.addTo(this.disposables)
    }

    private fun onSubmitClicked(view: View) {
        getViewModel().submitCreditMemoValidate()

    }

    /**
     * Options for the same failed part share failedPartKey, so only one can stay checked, and the
     * radio starts checked when it is the only option or is already selected. checkedChanges emits
     * the current state on subscribe, so isSelected is synced and the add-to-cart button
     * re-evaluated as soon as the row is bound. This repeats on every later change, including
     * unchecks done by uncheckOthers.
     */
    private fun bindReplacementRadio(
        failedPart: WarrantyFailedPart,
        replacementPart: WarrantyReplacementPart
    ) {
        val radioButton = getReplacementPartRowBinding().warrantyPartsPageReplacementPartRadioButton
        this.registerRadioButton(
            button = radioButton,
            key = this.failedPartKey(failedPart)
        )

        radioButton.isChecked = failedPart.availableReplacementParts.size == 1 || replacementPart.isSelected
        getReplacementPartRowBinding().warrantyPartsPageReplacementPartContainer.setOnClickListener { view: View ->
            this.onFailedPartRowClicked(radioButton, failedPart, view)
        }
        radioButton.setOnClickListener { view: View ->
            this.onFailedPartRadioTapped(radioButton, failedPart, view)
        }

        val disposable = RxCompoundButton.checkedChanges(radioButton).subscribe { isActive ->
            replacementPart.isSelected = isActive
            getBinding().warrantyClaimsPartsAddToCartButton.isEnabled =
                getViewModel().hasAnySelectedReplacementFlag()
        }

        disposable.addTo(this.disposables)
    }

    /**
     * Replacement-option counterpart of onFailedPartContainerClicked: a row tap flips the radio
     * only while another option of the same failed part is checked.
     */
    private fun onFailedPartRowClicked(
        radioButton: AppCompatRadioButton,
        failedPart: WarrantyFailedPart,
        view: View?
    ) {
        if (canToggleFailedPart(radioButton, failedPart)) {
            radioButton.isChecked = !radioButton.isChecked
            this.uncheckOthers(
                button = radioButton,
                key = failedPartKey(failedPart)
            )
        }
    }

    /**
     * Replacement-option counterpart of onFailedPartRadioClicked: the platform has already checked
     * the radio, so only the group is cleared.
     */
    private fun onFailedPartRadioTapped(
        radioButton: AppCompatRadioButton,
        failedPart: WarrantyFailedPart,
        it: View?
    ) {
        if (canToggleFailedPart(radioButton, failedPart)) {
            this.uncheckOthers(
                button = radioButton,
                key = this.failedPartKey(failedPart)
            )
        }
    }

    private fun bindReplacementHeaderMultiple(replacementPart: ReplacementPart) {
        getHeaderRowMultipleBinding().warrantyClaimsPartsFailedPartsLabel.text = getString(R.string.warranty_replacement_part_label)
        getHeaderRowMultipleBinding().warrantyClaimsPartsFailedPart.text = replacementPart.replacementPartNumber
        getHeaderRowMultipleBinding().warrantyClaimsPartsGroup.text = replacementPart.salesOrderNumber
    }

    /**
     * The group label and value are hidden when the sales order number is empty, instead of
     * showing an empty group.
     */
    private fun createReplacementHeaderSingle(replacementPart: ReplacementPart): ConstraintLayout {
        val singleHeaderView = getHeaderRowSingleBinding().root
        getHeaderRowSingleBinding().warrantyClaimsPartsFailedPartsLabel.text = getString(R.string.warranty_replacement_part_label)
        getHeaderRowSingleBinding().warrantyClaimsPartsFailedPart.text = replacementPart.replacementPartNumber

        val groupLabelView = getHeaderRowSingleBinding().warrantyClaimsPartsGroupLabel
        val groupView = getHeaderRowSingleBinding().warrantyClaimsPartsGroup
        val hasPartGroup = replacementPart.salesOrderNumber.isNotEmpty()

        if (hasPartGroup) {
            groupLabelView.text = getString(R.string.warranty_part_group_label)
            groupView.text = replacementPart.salesOrderNumber
        } else {
            groupLabelView.visibility = View.GONE
            groupView.visibility = View.GONE
        }
        return singleHeaderView
    }

    /**
     * skip(1) drops the state RxBinding emits on subscribe. Only later changes, from the user or
     * from uncheckOthers, update the failed part.
     */
    private fun observeCheckedChanges(
        button: AppCompatRadioButton,
        replacementPart: ReplacementPart,
        failedPart: FailedPart,
        laborInput: InputText
    ) {
        RxCompoundButton.checkedChanges(button).skip(1).subscribe { isChecked ->
            this.onPartSelectionChanged(
                isChecked = isChecked,
                failedPart = failedPart,
                replacementPart = replacementPart,
                laborInput = laborInput
            )
        }.addTo(this.disposables)
    }

    /**
     * The part's isSelected is set before updateLaborState re-evaluates the add-to-cart button
     * from the view model.
     */
    private fun onPartSelectionChanged(
        isChecked: Boolean,
        failedPart: FailedPart,
        replacementPart: ReplacementPart,
        laborInput: InputText
    ) {
        failedPart.isSelected = isChecked
        this.updateLaborState(
            failedPart = failedPart,
            replacementPart = replacementPart,
            laborInput = laborInput,
            isChecked = isChecked
        )
    }

    /**
     * Covers a part already selected when its row is built, since observeCheckedChanges ignores
     * that starting state.
     */
    private fun setupLaborIfSelected(
        replacementPart: ReplacementPart,
        failedPart: FailedPart,
        laborInput: InputText
    ) {
        if (failedPart.isSelected) {
            this.updateLaborState(
                failedPart = failedPart,
                replacementPart = replacementPart,
                laborInput = laborInput,
                isChecked = true
            )
        }
    }

    /**
     * Each call with the period open replaces the labor field's text subscription, so labor is
     * written only into the last checked part. Unchecking hides nothing; only a checked part
     * with zero labor days hides the field.
     */
    private fun setupLabor(
        replacementPart: ReplacementPart,
        failedPart: FailedPart,
        laborInput: InputText,
        isChecked: Boolean
    ) {
        if (context != null) {
            val laborDeadline = AppUtils.getCalendarFromDate(
                context, purchaseDate
            )
            laborDeadline.add(Calendar.DAY_OF_YEAR, failedPart.daysAfterInstallForLabor)

            val currentDate = Calendar.getInstance()
            val laborEditText = laborInput.editText

            // Labor can only be entered while the labor period after purchase is still open.
            if (isChecked && currentDate.time.before(laborDeadline.time)) {
                laborEditText.inputType = InputType.TYPE_CLASS_NUMBER
                laborEditText.imeOptions = EditorInfo.IME_ACTION_DONE
                laborInput.visibility = View.VISIBLE
                // CompositeDisposable.remove disposes what it removes, so the earlier subscription
                // stops writing labor into its part before the new one starts.
                this.laborDisposables.remove(laborEditText)?.let { this.disposables.remove(it) }
                this.laborDisposables[laborEditText] = RxTextView.textChangeEvents(
                    laborInput.editText
                )
                    .map { textChangeEvent -> this.extractText(textChangeEvent) }
                    .subscribe { text ->
                        this.onLaborEntered(
                            failedPart = failedPart,
                            replacementPart = replacementPart,
                            laborEditText = laborEditText,
                            text = text
                        )
                    }
                    .addTo(this.disposables)
            } else if (isChecked && failedPart.daysAfterInstallForLabor == 0) {
                laborInput.visibility = View.GONE
                // Clearing the text fires any active labor subscription with an empty string,
                // which onLaborEntered ignores, so the 0 stored next is not overwritten.
                laborEditText.setText("")
                assignLaborValues(
                    failedPart = failedPart,
                    labor = 0,
                    replacementPart = replacementPart
                )
            }
        }
    }

    /**
     * Recomputes the add-to-cart state after every labor change, so it follows the failed part's
     * new selection.
     */
    private fun updateLaborState(
        failedPart: FailedPart,
        replacementPart: ReplacementPart,
        laborInput: InputText,
        isChecked: Boolean
    ) {
        this.setupLabor(
            replacementPart = replacementPart,
            failedPart = failedPart,
            laborInput = laborInput,
            isChecked = isChecked
        )

        getBinding().warrantyClaimsPartsAddToCartButton.isEnabled =
            getViewModel().hasFailedPartsSelected()
    }

    /**
     * Labor is mirrored on both parts, and the replacement part also takes the failed part's max
     * labor and labor day count. The last failed part to be given labor therefore decides those
     * values.
     */
    private fun assignLaborValues(
        failedPart: FailedPart,
        labor: Int,
        replacementPart: ReplacementPart
    ) {
        failedPart.labor = labor
        replacementPart.labor = labor
        replacementPart.maxLabor = failedPart.maxLabor
        replacementPart.daysAfterInstallForLabor = failedPart.daysAfterInstallForLabor
    }

    /**
     * Setting isChecked to false fires those radios' checked-change subscriptions, so their model
     * flags and labor state follow.
     */
    private fun uncheckOthers(button: AppCompatRadioButton, key: String) {
        this.radioButtonsByKey[key]?.forEach {
            if (it != button && it.isChecked) {
                it.isChecked = false
            }
        }
    }

    /**
     * An unknown key gives false.
     */
    private fun isOtherRadioChecked(button: AppCompatRadioButton, key: String): Boolean {
        return this.radioButtonsByKey[key]?.any { it != button && it.isChecked } ?: false
    }

    /**
     * Appends without a duplicate check and never removes entries.
     */
    private fun registerRadioButton(button: AppCompatRadioButton, key: String) {
        val radioGroup = this.radioButtonsByKey[key]

        if (radioGroup == null) {
            this.radioButtonsByKey[key] = mutableListOf(button)
        } else {
            radioGroup.add(button)
        }
    }

    /**
     * Codes with descriptions a and b give [placeholder, a, b]; an empty list gives just the
     * placeholder.
     */
    private fun buildReasonLabels(reasons: List<QaCode>): List<String> {
        return mutableListOf(getString(R.string.warranty_select_reason_for_failure)).apply {
            for (qaCode in reasons) add(qaCode.description)
        }.toList()
    }

    /**
     * These getters throw NullPointerException when their field is null: outside the build window
     * of their row, or for getBinding and getClaimConfirmationPageBinding, outside the view's
     * lifetime.
     */
    private fun getHeaderRowSingleBinding(): WarrantyPartsPageHeaderRowSingleBinding {
        return this.headerRowSingleBinding!!
    }

    private fun getHeaderRowMultipleBinding(): WarrantyPartsPageHeaderRowMultipleBinding {
        return this.headerRowMultipleBinding!!
    }

    private fun getErrorRowBinding(): WarrantyPartsPageErrorRowBinding {
        return this.errorRowBinding!!
    }

    private fun getPartInputRowBinding(): WarrantyPartsPagePartInputRowBinding {
        return this.partInputRowBinding!!
    }

    private fun getFailedPartRowBinding(): WarrantyPartsPageFailedPartRowBinding = this.failedPartRowBinding!!

    private fun getPartContainerRowBinding(): WarrantyPartsPagePartContainerRowBinding {
        return this.partContainerRowBinding!!
    }

    private fun getReplacementPartRowBinding(): WarrantyPartsPageReplacementPartRowBinding {
        return this.replacementPartRowBinding!!
    }

    private fun getClaimConfirmationInfoItemBinding(): ClaimConformationInfoItemBinding {
        return this.claimConfirmationInfoItemBinding!!
    }

    private fun getClaimConfirmationPageBinding(): ClaimConformationPageBinding {
        return this.claimConfirmationPageBinding!!
    }

    private fun getBinding(): FragmentWarrantyPartsBinding {
        return this.binding!!
    }

    private fun getViewModel(): SalesOrderWarrantyViewModel {
        return this.warrantyViewModel
    }

    /**
     * Joins replacement part number and sales order number with an underscore, e.g. "100" and "7"
     * give "100_7". The radios of all failed parts under that pair share the key.
     */
    private fun replacementPartKey(replacementPart: ReplacementPart): String {
        return "${replacementPart.replacementPartNumber}_${replacementPart.salesOrderNumber}"
    }

    /**
     * Joins component item number and matching product id the same way; all replacement options of
     * that failed part share the key.
     */
    private fun failedPartKey(failedPart: WarrantyFailedPart): String {
        return "${failedPart.componentItemNumber}_${failedPart.matchingProductPimId}"
    }

    /**
     * These update helpers write the raw text, empty or not, straight into the model object the
     * row was built from.
     */
    private fun updateReplacementSerial(replacementPart: ReplacementPart, serialNumber: String) {
        replacementPart.brokenPartSerialNumber = serialNumber
    }

    private fun updateFailedSerialNumber(failedPart: WarrantyFailedPart, serialNumber: String) {
        failedPart.serialNumber = serialNumber
    }

    private fun updateReplacementPoNumber(replacementPart: ReplacementPart, purchaseOrderNumber: String) {
        replacementPart.poNumber = purchaseOrderNumber
    }

    private fun updateFailedPoNumber(failedPart: WarrantyFailedPart, purchaseOrderNumber: String) {
        failedPart.poNumber = purchaseOrderNumber
    }

    /**
     * Non-empty text becomes labor when it is at most maxLabor. Text that is not an integer, or
     * too large for Int, maps to Int.MAX_VALUE and so fails unless maxLabor is Int.MAX_VALUE. With
     * maxLabor 8, "5" stores 5, while "12" shows the error dialog and clears the field. Empty text
     * is ignored, so clearing the field keeps the last stored labor.
     */
    private fun updateFailedLabor(
        failedPart: WarrantyFailedPart,
        laborEditText: EditText,
        text: String?
    ) {
        if (!text.isNullOrEmpty()) {
            val labor = text.toIntOrNull() ?: Int.MAX_VALUE

            if (labor <= failedPart.maxLabor) {
                failedPart.labor = labor
            } else {
                val errorMsg = this.resources.getString(R.string.warranty_select_parts_labor_validation)
                this.showErrorDialog(errorMsg)
                laborEditText.setText("")
            }
        }
    }

    /**
     * Same check as updateFailedLabor, but a valid value goes through assignLaborValues so the
     * replacement part is updated too.
     */
    private fun onLaborEntered(
        failedPart: FailedPart,
        replacementPart: ReplacementPart,
        laborEditText: EditText,
        text: String?
    ) {
        if (!text.isNullOrEmpty()) {
            val labor = text.toIntOrNull() ?: Int.MAX_VALUE

            if (labor <= failedPart.maxLabor) {
                this.assignLaborValues(
                    failedPart = failedPart,
                    labor = labor,
                    replacementPart = replacementPart
                )
            } else {
                val errorMsg = this.resources.getString(R.string.warranty_select_parts_labor_validation)
                this.showErrorDialog(errorMsg)
                laborEditText.setText("")
            }
        }
    }

    /**
     * Per-row counterpart of renderErrors for replacement options. The area is cleared on every
     * new-order verification result, then, when info is missing, refilled with part items the view
     * model matches to this option.
     */
    private fun renderReplacementErrors(
        errorContainer: LinearLayout,
        replacementPart: WarrantyReplacementPart,
        layoutInflater: LayoutInflater,
        currentActivity: FragmentActivity,
        orderVerification: OrderVerification
    ) {
        errorContainer.removeAllViews()
        if (orderVerification.isMissingInfo) {
            val errorsToAttach = orderVerification.getParts().filter { it.isPart() }
            for (errorItem in errorsToAttach) {
                if (getViewModel().matchesReplacementPart(replacementPart, errorItem)) {
                    this.errorRowBinding = WarrantyPartsPageErrorRowBinding.inflate(layoutInflater, null, false)
                    errorContainer.addView(createErrorRow(errorItem, currentActivity))
                    this.errorRowBinding = null
                }
            }
        }
    }

    /**
     * Same for failed-part rows on validation results, matched with matchesFailedPart.
     */
    private fun renderFailedPartErrors(
        errorContainer: LinearLayout,
        failedPart: FailedPart,
        layoutInflater: LayoutInflater,
        currentActivity: FragmentActivity,
        orderVerification: OrderVerification
    ) {
        errorContainer.removeAllViews()
        if (orderVerification.isMissingInfo) {
            val errorsToAttach = orderVerification.getParts().filter { it.isPart() }
            for (errorItem in errorsToAttach) {
                if (getViewModel().matchesFailedPart(failedPart, errorItem)) {
                    this.errorRowBinding = WarrantyPartsPageErrorRowBinding.inflate(layoutInflater, null, false)
                    errorContainer.addView(createErrorRow(errorItem, currentActivity))
                    this.errorRowBinding = null
                }
            }
        }
    }

    /**
     * Fills the row currently held in errorRowBinding, so callers inflate it just before. The
     * close button hides only the inner container, leaving the row in its parent. Blocking items
     * get the blocking colours on background, text and close icon; others keep the layout's
     * colours.
     */
    private fun createErrorRow(
        errorInfo: WarrantyErrorItem,
        currentActivity: FragmentActivity
    ): ConstraintLayout {
        val rowView = this.getErrorRowBinding().root
        val container = this.getErrorRowBinding().warrantyClaimsPartsFailedPartsErrorContainer
        val errorTextView = this.getErrorRowBinding().warrantyClaimsPartsFailedPartsErrorMessage
        val closeButton = this.getErrorRowBinding().warrantyClaimsPartsFailedPartsErrorCancelButtom

        closeButton.setOnClickListener { view: View ->
            this.hideContainer(
                container = container,
                view = view
            )
        }

        container.visibility = View.VISIBLE
        errorTextView.text = errorInfo.description

        if (errorInfo.isError()) {
            container.setBackgroundColor(
                ContextCompat.getColor(
                    currentActivity,
                    R.color.warranty_blocking_error_background
                )
            )
            errorTextView.setTextColor(
                ContextCompat.getColor(
                    currentActivity,
                    R.color.warranty_blocking_error_text
                )
            )
            ImageViewCompat.setImageTintList(
                closeButton,
                ColorStateList.valueOf(
                    ContextCompat.getColor(
                        currentActivity,
                        R.color.warranty_blocking_error_icon
                    )
                )
            )
        }
        return rowView
    }

    private fun hideContainer(container: ConstraintLayout, view: View) {
        container.visibility = View.GONE
    }

    /**
     * The extract helpers below all return the event's text as a String.
     */
    private fun extractText(textChangeEvent: TextViewTextChangeEvent): String {
        return textChangeEvent.text().toString()
    }

    private fun extractReplacementSerialNumber(textChangeEvent: TextViewTextChangeEvent): String {
        return textChangeEvent.text().toString()
    }

    private fun extractFailedSerialNumber(textChangeEvent: TextViewTextChangeEvent): String {
        return textChangeEvent.text().toString()
    }

    private fun extractLaborText(textChangeEvent: TextViewTextChangeEvent): String {
        return textChangeEvent.text().toString()
    }

    private fun extractReplacementPoNumber(textChangeEvent: TextViewTextChangeEvent): String {
        return textChangeEvent.text().toString()
    }

    private fun extractFailedPoNumber(textChangeEvent: TextViewTextChangeEvent): String {
        return textChangeEvent.text().toString()
    }

    /**
     * Shown when the view model rejects a picked failure date.
     */
    private fun showInfoDialog(currentActivity: FragmentActivity) {
        val dialog = MaterialDialog(currentActivity)
            .title(res = R.string.warranty_failed_date_invalid)
            .positiveButton()
            .cornerRadius(res = R.dimen.dialog_corner_radius)
        dialog.lifecycleOwner(viewLifecycleOwner)
        dialog.show()
    }

    /**
     * The message is the title, and titleResId labels the single button, which only dismisses.
     */
    private fun showDialogWithMessage(
        currentActivity: FragmentActivity,
        message: String,
        @StringRes titleResId: Int
    ) {
        val dialog = MaterialDialog(currentActivity)
            .title(text = message)
            .positiveButton(res = titleResId) { it.dismiss() }
            .cornerRadius(res = R.dimen.dialog_corner_radius)
        dialog.lifecycleOwner(viewLifecycleOwner)
        dialog.show()
    }

    /**
     * Three buttons: the neutral edit button and the negative one labelled by titleResId only
     * dismiss, while the positive one runs the callback.
     */
    private fun showDialogWithConfirmAction(
        currentActivity: FragmentActivity,
        message: String,
        @StringRes titleResId: Int,
        @StringRes positiveButtonResId: Int,
        callback: () -> Unit
    ) {
        val dialog = MaterialDialog(currentActivity)
            .title(text = message)
            .neutralButton(res = R.string.warranty_dialog_edit) { it.dismiss() }
            .positiveButton(res = positiveButtonResId) {
                callback()
            }
            .negativeButton(res = titleResId) { it.dismiss() }
            .cornerRadius(res = R.dimen.dialog_corner_radius)
        dialog.lifecycleOwner(viewLifecycleOwner)
        dialog.show()
    }

    /**
     * subText is the dialog title; titleText labels the button that runs onSubmitClicked and
     * headerText the one that only dismisses.
     */
    private fun showDialogWithTwoActions(
        currentActivity: FragmentActivity,
        @StringRes subText: Int,
        @StringRes headerText: Int,
        @StringRes titleText: Int,
        onSubmitClicked: () -> Unit,

    ) {

        val dialog = MaterialDialog(currentActivity)
            .title(res = subText)
            .positiveButton(res = titleText) {
                onSubmitClicked()
            }
            .negativeButton(res = headerText) { it.dismiss() }
            .cornerRadius(res = R.dimen.dialog_corner_radius)
        dialog.lifecycleOwner(viewLifecycleOwner)
        dialog.show()
    }


    /**
     * Uses the fragment's own context and shows nothing when the fragment is detached.
     */
    private fun showErrorDialog(message: String) {
        val context = this.context

        if (context != null) {
            val dialog = MaterialDialog(context)
                .title(text = message)
                .positiveButton { it.dismiss() }
                .cornerRadius(res = R.dimen.dialog_corner_radius)
            dialog.lifecycleOwner(viewLifecycleOwner)
            dialog.show()
        }
    }

    private fun showServerErrorDialog(currentActivity: FragmentActivity) {
        val dialog = MaterialDialog(currentActivity)
            .title(res = R.string.warranty_generic_error)
            .positiveButton { it.dismiss() }
            .cornerRadius(res = R.dimen.dialog_corner_radius)
        dialog.lifecycleOwner(viewLifecycleOwner)
        dialog.show()
    }

    /**
     * Any dismissal navigates home, except dismissals that follow the continue or home button.
     */
    private fun showAlternateDialog(currentActivity: FragmentActivity) {

        var navigated = false
        val dialog = MaterialDialog(currentActivity)
            .title(res = R.string.warranty_added_to_cart_title)
            .neutralButton(res = R.string.warranty_added_to_cart_dismiss) { it.dismiss() }
            .positiveButton(res = R.string.warranty_added_to_cart_continue) {
                navigated = true
                openWarrantyFlow(currentActivity)
            }
            .negativeButton(res = R.string.warranty_added_to_cart_home) {
                navigated = true
                navigateHome(currentActivity)
            }
            .cornerRadius(res = R.dimen.dialog_corner_radius)
            .onDismiss {
                if (!navigated) navigateHome(currentActivity)
            }

        // Looks up the library's button views by id to shrink the positive and neutral labels;
        // safe calls skip any view not found.
        dialog.view.buttonsLayout?.findViewById<Button>(R.id.md_button_positive)?.textSize = 13f
        dialog.view.buttonsLayout?.findViewById<Button>(R.id.md_button_neutral)?.textSize = 13f

        dialog.lifecycleOwner(viewLifecycleOwner)
        dialog.show()

    }

    /**
     * Stores a true flag in the view model before opening the view model's deep link.
     */
    private fun openWarrantyFlow(currentActivity: FragmentActivity) {
        getViewModel().saveIsFromRheemWarranty(true)
        DeepLinkHandler.open(
            currentActivity,
            getViewModel().deepLink
        )
    }

    /**
     * The landing type travels in a nested bundle under "bundleKey", so the receiver reads that
     * bundle first and then "landingTypeKey".
     */
    private fun openWarrantyLanding(currentActivity: FragmentActivity) {
        val intent = KoinJavaComponent.get<AppNavigator>(AppNavigator::class.java).getLandingIntent(currentActivity)
        val bundle = Bundle()
        bundle.putSerializable("landingTypeKey", LandingType.WARRANTY)
        intent.putExtra("bundleKey", bundle)
        startActivity(intent)
    }

    /**
     * FLAG_ACTIVITY_CLEAR_TOP reuses an existing home activity in the task and finishes the
     * activities above it.
     */
    private fun navigateHome(currentActivity: FragmentActivity) {
        KoinJavaComponent.get<AppNavigator>(AppNavigator::class.java).getHomeIntent(currentActivity).apply {
            flags = Intent.FLAG_ACTIVITY_CLEAR_TOP
        }.let(::startActivity)
    }



    companion object {
        /**
         * Gives an empty argument bundle; all input comes from the shared view model.
         */
        fun createInstance(): WarrantyPartsFragment {
            val fragment = WarrantyPartsFragment()
            val bundle = Bundle()
            fragment.arguments = bundle
            return fragment
        }
    }
}
