/*
 * Shows the pickup screen: onCreate sets up a toolbar with a back arrow and title, disables the
 * drawer, adds a new DalratroPickupFragment to the fragment container and asks DalratroViewModel
 * to load orders. Once the options menu exists, setupMenuItems hides the home item and wires a
 * navigate-home item and an FAQ item. The navigate-home item starts the main screen in a new task,
 * and the FAQ item opens a web page. A screen view is logged on every resume, not only on first
 * creation.
 */
package com.dalratro.presentation.activities

import analytics.Analytics
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.Menu
import android.view.MenuItem
import app.api.StringEventListener
import app.base.BaseActivity2
import com.dalratro.presentation.fragments.DalratroPickupFragment
import app.velrotor.DalratroViewModel
import app.navigation2.NavigationIntents
import org.koin.androidx.viewmodel.ext.android.viewModel
import org.koin.java.KoinJavaComponent
import com.selveno.presentation.R
import app.util.AppUtils

/**
 * Screen hosting DalratroPickupFragment; the StringEventListener callbacks are implemented as
 * no-ops here.
 */
class DalratroPickupActivity : BaseActivity2(), StringEventListener {

    companion object {
        fun createIntent(context: Context): Intent {
            return Intent(context, DalratroPickupActivity::class.java)
        }
    }

    private lateinit var dalratroPickupFragment: DalratroPickupFragment

    private val viewModel: DalratroViewModel by viewModel()

    override fun getToolbarId(): Int {
        return R.id.toolbar
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // openFaqFromMenu later hands currentActivity to AppUtils.openWebPage, so it must point at
        // this screen before any menu click.
        currentActivity = this

        // toolbarId resolves through getToolbarId above to R.id.toolbar.
        toolbar = findViewById(toolbarId)
        this.setUpToolbar(toolbar)
        setDrawerEnabled(false)
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        supportActionBar?.setHomeAsUpIndicator(R.drawable.ic_back_arrow)
        setToolbarTitle(getString(R.string.dalratro_title))

        val transaction = supportFragmentManager.beginTransaction()
        dalratroPickupFragment = DalratroPickupFragment.FACTORY.create()
        // The tag lets the fragment manager find this fragment later by name.
        addFragment(transaction, dalratroPickupFragment, true, "DalratroPickupFragment", R.id.fragment_container)
        // Runs on each onCreate, so a recreated activity calls loadOrders again on the same view
        // model, which outlives configuration changes.
        viewModel.loadOrders()
    }

    override fun onCreateOptionsMenu(menu: Menu?): Boolean {
        super.onCreateOptionsMenu(menu)
        // setupMenuItems uses homeMenuItem, navigateHomeMenuItem and faqMenuItem, so it must run
        // after the base class has built the menu; returning true lets the menu be shown.
        setupMenuItems()
        return true
    }

    fun setupMenuItems() {
        isHomeMenuItemVisible = false
        homeMenuItem.isVisible = isHomeMenuItemVisible

        isNavigateHomeMenuVisible = true
        navigateHomeMenuItem.isVisible = isNavigateHomeMenuVisible
        // The listener returns false, so the click is not consumed and still goes on to normal
        // menu dispatch.
        navigateHomeMenuItem.setOnMenuItemClickListener { navigateHomeFromMenu(this) }

        faqMenuVisible = true
        faqMenuItem.isVisible = faqMenuVisible
        faqMenuItem.setOnMenuItemClickListener { item ->     openFaqFromMenu(item)}
    }
    private fun openFaqFromMenu(item:MenuItem): Boolean {
        AppUtils.openWebPage(
            currentActivity,
            "https://docs.example/faq/dalratro_pickup.html",
            "dalratro pickup")

        return false;
    }
    override fun onResume() {
        super.onResume()
        Analytics.trackScreenView("Dalratro Check-in")
    }

    private fun navigateHomeFromMenu(activity: DalratroPickupActivity): Boolean {
        // NavigationIntents is fetched from Koin on each click rather than kept in a field.
        val navigationIntents: NavigationIntents = KoinJavaComponent.get(NavigationIntents::class.java)
        val intent = navigationIntents.createMainIntent(activity.baseContext)
        intent.putExtra("pageComingFromName", "Dalratro Pickup")
        // Assigning flags replaces any flags createMainIntent set, leaving only
        // FLAG_ACTIVITY_NEW_TASK.
        intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
        startActivity(intent)
        return false
    }

    override fun onSecond(error: String?) {

    }

    override fun onFirst(success: String?) {

    }

    override fun onFlagChanged(goBack: Boolean?) {

    }
}
