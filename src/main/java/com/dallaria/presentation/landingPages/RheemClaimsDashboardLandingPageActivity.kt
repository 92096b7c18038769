/*
 * Claims dashboard landing page that shows a filter item in the toolbar, and tapping that item
 * opens ClaimsDashboardFilterDialog. After the base class builds the menu, refreshToolbar sets the
 * filter flag, makes the item visible and wires its click.
 */
package com.dallaria.presentation.landingPages

import android.view.Menu
import android.view.MenuItem
import com.es.CEdev.activities.landingPages.LandingPageActivity
import com.dallaria.presentation.dialogs.ClaimsDashboardFilterDialog

class RheemClaimsDashboardLandingPageActivity : LandingPageActivity(){

    override fun refreshToolbar() {
        showFilterMenu = true
        // When filterMenuItem is null, the flag is still set but no item is touched.
        filterMenuItem?.let {
            it.isVisible = true
            it.setOnMenuItemClickListener { item -> onFilterMenuItemClicked(item) }
        }
    }

    /**
     * Returns a fixed identifier string, not a description of the activity's state.
     */
    override fun toString(): String = "rheem_claims"

    override fun onCreateOptionsMenu(menu: Menu?): Boolean {
        // refreshToolbar runs after super so it sees whatever menu the base class has set up.
        super.onCreateOptionsMenu(menu)
        refreshToolbar()
        return true
    }

    private fun onFilterMenuItemClicked(item: MenuItem): Boolean {
        ClaimsDashboardFilterDialog().show(
            this@RheemClaimsDashboardLandingPageActivity.supportFragmentManager,
            RheemClaimsDashboardLandingPageActivity::class.java.simpleName
        )
        // Returning false leaves the click unconsumed, so the normal menu handling still runs.
        return false
    }
}
