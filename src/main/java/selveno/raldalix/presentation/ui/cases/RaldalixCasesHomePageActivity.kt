/*
 * Hosts the cases dashboard. createIntent stores the optional light and dark banner image URLs in
 * the intent. onCreate sets up a toolbar without a drawer, reads the URLs back into bannerImage
 * and darkBannerImage, and then shows RaldalixCasesHomePageFragment. The fields must be filled
 * before showFragment, because createFragment reads them to build the fragment's arguments.
 */
package selveno.raldalix.presentation.ui.cases

import android.content.Context
import android.content.Intent
import android.os.Bundle
import app.api.StringEventListener
import app.base.BaseActivity2
import com.es.CEdev.framework.BaseFragment
import res.DrawableResources
import app.res.ids.IdResources
import res.StringResources

class RaldalixCasesHomePageActivity : BaseActivity2(), StringEventListener {

    /**
     * The ClaimsViewModel is fetched only on first access and without locking, so that first
     * access must come from a single thread.
     */
    private val viewModel by lazy(LazyThreadSafetyMode.NONE, ViewModelLazyProvider(this, null, null))

    private var bannerImage: String? = null
    private var darkBannerImage: String? = null

    companion object {
        private val tag = RaldalixCasesHomePageActivity::class.java.simpleName

        /**
         * Create an intent to launch [RaldalixCasesHomePageActivity]
         *
         * @param context The context from which the intent is created
         */
        fun createIntent(context: Context, bannerImage: String?, darkBannerImage: String?) =
            Intent(context,RaldalixCasesHomePageActivity::class.java).apply {
                // Null URLs are left out rather than stored, so the matching key is then absent
                // from the extras.
                bannerImage?.let { putExtra("raldalix_cases_dashboard_banner_image", it) }
                darkBannerImage?.let { putExtra("raldalix_cases_dashboard_banner_dark_image", it) }
            }
    }


    override fun getToolbarId() = IdResources.toolbar

    private fun createFragment(): BaseFragment = RaldalixCasesHomePageFragment.newInstance(bannerImage, darkBannerImage)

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
        this.hasDrawer = false

        this.toolbar = findViewById(getToolbarId())
        setupToolbar(this.toolbar)

        setToolbarTitle(resources.getString(StringResources.toolbar_title_raldalix_cases_page))

        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        supportActionBar?.setHomeAsUpIndicator(DrawableResources.ic_arrow_back)

        setToolbarSubtitle(
            getString(
                StringResources.raldalix_toolbar_subtitle
            )
        )
        setDrawerEnabled(false)

        // Either extra may be absent, since createIntent only writes non-null values; null then flows
        // on to the fragment.
        bannerImage = intent?.extras?.getString("raldalix_cases_dashboard_banner_image")
        // Either value may be null when createIntent got null for it; the null is passed on to the
        // fragment unchanged.
        darkBannerImage = intent?.extras?.getString("raldalix_cases_dashboard_banner_dark_image")

        // On a fresh start the fragment is added. After recreation, the fragment manager restores
        // the earlier fragment with its saved arguments, so adding it again would place a second
        // copy in the container.
        if (savedInstanceState == null) {
            showFragment()
        }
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
