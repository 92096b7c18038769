/*
 * Hosts the payment summary screen for one order. A caller builds the launch intent with
 * createIntent, then onCreate reads the order id and standalone flag from its extras and shows
 * PaymentSummaryFragment in R.id.container. The same two values decide what back does: a
 * standalone flow goes back and calls deleteQrPay for the order, while any other flow starts the
 * QR payments landing in a new task and closes this one. The string event listener callbacks do
 * nothing.
 */
package com.elvevo.presentation.paymentsummary

import android.content.Context
import android.content.Intent
import android.os.Bundle
import androidx.appcompat.widget.Toolbar
import analytics.Analytics
import app.api.StringEventListener
import app.base.BaseActivity2
import com.es.CEdev.framework.BaseFragment
import com.selveno.presentation.R
import app.domain.LandingType
import app.navigation2.ModuleViewProvider
import org.koin.android.ext.android.inject
import org.koin.androidx.viewmodel.ext.android.viewModel

class PaymentSummaryActivity : BaseActivity2(), StringEventListener {

    /**
     * Read from the launch intent in onCreate; false until then, which is also the default in
     * createIntent.
     */
    private var standaloneFlow: Boolean = false
    /**
     * Set in onCreate before showFragment runs; reading it any earlier throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var orderId: String
    private val paymentsService: ModuleViewProvider by inject()
    private val paymentSummaryViewModel: PaymentSummaryViewModel by viewModel()

    private fun createFragment(): BaseFragment {
        return PaymentSummaryFragment.newInstance(orderId, standaloneFlow)
    }

    private fun showFragment() {
        isCommitting = false
        replaceFragment(supportFragmentManager.beginTransaction(), createFragment(), true, TAG, R.id.container)
    }

    override fun getToolbarId(): Int {
        return R.id.toolbar
    }

    override fun onBackPressed() {
        if (standaloneFlow) {
            super.onBackPressed()
            // Called after the default back handling, with the same order id the fragment was
            // given.
            paymentSummaryViewModel.deleteQrPay(orderId)
        } else {
            // Fallback to the QR Payments Landing
            val intent = paymentsService.createFallbackIntent().apply {
                flags = Intent.FLAG_ACTIVITY_NEW_TASK
                // The landing type is nested in a Bundle under bundleKey rather than put as a
                // top-level extra.
                putExtra("bundleKey", Bundle().apply {
                    putSerializable("landingTypeKey", LandingType.QR_PAYMENTS)
                })
            }
            startActivity(intent)
            // Together with FLAG_ACTIVITY_NEW_TASK, this closes this activity and those below it
            // in the task that share its affinity, so back cannot return here.
            finishAffinity()
        }
    }

    override fun onCreate(bundle: Bundle?) {
        super.onCreate(bundle)
        currentActivity = this
        hasNavigationDrawer = false
        toolbar = findViewById<Toolbar>(layoutResId)
        setToolbar(toolbar)
        toolbarTitle = resources.getString(R.string.title)

        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        supportActionBar?.setHomeAsUpIndicator(R.drawable.up_indicator)
        toolbarSubtitle = getString(R.string.subtitle)
        setHomeButtonEnabled(false)

        // Both values must be read before showFragment, because createFragment passes them
        // straight into the fragment.
        this.orderId = intent.extras?.getString(KEY_SUMMARY_ID) ?: throw IllegalArgumentException("payment_summary_id not passed")
        // getBoolean returns false when the key is absent, so this throws only when the intent
        // carries no extras at all.
        this.standaloneFlow = intent.extras?.getBoolean(KEY_SUMMARY_STANDALONE) ?: throw IllegalArgumentException("payment_standalone_flow not passed")

        showFragment()
    }

    override fun onDestroy() {
        super.onDestroy()
        finish()
    }

    override fun onResume() {
        super.onResume()
        Analytics.trackScreen("Pay Details")
    }

    companion object {

        private val TAG = PaymentSummaryActivity::class.java.simpleName
        private const val KEY_SUMMARY_ID = "payment_summary_id"
        private const val KEY_SUMMARY_STANDALONE = "payment_standalone_flow"

        /**
         * Writes both keys that onCreate reads. Leaving out standaloneFlow gives the
         * fallback-to-landing back behaviour.
         */
        fun createIntent(context: Context, orderId: String, standaloneFlow: Boolean = false): Intent {
            return Intent(context, PaymentSummaryActivity::class.java).apply {
                putExtra(KEY_SUMMARY_ID, orderId)
                putExtra(KEY_SUMMARY_STANDALONE, standaloneFlow)
            }
        }
    }

    override fun onFirst(s: String) {

    }

    override fun onSecond(s: String) {

    }

    override fun onFlagChanged(event: Boolean?) {

    }
}
