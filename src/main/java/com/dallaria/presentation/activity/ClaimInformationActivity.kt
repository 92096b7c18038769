/*
 * Opens a screen that shows one claim's details. createIntent packs the claim's item GUID into a
 * nested bundle; onCreate sets up the back-arrow toolbar and then places a
 * ClaimInformationFragment built from that GUID into the fragment container. The string keys
 * written in createIntent must match the ones read in addClaimInformationFragment, or the fragment
 * receives an empty GUID.
 */
package com.dallaria.presentation.activity

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.Menu
import android.view.View
import androidx.appcompat.widget.Toolbar
import app.base.BaseActivity2
import resources.ColorRes
import resources.StringRes
import app.resources.ViewIds
import app.claims.ClaimSummaryData
import com.dallaria.presentation.coreFragments.ClaimInformationFragment

class ClaimInformationActivity : BaseActivity2() {

    private val TAG = ClaimInformationActivity::class.java.simpleName

    override fun getToolbarId(): Int {
        return ViewIds.toolbar
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        currentActivity = this
        setupToolbar()
        addClaimInformationFragment()
    }

    override fun onCreateOptionsMenu(menu: Menu?): Boolean {
        super.onCreateOptionsMenu(menu)
        // Runs after the base menu is created, so the inherited menu item is hidden on this screen
        // and isMenuVisible records that.
        hideMenuItem()
        return true
    }

    override fun showError(isError: Boolean?) {
    }

    private fun addClaimInformationFragment() {

        val ft = supportFragmentManager.beginTransaction()

        // Either the outer bundle or the GUID inside it may be absent; both cases fall back to an
        // empty string rather than failing.
        val bundleData: Bundle? = intent?.getBundleExtra("intentForClaimInformation")
        val fragment = ClaimInformationFragment.newInstance(
            bundleData?.getString("bundleForExtraClaimItemGUID")?:""
        )

        replaceFragment(ft, fragment, true, fragment.TAG, ViewIds.fragmentContainer)

    }

    private fun setupToolbar() {
        toolbar = findViewById<View>(getToolbarId()) as Toolbar?
        initToolbar(toolbar)
        showToolbarLogo(false)

        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        supportActionBar?.setHomeAsUpIndicator(ColorRes.backArrow) //  setting drawable for toolbar icon
        setToolbarTitle(getString(StringRes.claimInformationTitle))
    }


    fun hideMenuItem() {
        isMenuVisible = false
        menuItem.isVisible = false
    }

    companion object ClaimInformationActivityIntentFactory {

        fun createIntent(
            context: Context,
            claimsSummaryData: ClaimSummaryData
        ): Intent {

            val intent = Intent(context, ClaimInformationActivity::class.java)
            val bundleForClaimInformation = Bundle()
            // Example: a summary whose itemGuid is "abc" yields an intent carrying
            // intentForClaimInformation = { bundleForExtraClaimItemGUID = "abc" }.
            bundleForClaimInformation.putString("bundleForExtraClaimItemGUID", claimsSummaryData.itemGuid)
            intent.putExtra("intentForClaimInformation", bundleForClaimInformation)
            return intent
        }
    }
}
