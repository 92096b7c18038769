/*
 * Shows the cases dashboard: a banner picked for the light or dark theme, and a list of cases
 * loaded through ClaimsViewModel. onViewCreated wires the list to a ClaimsAdapter, shows the
 * entitlement pop-up, starts the load, and observes the claims and error streams with the view
 * lifecycle. Either result hides the pop-up, then fills the list or shows an error dialog. The
 * view binding exists only between onCreateView and onDestroyView.
 */
package selveno.raldalix.presentation.ui.cases

import analytics.Analytics
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.FragmentActivity
import androidx.recyclerview.widget.LinearLayoutManager
import model.CaseItem
import claims.ClaimsAdapter
import claims.ClaimsViewModel
import com.es.CEdev.framework.BaseFragment
import app.config.AppConfig
import com.afollestad.materialdialogs.MaterialDialog
import databinding.WingmanCasesHomeBinding
import com.afollestad.materialdialogs.lifecycle.lifecycleOwner
import koin.locator.ServiceLocator
import res.DimenResources
import res.LayoutIds
import res.StringResources
import app.services.EntitlementPopUp
import app.util.AppUtils
import app.util.Compat
import app.util.GlideImageLoader

class RaldalixCasesHomePageFragment : BaseFragment() {

    /**
     * The lookup is deferred to the first read of viewModel and runs without locking; the cast
     * holds because FragmentViewModelLazy always asks Koin for ClaimsViewModel.
     */
    private val viewModelLazy = lazy(LazyThreadSafetyMode.NONE, FragmentViewModelLazy(this, null, null))
    private val viewModel get() = viewModelLazy.value as ClaimsViewModel

    /**
     * Reading this before onCreateView or after onDestroyView throws a NullPointerException.
     */
    private val binding get() = _binding!!
    private var _binding: WingmanCasesHomeBinding? = null


    override fun getLayoutResId(): Int = LayoutIds.fragment_raldalix_cases_home_page

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        _binding = WingmanCasesHomeBinding.inflate(
            inflater,
            container,
            false
        )
        return binding.root
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Clearing the binding stops the fragment, which can outlive its view, from holding the
        // destroyed view hierarchy.
        _binding = null
    }


    companion object {
        /**
         * The keys match those read in onViewCreated; null URLs are omitted, so getString later
         * returns null for them.
         */
        fun newInstance(bannerImage: String?, darkBanner: String?): RaldalixCasesHomePageFragment {
            return RaldalixCasesHomePageFragment().apply {
                val extras = Bundle()
                bannerImage?.let {
                    extras.putString("raldalix_cases_dashboard_banner_image", it)
                }
                darkBanner?.let {
                    extras.putString("raldalix_cases_dashboard_banner_dark_image", it)
                }
                arguments = extras
            }
        }
    }

    override fun onResume() {
        super.onResume()
        Analytics.logScreen("Raldalix Dashboard")
    }

    /**
     * There is no fallback between the two URLs. For example, dark mode with only the light URL
     * given returns null, and loadBanner then uses the configured billboard URL.
     */
    private fun pickBannerImage(defaultBanner: String?, darkBanner: String?): String? {
        val isDarkTheme = Compat.isDarkMode(context)
        return if(isDarkTheme) darkBanner else defaultBanner
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        val activity = requireActivity()

        val recyclerView = binding.raldalixCasesHomeRecyclerview
        val adapter = ClaimsAdapter()

        recyclerView.layoutManager = LinearLayoutManager(activity)
        recyclerView.adapter = adapter

        // The pop-up stays up until the first result; onCasesLoaded or onCasesError hides it.
        ServiceLocator.get(EntitlementPopUp::class.java).show(activity)

        val userBanner = arguments?.getString("raldalix_cases_dashboard_banner_image")
        val darkBanner = arguments?.getString("raldalix_cases_dashboard_banner_dark_image")
        val picked = pickBannerImage(userBanner, darkBanner)
        loadBanner(activity, picked)

        this.viewModel.loadClaims(
            page = 30
        )

        // Observing with viewLifecycleOwner removes these observers when the view is destroyed, so
        // a recreated view does not collect duplicates.
        viewModel.claims.observe(viewLifecycleOwner) { claims ->
            onCasesLoaded(activity, adapter, claims)
        }
        viewModel.error.observe(viewLifecycleOwner) { error ->
            onCasesError(activity, error)
        }
    }

    private fun onCasesLoaded(
        activity: FragmentActivity,
        adapter: ClaimsAdapter,
        claims: List<CaseItem>
    ) {
        val popup = ServiceLocator.get(EntitlementPopUp::class.java)
        popup.hide(activity)
        adapter.submitList(claims)
    }

    private fun onCasesError(activity: FragmentActivity, error: Throwable) {
        val popup = ServiceLocator.get(EntitlementPopUp::class.java)
        popup.hide(activity)
        // The dialog always shows the fixed raldalix_cases_error text, whatever the error was.
        this.showErrorDialog(activity)
    }

    private fun loadBanner(activity: FragmentActivity, bannerImage: String?) {

        // A null pick falls back to the configured billboard URL, so a banner is always requested.
        val placeHolder = bannerImage ?: AppConfig.raldalixBillboardImageUrl
        // The image is requested at the full screen width in pixels.
        val imageWidth = AppUtils.getScreenWidth(activity)
        val loader = ServiceLocator.get(GlideImageLoader::class.java)
        loader.loadUrlWithWidth(activity, placeHolder, binding.bannerImage, imageWidth)
        AppUtils.setViewAspectRatio(activity, binding.bannerImage, 8, 3)

    }

    private fun showErrorDialog(activity: FragmentActivity) {
        // The positive button closes the dialog through the shared DismissDialogAction.
        val dialog = MaterialDialog(activity)
            .message(StringResources.raldalix_cases_error)
            .cornerRadius(null, DimenResources.dialog_corner_radius)
            .positiveButton(null, null, DismissDialogAction.DISMISS)
        // Tying the dialog to the view lifecycle closes it when the view is destroyed, instead of
        // leaving it attached to a gone view.
        dialog.lifecycleOwner(this.viewLifecycleOwner)
        dialog.show()
    }

}
