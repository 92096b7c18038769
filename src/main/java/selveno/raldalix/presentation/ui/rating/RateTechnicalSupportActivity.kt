/*
 * Shows the rating screen for a support case. onCreate sets up the toolbar, title and up indicator
 * with the drawer disabled, reads the case id and the video-conference flag from the intent
 * extras, and then shows a rating fragment built from both. createIntent writes the same two extra
 * keys that onCreate requires. The flag also changes back navigation: when it is set, back starts
 * the intent supplied by the injected FooterViewFactory and finishes, instead of using the default
 * back behavior.
 */
package selveno.raldalix.presentation.ui.rating

import android.content.Context
import android.content.Intent
import android.os.Bundle
import app.api.StringEventListener
import app.base.BaseActivity2
import com.es.CEdev.framework.BaseFragment
import app.navigation2.FooterViewFactory
import org.koin.android.ext.android.inject
import res.DrawableResources
import app.res.ids.IdResources
import res.StringResources

class RateTechnicalSupportActivity : BaseActivity2(), StringEventListener {

    override fun updateAuthState(authState: Boolean?) {
        // dummy operation
    }

    override fun getToolbarId(): Int = IdResources.toolbar
    private lateinit var salesforceCaseId: String
    /**
     * Defaults to false and is overwritten in onCreate; both createFragment and onBackPressed read
     * it.
     */
    private var fromVideoConference = false
    private val service: FooterViewFactory by inject()

    /**
     * Uses the lateinit case id, so it is valid only after onCreate has read the extras, which is
     * why showFragment is the last step there.
     */
    private fun createFragment(): BaseFragment = RateTechnicalSupportFragment.newInstance (salesforceCaseId, fromVideoConference)
    private fun showFragment() = replaceFragment (supportFragmentManager.beginTransaction(), createFragment(), true, logTag, IdResources.fragmentContainer)

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate (savedInstanceState)

        activity = this
        isRootScreen = false

        toolbar = findViewById(getToolbarId())
        setToolbar(toolbar)

        setScreenName(resources.getString(StringResources.ratingScreenName))

        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        supportActionBar?.setHomeAsUpIndicator(DrawableResources.homeAsUpIndicator)
        // set title
        setToolbarTitle(getString(StringResources.ratingTitle))

        setupDrawer(false) // keep drawer disabled

        // Throws when the extras bundle is absent or has no case id string.
        salesforceCaseId = intent.extras
                ?.getString("raldalix_salesforce_case_id")
                ?: throw IllegalArgumentException("raldalix_salesforce_case_id not passed")

        // Bundle.getBoolean returns false for a missing key, so this only throws when the extras
        // bundle itself is null; extras that carry only the case id give false.
        fromVideoConference = intent.extras
                ?.getBoolean("raldalix_from_video_conference")
                ?: throw IllegalArgumentException("raldalix_from_video_conference not passed")

        showFragment()
    }

    override fun onDestroy() {
        super.onDestroy()
        finish()
    }

    // when opened from a video conference, back opens the screen from the navigation service instead.
    override fun onBackPressed() {
        if (fromVideoConference) {
            startActivity (service.createIntent())
            finish()
        }
        else super.onBackPressed()
    }

    override fun onSecond(extra: String) {
        // dummy function
    }

    override fun onFirst(value: String) {
        // dummy function
    }

    companion object {
        /**
         * fromVideoConference defaults to false; ConferenceRoomActivity passes true, which changes
         * how back behaves on this screen.
         */
        fun createIntent(context: Context, salesforceCaseId: String, fromVideoConference: Boolean = false) =
                Intent(context, RateTechnicalSupportActivity::class.java).also {
                    it.putExtra("raldalix_salesforce_case_id", salesforceCaseId)
                    it.putExtra("raldalix_from_video_conference", fromVideoConference)
                }
    }
}
