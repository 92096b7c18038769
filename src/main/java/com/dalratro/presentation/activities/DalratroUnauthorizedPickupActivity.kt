/*
 * Shows the unauthorized pickup screen, with the same toolbar setup as the pickup screen and a
 * DalratroUnauthorizedPickupFragment in the fragment container. Unlike that screen, onCreate loads
 * nothing. Every onResume asks DalratroUnauthorizedPageViewModel to check authorization, load user
 * data and load notification settings, so these run again each time the screen returns to the
 * foreground. The options menu hides the home item and offers navigate-home and FAQ items. The
 * navigate-home item starts the main screen in a new task, and the FAQ item opens the same FAQ
 * page as the pickup screen.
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
import com.dalratro.presentation.fragments.DalratroUnauthorizedPickupFragment
import app.velrotor.DalratroUnauthorizedPageViewModel
import app.navigation2.NavigationIntents
import org.koin.androidx.viewmodel.ext.android.viewModel
import org.koin.java.KoinJavaComponent
import com.selveno.presentation.R
import app.util.AppUtils

/**
 * Variant screen hosting DalratroUnauthorizedPickupFragment; the StringEventListener callbacks are
 * no-ops.
 */
class DalratroUnauthorizedPickupActivity : BaseActivity2(), StringEventListener {

    companion object {
        fun createIntent(context: Context): Intent {
            return Intent(context, DalratroUnauthorizedPickupActivity::class.java)
        }
    }

    private lateinit var dalratroUnauthorizedPickupFragment: DalratroUnauthorizedPickupFragment

    private val viewModel: DalratroUnauthorizedPageViewModel by viewModel()

    override fun getToolbarId(): Int {
        return R.id.toolbar
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // openFaqFromMenu passes currentActivity to AppUtils.openWebPage, so it is set to this
        // screen first.
        currentActivity = this

        toolbar = findViewById(toolbarId)
        this.setUpToolbar(toolbar)
        setDrawerEnabled(false)
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        supportActionBar?.setHomeAsUpIndicator(R.drawable.ic_back_arrow)
        setToolbarTitle(getString(R.string.dalratro_title))

        val transaction = supportFragmentManager.beginTransaction()
        // A new fragment instance is created on every onCreate, including recreation with a saved
        // state.
        dalratroUnauthorizedPickupFragment = DalratroUnauthorizedPickupFragment.newInstance()
        // The tag lets the fragment manager look this fragment up by name.
        addFragment(transaction, dalratroUnauthorizedPickupFragment, true, "DalratroUnauthorizedPickupFragment", R.id.fragment_container)
    }

    override fun onCreateOptionsMenu(menu: Menu?): Boolean {
        super.onCreateOptionsMenu(menu)
        // The menu items used by setupMenuItems exist only after the base class has built the
        // menu; returning true shows it.
        setupMenuItems()
        return true
    }

    override fun onResume() {
        super.onResume()
        // Uses the same screen name as DalratroPickupActivity, so analytics cannot tell the two
        // screens apart.
        Analytics.trackScreenView("Dalratro Check-in")
        // The three loads are started in this order on every resume, with no check on whether
        // earlier results already exist.
        viewModel.checkAuthorization()
        viewModel.loadUserData()
        viewModel.loadNotificationSettings()
    }

    fun setupMenuItems() {
        isHomeMenuItemVisible = false
        homeMenuItem.isVisible = isHomeMenuItemVisible

        isNavigateHomeMenuVisible = true
        navigateHomeMenuItem.isVisible = isNavigateHomeMenuVisible
        // navigateHomeFromMenu returns false, so the click is not consumed and normal menu
        // dispatch still runs.
        navigateHomeMenuItem.setOnMenuItemClickListener { navigateHomeFromMenu(this) }

        faqMenuVisible = true
        faqMenuItem.isVisible = faqMenuVisible
        faqMenuItem.setOnMenuItemClickListener {item -> openFaqFromMenu(item)}
    }

    private fun openFaqFromMenu(item: MenuItem):Boolean{
        AppUtils.openWebPage(
            currentActivity,
            "https://docs.example/faq/dalratro_pickup.html",
            "dalratro pickup")

        // Returning false leaves the click unconsumed, as with the navigate-home item.
        return false
    }

    private fun navigateHomeFromMenu(activity: DalratroUnauthorizedPickupActivity): Boolean {
        // NavigationIntents is looked up from Koin on each click instead of being held in a field.
        val navigationIntents: NavigationIntents = KoinJavaComponent.get(NavigationIntents::class.java)
        val intent = navigationIntents.createMainIntent(activity.baseContext)
        // The extra names "Dalratro Pickup" even from the unauthorized screen.
        intent.putExtra("pageComingFromName", "Dalratro Pickup")
        // Assigning flags overwrites any flags createMainIntent set, keeping only
        // FLAG_ACTIVITY_NEW_TASK.
        intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
        startActivity(intent)
        return false
    }

    /**
     * The three StringEventListener callbacks do nothing on this screen.
     */
    override fun onSecond(error: String?) {

    }

    override fun onFirst(success: String?) {

    }

    override fun onFlagChanged(goBack: Boolean?) {

    }
}
