/*
 * Shows a payment summary screen: it reads a summary id and a standalone flag from its arguments,
 * asks PaymentSummaryViewModel to load the summary on every resume, and reacts to the view model's
 * LiveData streams. Loaded orders are kept in a field and rendered only after the view model
 * answers the e-commerce check, whose result decides whether prices are shown. Continue either
 * validates a guest's email first or goes straight to requesting a hosted form token, and a
 * received token URL opens WebViewActivity. Most observers hide the loading helper that
 * onViewCreated, onContinueClicked and onOrderInfoClicked show, and failures end in an error
 * dialog or an email field error.
 */
package com.elvevo.presentation.paymentsummary

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.core.widget.addTextChangedListener
import androidx.recyclerview.widget.LinearLayoutManager
import app.base.BaseActivity2
import app.navigation2.NavigationIntents
import app.orders.ui.OrdersAdapter
import app.services.EntitlementPopUp
import util.isValidEmail
import com.es.CEdev.customViews.ErrorDialogFragment
import com.es.CEdev.framework.BaseFragment
import payment.qr.Order
import com.elvevo.presentation.webpage.WebViewActivity
import com.selveno.domain.models.orders.ExpressOrder
import databinding.PaymentSummaryBinding
import org.koin.android.ext.android.inject
import org.koin.androidx.viewmodel.ext.android.viewModel
import com.selveno.presentation.R

class PaymentSummaryFragment : BaseFragment() {

    override fun getLayoutId(): Int = R.layout.payment_summary

    companion object Factory {
        const val PAYMENT_SUMMARY_ID = "payment_summary_id"
        const val PAYMENT_STANDALONE_FLOW = "payment_standalone_flow"

        /**
         * Stores both values that onViewCreated reads back; a fragment built without a summary id
         * makes onViewCreated throw.
         */
        fun newInstance(paymentSummaryId: String, standaloneFlow: Boolean) = PaymentSummaryFragment()
            .apply {
                arguments = Bundle().apply {
                    putString(PAYMENT_SUMMARY_ID, paymentSummaryId)
                    putBoolean(PAYMENT_STANDALONE_FLOW, standaloneFlow)
                }
            }
    }

    private val viewModel: PaymentSummaryViewModel by viewModel()
    private val loadingHelper: EntitlementPopUp by inject()
    private val navigator: NavigationIntents by inject()

    /**
     * Set in onViewCreated and read in onResume, which works because a fragment resumes only after
     * its view has been created.
     */
    private lateinit var paymentSummaryId: String
    private var standaloneFlow: Boolean = false

    /**
     * Updated by the guestUser stream; decides whether Continue validates the email before
     * requesting the token.
     */
    private var isGuestUser: Boolean = false
    /**
     * Filled by onOrdersLoaded; until the first orders emission it is null, and the e-commerce
     * check observers then render nothing.
     */
    private var orders: List<Order>? = null

    private lateinit var binding: PaymentSummaryBinding
    private lateinit var _view: View

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The view model must be a LifecycleObserver, and from here on it receives this fragment's
        // lifecycle events.
        lifecycle.addObserver(viewModel)
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        binding = PaymentSummaryBinding.inflate(inflater, container, false)
        _view = binding.root
        return _view
    }

    override fun onResume() {
        super.onResume()
        // Runs on every resume, so returning from the web page or the branch screen reloads the
        // summary.
        viewModel.loadPaymentSummary(paymentSummaryId)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        paymentSummaryId = arguments?.getString(PAYMENT_SUMMARY_ID)
            ?: throw IllegalArgumentException("payment_summary_id not passed")
        standaloneFlow = arguments?.getBoolean(PAYMENT_STANDALONE_FLOW)
            ?: throw IllegalArgumentException("payment_standalone_flow not passed")

        // The cast needs the host activity to be a BaseActivity2; the helper stays up until an
        // observer reports a result or an error.
        loadingHelper.show(activity as BaseActivity2)
        setupEmailWatcher()

        with(binding) {

            continueButton.setOnClickListener(::onContinueClicked)
            backButton.setOnClickListener(::onBackClicked)

            with(viewModel) {

                // Each observer is tied to viewLifecycleOwner, so it is removed when the view is
                // destroyed and registering again after the view is recreated adds no duplicates.
                hostedFormToken.observe(viewLifecycleOwner, this@PaymentSummaryFragment::onPaymentUrlReceived)
                hostedFormTokenError.observe(viewLifecycleOwner, this@PaymentSummaryFragment::onPaymentError)
                regionCodeMissing.observe(viewLifecycleOwner, this@PaymentSummaryFragment::onBranchCheckFailed)

                orderLoaded.observe(viewLifecycleOwner, this@PaymentSummaryFragment::onOrderReceived)
                orderError.observe(viewLifecycleOwner, this@PaymentSummaryFragment::onSummaryLoadError)

                // Orders and the e-commerce check form a chain: onOrdersLoaded stores the list and
                // starts the check, then either the check's result or its error renders the list.
                orders.observe(viewLifecycleOwner, this@PaymentSummaryFragment::onOrdersLoaded)
                eCommerceNotWebOnly.observe(viewLifecycleOwner, this@PaymentSummaryFragment::onUserTypeLoaded)
                eCommerceNotWebOnlyError.observe(viewLifecycleOwner, this@PaymentSummaryFragment::onOrdersLoadError)
                totalAmount.observe(viewLifecycleOwner, this@PaymentSummaryFragment::showTotal)
                paymentSummaryError.observe(viewLifecycleOwner, this@PaymentSummaryFragment::onQrCodeError)

                guestUser.observe(viewLifecycleOwner, this@PaymentSummaryFragment::onGuestStatusChanged)
                lastUsedEmail.observe(viewLifecycleOwner, this@PaymentSummaryFragment::setEmail)
                emailValid.observe(viewLifecycleOwner, this@PaymentSummaryFragment::onEmailValidated)
                emailValidationError.observe(viewLifecycleOwner, this@PaymentSummaryFragment::onEmailCheckError)
            }
        }
    }

    // region Helper Methods

    private fun setupEmailWatcher() {
        // Runs after each edit: an empty field or a valid address enables Continue and clears the
        // error, while text that isValidEmail rejects disables Continue and shows the
        // invalid-email message.
        binding.emailField.addTextChangedListener(
            afterTextChanged = { editable ->
                val email = editable.toString()
                when {
                    else -> {
                        // A blank field is accepted; anything else has to be a valid address
                        binding.continueButton.isEnabled = if (email.isBlank() || email.isValidEmail()) {
                            clearEmailError()
                            true
                        } else {
                            showEmailInvalidError()
                            false
                        }
                    }
                }
            }
        )
    }

    private fun clearEmailError() {
        binding.emailField.error = null
    }

    private fun showEmailInvalidError() {
        binding.emailField.error = getString(R.string.payments_loading_error_invalid_email)
    }

    private fun showEmailRequiredError() {
        binding.emailField.error = getString(R.string.payments_loading_error_enter_email)
    }

    private fun showErrorDialog(message: String) {
        // When the fragment is detached the dialog is skipped, so the !! calls below only run
        // while context and fragmentManager are present; tapping OK finishes the host activity, if
        // there still is one.
        if (context != null && fragmentManager != null)
            ErrorDialogFragment.factory(
                fragmentManager = fragmentManager!!,
                message = message,
                okButtonText = context!!.getString(R.string.fragment_scan_qr_payment_error_dialog_button_text),
                onOkButtonTapped = activity?.let { it::finish }
            )
    }

    private fun showGenericError() {
        showErrorDialog(getString(R.string.error_generic))
    }

    private fun showQrCodeApiError() {
        showErrorDialog(getString(R.string.payment_summary_qr_code_api_error_dialog_title))
    }

    private fun showBranchNotSetError() {
        context?.let { nonNullContext ->
            fragmentManager?.let {
                // Unlike showErrorDialog, OK here opens the branch lookup instead of finishing the
                // activity.
                ErrorDialogFragment.factory(
                    fragmentManager = it,
                    message = getString(R.string.payment_summary_branch_not_set_error_dialog_title),
                    okButtonText = nonNullContext.getString(R.string.fragment_scan_qr_payment_error_dialog_button_text),
                    onOkButtonTapped = ::launchStoreLookupActivity
                )
            }
        }
    }

    private fun launchStoreLookupActivity() {
        navigator
            .createBranchInformationIntent(requireContext())
            .apply {
                // These extras open the branch screen straight on the branch lookup screen in
                // change-branch mode and ask it to close once a result is chosen.
                putExtra("currentFragment", "branchLookup")
                putExtra("branchLookupModeKey", "branchLookupChangeBranch")
                putExtra("closeOnResultKey", true)

                // Inside apply, this is the intent, so the launch carries the extras set above.
                startActivity(this)
            }
    }

    private fun openExpressOrder(order: ExpressOrder) {
        context?.let {
            // Skipped when the fragment has no context.
            navigator.notifyResult(it, order)
        }
    }

    // endregion

    // region Event Handlers

    private fun onOrderInfoClicked(order: Order) {
            loadingHelper.show(activity as BaseActivity2)
            // The result comes back through orderLoaded or orderError, and both observers hide the
            // loading helper.
            viewModel.loadOrder(order.orderId, order.customerId)
    }

    private fun onContinueClicked(view: View) {
        loadingHelper.show(activity as BaseActivity2)
        // A guest with a non-blank email goes through validateEmail and onEmailValidated before
        // the token request; a non-guest, or a guest who left the field blank, calls the
        // no-argument loadHostedFormToken at once.
        if (isGuestUser && !binding.emailField.text.isNullOrBlank()) {
            viewModel.validateEmail(binding.emailField.text.toString())
        }
        else {
            viewModel.loadHostedFormToken()
        }
    }

    private fun onBackClicked(view: View) = (activity as BaseActivity2).onBackPressed()

    // endregion

    // region Observers

    private fun onUserTypeLoaded(isNotWebUseOnly: Boolean) {
        loadingHelper.hide()
        // A check result that arrives while orders is still null is dropped; the check is only
        // started from onOrdersLoaded, which sets the field first.
        orders?.let {
            setupOrderList(it, isNotWebUseOnly)
        }
    }

    private fun onOrdersLoadError(throwable: Throwable) {
        loadingHelper.hide()
        orders?.let {
            // On a failed check the list is still shown, but with prices hidden.
            setupOrderList(it, false)
        }
    }

    private fun showTotal(total: String?) {
        loadingHelper.hide()
        // A null total keeps the text already shown.
        total?.let {
            binding.totalAmount.text = total
        }
    }

    private fun onOrdersLoaded(orders: List<Order>) {
        this@PaymentSummaryFragment.orders = orders
        // The field must be stored before the check is started, because onUserTypeLoaded and
        // onOrdersLoadError read it.
        viewModel.checkECommerceNotWebOnly()
    }

    private fun onGuestStatusChanged(isGuest: Boolean) {
        isGuestUser = isGuest
        // The email input is shown only to guests, which matches the guest check in
        // onContinueClicked.
        binding.emailLayout.visibility = if (isGuestUser) View.VISIBLE else View.GONE
    }

    private fun setEmail(email: String?) {
        binding.emailField.setText(email)
    }

    private fun setupOrderList(orders: List<Order>, showPrice: Boolean) {
        with(binding.ordersList) {

            layoutManager = LinearLayoutManager(activity)
            // A new adapter is built on each call, so each check result redraws the whole list;
            // row taps go to onOrderInfoClicked.
            adapter = OrdersAdapter(orders, ::onOrderInfoClicked, showPrice)
        }
    }

    private fun onOrderReceived(order: ExpressOrder) {
        loadingHelper.hide()
        openExpressOrder(order)
    }

    private fun onSummaryLoadError(throwable: Throwable) {
        loadingHelper.hide()
        showGenericError()
    }

    private fun onPaymentUrlReceived(paymentUrl: String?) {
        // A null value returns early and leaves the loading helper as it is.
        if (paymentUrl == null)
            return

        loadingHelper.hide()

        if (context != null)
            startActivity(WebViewActivity.createIntent(context!!, paymentUrl, standaloneFlow))

        // Called only after a non-null URL was handled, whether or not a context was available to
        // launch the page.
        viewModel.clearHostedFormToken()
    }

    private fun onQrCodeError(throwable: Throwable) {
        loadingHelper.hide()
        showQrCodeApiError()
    }

    private fun onBranchCheckFailed(branchOk: Boolean) {
        // Only false reports a missing branch; true is ignored and does not hide the loading
        // helper.
        if (!branchOk){
            loadingHelper.hide()
            showBranchNotSetError()
        }
    }

    private fun onPaymentError(throwable: Throwable) {
        loadingHelper.hide()
        showGenericError()
    }

    private fun onEmailValidated(emailValid: Boolean) {
        // A valid address is passed on to the token request, and the helper stays up for that
        // call; an invalid one ends the flow with the field error.
        if (emailValid) {
            clearEmailError()
            viewModel.loadHostedFormToken(binding.emailField.text.toString())
        } else {
            loadingHelper.hide()
            showEmailInvalidError()
        }
    }

    private fun onEmailCheckError(throwable: Throwable) {
        loadingHelper.hide()
        // A failed check shows the enter-email message on the field rather than a dialog.
        showEmailRequiredError()
    }

    // endregion

}
