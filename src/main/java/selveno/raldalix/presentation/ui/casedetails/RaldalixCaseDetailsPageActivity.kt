/*
 * Hosts the case details page for one case. createIntent puts the case id and the case number into
 * the intent, and onCreate reads both back. onCreate formats the case number into the toolbar
 * title, creates the activity-scoped CaseDetailViewModel with the case id as its parameter, and
 * then places the details fragment in the fragment container. The view model is created before the
 * fragment is shown.
 */
package selveno.raldalix.presentation.ui.casedetails

import android.content.Context
import android.content.Intent
import android.os.Bundle
import app.api.StringEventListener
import app.base.BaseActivity2
import org.koin.androidx.viewmodel.ext.android.getViewModel
import com.es.CEdev.framework.BaseFragment
import app.casedetail.CaseDetailViewModel
import res.DrawableResources
import app.res.ids.IdResources
import res.StringResources

class RaldalixCaseDetailsPageActivity : BaseActivity2(), StringEventListener {

    companion object {
        private val tag = RaldalixCaseDetailsPageActivity::class.java.simpleName

        /**
         * Create an intent to launch [RaldalixCaseDetailsPageActivity]
         *
         * @param context The context from which the intent is created
         * @param id The raldalix case id
         */
        fun createIntent(context: Context, id: String, caseNumber: String) =
            Intent(context, RaldalixCaseDetailsPageActivity::class.java).apply {
                // These keys must match the ones read in onCreate, or onCreate throws.
                putExtra("raldalix_case_id", id)
                putExtra("raldalix_salesforce_case_id", caseNumber)
            }
    }


    override fun getToolbarId() = IdResources.toolbar

    private fun createFragment(): BaseFragment = RaldalixCaseDetailsPageFragment.newInstance()

    private fun showFragment() {
        replaceFragment(
            supportFragmentManager.beginTransaction(),
            createFragment(),
            true,
            tag,
            IdResources.fragment_container
        )
    }


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        instance = this

        // Both the flag and setDrawerEnabled(false) are set, so this page runs without a
        // navigation drawer.
        this.hasDrawer = false

        // The toolbar must be found and set up before the action bar calls below; their safe calls
        // skip the up arrow if no action bar was installed.
        this.toolbar = findViewById(getToolbarId())
        setupToolbar(this.toolbar)

        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        supportActionBar?.setHomeAsUpIndicator(DrawableResources.ic_arrow_back)

        setToolbarSubtitle(
            getString(
                StringResources.raldalix_toolbar_subtitle
            )
        )
        setDrawerEnabled(false)

        // Both extras are required; a launch that skips createIntent fails here rather than showing a
        // page with no case.
        val caseId = intent?.extras?.getString("raldalix_case_id")
            ?: throw IllegalArgumentException("raldalix_case_id not passed")
        val salesforceCaseId = intent?.extras?.getString("raldalix_salesforce_case_id")
            ?: throw IllegalArgumentException("raldalix_salesforce_case_id not passed")
        val formatString = resources.getString(StringResources.toolbar_title_raldalix_details_page)
        // The resource is used as a format pattern with the case number as its only argument; for
        // example, a pattern "Case %s" and number "0042" give the title "Case 0042".
        val caseNumberFormatted = String.format(formatString, salesforceCaseId)
        setToolbarTitle(caseNumberFormatted)

        // Creates the activity-scoped view model with the case id as its parameter
        getViewModel(null, CaseDetailViewModel::class, parameters = CaseIdProvider(caseId))

        showFragment()

    }

    /**
     * The StringEventListener callbacks are empty, so such events have no effect on this page.
     */
    override fun onFlagChanged(value: Boolean?) {
    }

    override fun onFirst(value: String?) {
    }

    override fun onSecond(value: String?) {
    }
}
