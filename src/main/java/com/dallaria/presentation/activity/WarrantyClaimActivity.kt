/*
 * Hosts the homeowner warranty claim tabs. onCreate reads two flags from the launch bundle,
 * creates SalesOrderWarrantyViewModel with isFromWarrantyDetails as a Koin parameter, starts
 * loading the bill of materials and the sales order items, and shows WarrantyClaimsTabFragment.
 * The same flags decide what back does. When coming from warranty details, back works as usual.
 * Otherwise a confirmation dialog appears, and confirming either finishes the screen (when coming
 * from claim details) or navigates to the intent from NavigationIntents.
 */
package com.dallaria.presentation.activity

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.Menu
import app.base.BaseActivity2
import com.dallaria.presentation.coreFragments.WarrantyClaimsTabFragment
import app.navigation2.NavigationIntents
import com.selveno.presentation.R
import com.selveno.presentation.R.string as presentationString
import app.warranty2.SalesOrderWarrantyViewModel
import com.afollestad.materialdialogs.MaterialDialog
import com.afollestad.materialdialogs.lifecycle.lifecycleOwner
import koin.locator.ServiceLocator
import org.koin.androidx.viewmodel.ext.android.getViewModel
import org.koin.core.parameter.parametersOf

class WarrantyClaimActivity : BaseActivity2() {
    /**
     * Both flags are false unless the launch bundle sets them; they are written once in onCreate
     * and read in onBackPressed.
     */
    private var isFromWarrantyDetails = false
    private var isFromClaimDetails = false

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        currentActivity = this

        toolbar = findViewById(getToolbarId())
        setToolbar(toolbar)
        setTitleVisible(false)
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        supportActionBar?.setHomeAsUpIndicator(R.drawable.homeAsUpIndicator)

        val toolBarTitle = getString(presentationString.HOMEOWNER_WARRANTY_CLAIM_TITLE)
        showMessage(toolBarTitle)

        val manager = supportFragmentManager
        val transaction = manager.beginTransaction()
        val value = intent?.getBundleExtra("intentExtraWarrantyClaimActivity")
        // A missing bundle or key reads as false, so a bare Intent to this activity behaves as if
        // launched from neither details screen.
        isFromWarrantyDetails = value?.getBoolean("argumentIsFromWarrantyDetails") ?: false
        isFromClaimDetails = value?.getBoolean("argumentIsFromClaimDetails") ?: false
        // parametersOf hands isFromWarrantyDetails to the Koin definition that builds the view
        // model.
        val viewModel = getViewModel(clazz = SalesOrderWarrantyViewModel::class) {
            parametersOf(isFromWarrantyDetails)
        }

        val warrantyClaimsTabFragment = WarrantyClaimsTabFragment.newInstance()
        viewModel.loadBillOfMaterials()
        viewModel.loadSalesOrderItems()
        replaceFragment(
            transaction,
            warrantyClaimsTabFragment,
            true,
            "WarrantyClaimsTabFragment",
            R.id.fragmentContainer
        )
    }

    override fun onLoadingChanged(loading: Boolean?) {}

    override fun showMessage(message: String) {
        displayMessage(message)
    }

    fun hideMenuItem() {
        menuVisible = false
        menuItem.setVisible(false)
    }

    override fun getToolbarId() = R.id.toolbar

    override fun onCreateOptionsMenu(menu: Menu?): Boolean {
        super.onCreateOptionsMenu(menu)
        hideMenuItem()
        return true
    }

    override fun onBackPressed() {
        if (!isFromWarrantyDetails) {
            // Confirm leaving the claim: title, message, leave button and dismissing button
            val dialog = MaterialDialog(this)
                .title(presentationString.BACK_DIALOG_TITLE)
                .message(presentationString.BACK_DIALOG_MESSAGE)
                .positiveButton(presentationString.BACK_DIALOG_POSITIVE) {
                            // Example: ListOfOrdersActivity launches with false and true, so
                            // confirming just finishes. With both flags false the app navigates to
                            // the NavigationIntents intent, and if that intent is null nothing
                            // happens.
                            if (!isFromClaimDetails) {
                                val intent = ServiceLocator.resolve(NavigationIntents::class.java)
                                    .createShareIntent(this) ?: return@positiveButton
                                // The assignment replaces any flags the intent carried; with
                                // CLEAR_TOP, if the target activity is already in the task, the
                                // activities above it are finished.
                                intent.flags = Intent.FLAG_ACTIVITY_CLEAR_TOP
                                startActivity(intent)
                            } else {
                                finish()
                            }
                }
                .negativeButton(presentationString.BACK_DIALOG_NEGATIVE) {
                        it.dismiss()
                }
                .cornerRadius(res = R.dimen.dialogCornerRadius)
            // Binds the dialog to this activity's lifecycle so that it is dismissed when the
            // activity is destroyed.
            dialog.lifecycleOwner()
            dialog.show()
        } else {
            super.onBackPressed()
        }
    }

    companion object {
        fun createIntent(
            context: Context,
            isFromWarrantyDetails: Boolean,
            isFromClaimDetails: Boolean
        ): Intent {
            val intent = Intent(context, WarrantyClaimActivity::class.java)
            val value = Bundle()
            value.putBoolean("argumentIsFromWarrantyDetails", isFromWarrantyDetails)
            value.putBoolean("argumentIsFromClaimDetails", isFromClaimDetails)
            intent.putExtra("intentExtraWarrantyClaimActivity", value)
            return intent
        }
    }
}
