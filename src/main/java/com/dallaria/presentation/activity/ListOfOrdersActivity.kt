/*
 * Runs the replacement-parts step of a warranty claim. It reads the launch bundle and then takes
 * one of two paths: it either submits the given claim data to ReplacementPartsViewModel straight
 * away, or loads the bill of materials and shows the order search. After that, the view model's
 * observed values drive the screen: they swap fragments in R.id.fragmentContainer, set the toolbar
 * text, open WarrantyClaimActivity once parts are picked, or show an error dialog that closes the
 * screen. onCreate reads the intent before attaching the observers, so isNoPartsAvailable and the
 * loading popup are already set when any observer runs.
 */
package com.dallaria.presentation.activity

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.Menu
import app.base.BaseActivity2
import com.dallaria.presentation.coreFragments.EligiblePartsToReplaceFragment
import com.dallaria.presentation.coreFragments.ListOfOrdersFragment
import com.dallaria.presentation.coreFragments.SearchOrderFragment
import com.selveno.presentation.R
import com.selveno.presentation.R.string as presentationString
import app.services.EntitlementPopUp
import app.warranty2.ReplacementPartsViewModel
import com.afollestad.materialdialogs.MaterialDialog
import com.afollestad.materialdialogs.callbacks.onDismiss
import koin.locator.ServiceLocator
import org.koin.android.ext.android.getKoin
import org.koin.androidx.viewmodel.ext.android.getViewModel

class ListOfOrdersActivity : BaseActivity2() {
    /**
     * Created on first use on the main thread only, so no synchronization is used; the intent
     * handling in onCreate is that first use.
     */
    private val viewModel by lazy(LazyThreadSafetyMode.NONE) {
        getViewModel(clazz = ReplacementPartsViewModel::class)
    }

    private val loadingIndicator by lazy(LazyThreadSafetyMode.NONE) {
        // Popup taken from Koin and shown while a direct claim submission runs. It is hidden here
        // when the sales order picker appears, while failure hides the one ServiceLocator returns.
        getKoin().get(EntitlementPopUp::class, null, null) as EntitlementPopUp
    }

    /**
     * True only after the direct path in the intent handling. It is passed as the Boolean argument
     * of replaceFragment when the no-parts fragment is shown, so that call differs between the
     * direct path and the search path.
     */
    private var isNoPartsAvailable = false

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        currentActivity = this

        initToolbar()
        getIntentForListOfOrdersActivity()

        initListeners()
    }

    /**
     * Left empty; loading on this screen is shown through loadingIndicator instead.
     */
    override fun onLoadingChanged(loading: Boolean?) {
    }

    private fun initListeners() {
        // Every observer below skips null values except failureState, which passes its value
        // straight to failure.
        viewModel.showSalesOrderPicker.observe(this) {
            it?.also {
                showOrdersFragment()
                loadingIndicator.hide(this@ListOfOrdersActivity)
            }
        }

        viewModel.noPartsAvailable.observe(this) {
            it?.also {
                showNoPartsAvailableFragment()
            }
        }

        viewModel.toolBarTitle.observe(this) {
            it?.let {
                showToolBarTitle(it)
            }
        }

        // Opens WarrantyClaimActivity with isFromWarrantyDetails false and isFromClaimDetails
        // true, so a confirmed back press there just finishes that screen.
        viewModel.partsSelected.observe(this) {
            it?.also {
                startActivity(WarrantyClaimActivity.createIntent(this, false, true))
            }
        }

        viewModel.failureState.observe(this) {
            failure(it)
        }
    }

    /**
     * The toolbar's own title is hidden; text is shown through showMessage and the base class's
     * displayMessage instead, next to a home-as-up arrow drawn with the app's indicator.
     */
    override fun initToolbar() {
        toolbar = findViewById(getToolbarId())
        setToolbar(toolbar)
        setTitleVisible(false)
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        supportActionBar?.setHomeAsUpIndicator(R.drawable.homeAsUpIndicator)
    }

    private fun failure(error: Throwable) {
        ServiceLocator.resolve(EntitlementPopUp::class.java).hide(this)
        // Error dialog: the message as title, and both confirming and dismissing close the screen
        MaterialDialog(this)
            .title(text = error.message)
            .positiveButton(presentationString.OK) { finish() }
            .cornerRadius(res = R.dimen.dialogCornerRadius)
            .onDismiss { finish() }.show()
    }

    private fun showToolBarTitle(title: String) {
        showMessage(title)
    }

    private fun showOrdersFragment() {
        val manager = supportFragmentManager
        val transaction = manager.beginTransaction()
        val listOfOrdersFragment = ListOfOrdersFragment.newInstance()
        replaceFragment(
            transaction,
            listOfOrdersFragment,
            false,
            listOfOrdersFragment.fragmentTag,
            R.id.fragmentContainer
        )
    }

    private fun showNoPartsAvailableFragment() {
        val manager = supportFragmentManager
        val transaction = manager.beginTransaction()
        val noPartsAvailableFragment = EligiblePartsToReplaceFragment.newInstance()
        replaceFragment(
            transaction,
            noPartsAvailableFragment,
            isNoPartsAvailable,
            noPartsAvailableFragment.fragmentTag,
            R.id.fragmentContainer
        )
    }

    private fun showSearchOrderFragment() {
        val manager = supportFragmentManager
        val transaction = manager.beginTransaction()

        val searchOrderNumberFragment = SearchOrderFragment.newInstance()
        // Passes true as the Boolean argument and tags the fragment with its logTag, while the
        // other two fragments use fragmentTag.
        replaceFragment(
            transaction,
            searchOrderNumberFragment,
            true,
            searchOrderNumberFragment.logTag,
            R.id.fragmentContainer
        )
    }

    override fun showMessage(message: String) {
        displayMessage(message)
    }

    fun hideMenuItem() {
        menuVisible = false
        menuItem.setVisible(false)
    }

    override fun getToolbarId() = R.id.toolbar

    /**
     * The base menu is created first and its item then hidden; returning true still tells Android
     * to display the menu.
     */
    override fun onCreateOptionsMenu(menu: Menu?): Boolean {
        super.onCreateOptionsMenu(menu)
        hideMenuItem()
        return true
    }

    /**
     * If there are fragment back stack entries, back pops the top one instead of leaving; if there
     * are none, the default behaviour finishes the activity.
     */
    override fun onBackPressed() {
        val manager = supportFragmentManager
        val transaction = manager.beginTransaction()

        if (supportFragmentManager.backStackEntryCount > 0) {
            supportFragmentManager.popBackStack()
            transaction.commit()
        } else {
            super.onBackPressed()
        }
    }

    private fun getIntentForListOfOrdersActivity() {
        val value = intent?.getBundleExtra("intentForListOfOrdersActivity")
        // Any key missing from the bundle, or no bundle at all as with createIntent, reads as an
        // empty string. For example, a null failedPartModelNumber given to
        // createIntentWithArguments comes back as null and becomes "".
        val branchId = value?.getString("branchId") ?: ""
        val salesOrderNumber = value?.getString("salesOrderNumber") ?: ""
        val customerAccountNumber = value?.getString("customerAccountNumber") ?: ""
        val unitSerial = value?.getString("unitSerial") ?: ""
        val warrantyItemGuid = value?.getString("warrantyItemGuid") ?: ""
        val failedPartModelNumber = value?.getString("failedPartModelNumber") ?: ""
        val descriptionOfFailure = value?.getString("descriptionOfFailure") ?: ""
        // createIntentWithArguments never writes this key, so through that builder it is always
        // empty.
        val claimOrderSummaryPoNumber = value?.getString("claimOrderSummaryPoNumber") ?: ""
        val unitHomeOwnerLastName = value?.getString("unitHomeOwnerLastName") ?: ""

        viewModel.isSearchActive = true

        // With a branch, sales order and unit given, go straight to the parts; otherwise start with the search
        if (branchId.isNotEmpty() && salesOrderNumber.isNotEmpty() && unitSerial.isNotEmpty()) {
            val toolBarTitle = getString(presentationString.select_parts_replaced_title)
            showMessage(toolBarTitle)
            loadingIndicator.show(this)
            viewModel.submitClaimReplacementPart(
                failedPartModelNumber,
                branchId,
                customerAccountNumber,
                salesOrderNumber,
                unitSerial,
                warrantyItemGuid,
                descriptionOfFailure,
                claimOrderSummaryPoNumber,
                unitHomeOwnerLastName
            )
            isNoPartsAvailable = true
        } else {
            // Search path: for example, an intent from createIntent, or one with an empty
            // unitSerial, lands here.
            viewModel.loadBillOfMaterials()
            showSearchOrderFragment()
        }
    }

    companion object {
        /**
         * Opens the screen without a bundle, which always takes the search path.
         */
        fun createIntent(context: Context): Intent {
            return Intent(context, ListOfOrdersActivity::class.java)
        }

        /**
         * Packs the arguments into the bundle read by getIntentForListOfOrdersActivity; the direct
         * path needs branchId, salesOrderNumber and unitSerial all non-empty.
         */
        fun createIntentWithArguments(
            context: Context,
            branchId: String,
            customerAccountNumber: String,
            salesOrderNumber: String,
            unitSerial: String,
            itemGuid: String,
            failedPartModelNumber: String?,
            descriptionOfFailure: String?,
            homeOwnerLastName: String
        ): Intent {
            val intent = Intent(context, ListOfOrdersActivity::class.java)

            val value = Bundle()
            value.putString("branchId", branchId)
            value.putString("customerAccountNumber", customerAccountNumber)
            value.putString("salesOrderNumber", salesOrderNumber)
            value.putString("unitSerial", unitSerial)

            value.putString("warrantyItemGuid", itemGuid)
            value.putString("failedPartModelNumber", failedPartModelNumber)
            value.putString("descriptionOfFailure", descriptionOfFailure)

            value.putString("unitHomeOwnerLastName", homeOwnerLastName)

            intent.putExtra("intentForListOfOrdersActivity", value)

            return intent
        }
    }
}
