/*
 * Shows the failed-part selection step of a claim. onCreate sets up the toolbar with a fixed
 * title, asks FailedPartsViewModel to load the failed parts, and puts
 * SelectFailedPartsForClaimFragment into R.id.fragmentContainer under a fixed tag. The menu is
 * created with its item hidden, and loading changes are ignored.
 */
package com.dallaria.presentation.activity

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.Menu
import app.base.BaseActivity2
import com.dallaria.presentation.coreFragments.SelectFailedPartsForClaimFragment
import com.selveno.presentation.R
import com.selveno.presentation.R.string as presentationString
import app.warranty2.FailedPartsViewModel as SelectPartsViewModel
import org.koin.androidx.viewmodel.ext.android.getViewModel

class SelectPartsForClaimActivity : BaseActivity2() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        currentActivity = this

        toolbar = findViewById(getToolbarId())
        setToolbar(toolbar)
        setTitleVisible(false)
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        supportActionBar?.setHomeAsUpIndicator(R.drawable.homeAsUpIndicator)

        val toolBarTitle = getString(presentationString.SELECT_PARTS_TITLE)
        showMessage(toolBarTitle)

        val manager = supportFragmentManager
        val transaction = manager.beginTransaction()
        // Loading starts before the fragment is added, using the view model obtained through Koin
        // for this activity.
        val viewModel = getViewModel(clazz = SelectPartsViewModel::class)
        viewModel.loadFailedParts()
        val selectFailedPartsForClaimFragment = SelectFailedPartsForClaimFragment.newInstance()
        replaceFragment(
            transaction,
            selectFailedPartsForClaimFragment,
            true,
            "SelectFailedPartsForClaimFragment",
            R.id.fragmentContainer
        )
    }

    override fun onLoadingChanged(loading: Boolean?) {}

    override fun showMessage(message: String) {
        displayMessage(message)
    }

    /**
     * Clears the base class's menuVisible flag as well as hiding menuItem itself.
     */
    fun hideMenuItem() {
        menuVisible = false
        menuItem.setVisible(false)
    }

    override fun getToolbarId() = R.id.toolbar

    /**
     * Runs the base menu creation first and then hides its item; returning true keeps the menu
     * displayed.
     */
    override fun onCreateOptionsMenu(menu: Menu?): Boolean {
        super.onCreateOptionsMenu(menu)
        hideMenuItem()
        return true
    }

    companion object {
        fun createIntent(context: Context): Intent {
            return Intent(context, SelectPartsForClaimActivity::class.java)
        }
    }
}
