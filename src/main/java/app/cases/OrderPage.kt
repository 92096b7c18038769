/*
 * Shows a dashboard module that lists a customer's cases inside a RecyclerView row, switching
 * between loading, login, empty and list states. bind applies the header setting, remembers the
 * first banner's detail images, then picks a state: web-only customers get the loading view,
 * unauthenticated users a login prompt, and everyone else a popup while the view model loads
 * cases. Results and errors come back through LiveData observers registered in init, which rebuild
 * the container with one card per case or fall back to the empty state. The banner images are kept
 * in fields until the "view all" button opens the full cases screen with them.
 */
package app.cases

import android.app.Activity
import android.view.LayoutInflater
import android.view.View
import androidx.lifecycle.LifecycleOwner
import androidx.recyclerview.widget.RecyclerView
import app.binding.CaseDetailModel
import app.binding.CaseDetailsResponse
import app.services.EntitlementPopUp
import app.util.AuthNavigator
import claims.ClaimsViewModel
import com.selveno.domain.models.genericLayout.GenericModuleData
import com.selveno.domain.models.genericLayout.SuccessGenericLayout
import com.afollestad.materialdialogs.MaterialDialog
import koin.locator.ServiceLocator
import app.dashboard.ModuleLayoutBinder
import model.CaseItem
import res.StringResources
import app.res.ids.StyleResources
import selveno.raldalix.presentation.ui.cases.RaldalixCasesHomePageActivity

class OrderPage(
    private val view: View,
    private val lifecycleOwner: LifecycleOwner,
    private val context: Activity,
    private val loadingHandler: EntitlementPopUp
) : RecyclerView.ViewHolder(view), ModuleLayoutBinder {
    /**
     * All state methods change these same views, so each state must set every view it cares about.
     */
    private val binding: CaseDetailModel = CaseDetailModel.bind(view)
    private val viewModel: ClaimsViewModel =
        ServiceLocator.get(ClaimsViewModel::class.java)
    /**
     * Stay null until a banner module with non-blank images is seen, and are not reset between
     * binds, so a later layout without banners keeps the earlier values.
     */
    private var detailImage: String? = null
    private var detailDarkImage: String? = null

    /**
     * Observers are added once per holder, not per bind, so rebinding does not stack duplicate
     * callbacks.
     */
    init {
        observeCases()
    }

    override fun bind(genericModuleData: GenericModuleData, landingPageLayout: SuccessGenericLayout) {
        updateHeader(genericModuleData)
        applyBanners(landingPageLayout)

        // The web-only check comes first, so a web-only customer sees the loading view and no load
        // starts, even when not authenticated.
        when {
            viewModel.isWebOnlyCustomer() -> showLoading()
            !viewModel.isAuthenticated() -> showLoginPrompt()
            else -> {
                // The popup is hidden again by showEmpty or showCases when the observers receive
                // results or an error.
                loadingHandler.show(context)
                viewModel.loadClaims(genericModuleData.limit.toInt())
            }
        }
    }

    private fun applyBanners(layout: SuccessGenericLayout) {
        // Every module is scanned, so when several banner modules exist, later non-blank images
        // replace earlier ones.
        for (mData in layout.data) {
            when (mData.moduleName) {
                "banner" -> {
                    val banners = mData.banners
                    banners.firstOrNull()?.let { banner ->
                        if (!banner.detailImage.isBlank()) {
                            detailImage = banner.detailImage
                        }
                        if (!banner.detailDarkImage.isBlank()) {
                            detailDarkImage = banner.detailDarkImage
                        }
                    }
                }
            }
        }
    }

    private fun updateHeader(data: GenericModuleData) {
        // The loading and login states set the header visible again afterwards, so this hiding
        // lasts only on the load path.
        if (!data.showHeader) {
            binding.headerView.visibility = View.GONE
            binding.actionButton.visibility = View.GONE
            return
        }
        //If there is a heading configured, we should see at least the title
        binding.headerView.visibility = View.VISIBLE
    }

    private fun showLoading() {
        binding.casesContainer.removeAllViews()
        binding.headerView.visibility = View.VISIBLE
        binding.actionButton.visibility = View.GONE
        binding.emptyView.visibility = View.GONE
        binding.loadingView.visibility = View.VISIBLE
        binding.loginView.visibility = View.GONE
        // The listener is removed so a button left over from the login state cannot start login
        // here.
        binding.actionButton.setOnClickListener(null)
    }

    private fun observeCases() {
        viewModel.claims.observe(lifecycleOwner) { cases -> handleCases(cases) }
        viewModel.error.observe(lifecycleOwner) { error -> handleError(error) }
    }

    private fun handleCases(cases: List<CaseItem>?) {
        // A null list and an empty list both lead to the empty state.
        if (cases == null || cases.isEmpty()) {
            showEmpty()
        } else {
            showCases(cases)
        }
    }

    private fun handleError(error: Throwable?) {
        // Null errors are ignored, so an error cleared by the view model leaves the current state
        // alone.
        if (error != null) {
            showErrorState(error)
        }
    }

    private fun showLoginPrompt() {
        binding.casesContainer.removeAllViews()
        binding.headerView.visibility = View.VISIBLE
        binding.actionButton.visibility = View.VISIBLE
        // The same button serves as the login button here and as "view all" in the list state, so
        // each state sets its own text and listener.
        binding.actionButton.text = context.resources.getString(StringResources.log_in)
        binding.emptyView.visibility = View.GONE
        binding.loadingView.visibility = View.GONE
        binding.loginView.visibility = View.VISIBLE
        binding.actionButton.setOnClickListener { onLoginClicked(it) }
    }

    private fun onLoginClicked(view: View) {
        AuthNavigator.startLogin(context)
    }

    private fun updateActionButton(model: CaseDetailModel, cases: List<CaseItem>) {
        // With 2 or more cases the button offers "view all". With exactly 1 it is hidden, even
        // though its old listener is left in place.
        if (cases.size > 1) {
            model.actionButton.text = context.resources.getString(StringResources.view_all)
            model.actionButton.visibility = View.VISIBLE
            model.actionButton.setOnClickListener { view: View -> onViewAllClicked(view) }
        } else {
            model.actionButton.visibility = View.GONE
        }
    }

    private fun onViewAllClicked(view: View) {
        // The banner images may still be null if no banner supplied them.
        val intent = RaldalixCasesHomePageActivity.createIntent(
            context, detailImage, detailDarkImage
        )
        context.startActivity(intent)
    }

    private fun showErrorDialog() {
        MaterialDialog(context)
            .title(StringResources.error_title)
            .positiveButton(StringResources.ok) { dialogInterface -> dialogInterface.dismiss() }
            .cornerRadius(null, StyleResources.dialog_style)
            .show()
    }

    /**
     * The popup is hidden first so it does not stay on screen after an empty result or an error.
     * Header visibility is left unchanged.
     */
    private fun showEmpty() {
        loadingHandler.hide(context)
        binding.casesContainer.removeAllViews()
        binding.actionButton.visibility = View.GONE
        binding.loginView.visibility = View.GONE
        binding.loadingView.visibility = View.GONE
        binding.emptyView.visibility = View.VISIBLE
    }

    private fun showCases(cases: List<CaseItem>) {
        loadingHandler.hide(context)
        // Old cards are removed first, so each new emission redraws the list instead of adding to
        // it.
        binding.casesContainer.removeAllViews()
        binding.emptyView.visibility = View.GONE
        binding.loginView.visibility = View.GONE
        updateActionButton(binding, cases)
        val inflater = LayoutInflater.from(context)
        // The 1-based position is passed to each card for its accessibility descriptions. For
        // example, the first case gets 1.
        var index = 1
        for (currentCase in cases) {
            // Every card except the last draws a divider.
            val showDivider = (currentCase != cases.last())
            // Inflated without a parent because the root is added to the container by hand below.
            val itemBinding = CaseDetailsResponse.inflate(
                inflater, null, false
            )
            // A new mapper is made for each card and is not stored. It stays reachable only
            // through the click listener it sets on the card.
            val holder = RateTechnicalSupportResponseMapper(context, itemBinding)
            holder.bind(currentCase, index, showDivider)
            binding.casesContainer.addView(itemBinding.root)
            index++
        }
    }

    private fun showErrorState(error: Throwable) {
        showErrorDialog()
        showEmpty()
    }
}
