/*
 * RecyclerView row that renders a warranty-claims summary card. On construction it takes two view
 * models from Koin's global container, subscribes to the claims-summary and error LiveData, and
 * snapshots the current filter. bind picks one of three states: a sign-in prompt, an empty card
 * for web-only customers, or a load request that shows the loading indicator and may register a
 * filter observer. Results come back through those LiveData observers, which inflate one row per
 * claim and hide the loading indicator. Filter changes request the summary again using the module
 * data from the last bind.
 */
package app.ui.viewholders

import analytics.Analytics
import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.View
import androidx.lifecycle.LifecycleOwner
import androidx.recyclerview.widget.RecyclerView
import app.claims.ClaimFilter
import app.claims.ClaimSummaryData
import app.claims.ClaimsResult
import com.dallaria.presentation.activity.ClaimInformationActivity
import com.dallaria.presentation.landingPages.RheemClaimsDashboardLandingPageActivity
import com.dallaria.presentation.viewModels.ClaimsDashboardViewModel
import com.dallaria.presentation.viewModels.FilterDialogViewModel
import com.selveno.domain.models.genericLayout.GenericModuleData
import app.ui.binding.CardRowBinding
import app.ui.binding.SummaryBinding
import app.domain.LandingType
import app.dashboard.ModuleBinder
import org.koin.core.context.GlobalContext
import app.services.EntitlementPopUp
import app.util.AppUtils
import app.util.AuthNavigator
import com.selveno.presentation.R

class ClaimsDashboardViewHolder(
  view: View,
  lifecycleOwner: LifecycleOwner,
  context: Activity,
  loadingHandler: EntitlementPopUp
) : RecyclerView.ViewHolder(view), ModuleBinder {

  private val binding = CardRowBinding.bind(view)
  private val lifecycleOwner = lifecycleOwner
  private val context = context
  private val loadingHandler = loadingHandler

  // region Dependencies
  private val claimsViewModel: ClaimsDashboardViewModel = GlobalContext.get().get()
  private val filterViewModel: FilterDialogViewModel = GlobalContext.get().get()
  // endregion

  private var moduleData: GenericModuleData? = null
  /**
   * Starts as the view model's current filter and is overwritten by every filter change that
   * applyFilter receives.
   */
  private var filterState: ClaimFilter? = null
  /**
   * Makes observeFilter add at most one filter observer per holder, however many times the row is
   * bound again.
   */
  private var isFilterObserved = false

  // region Init
  init {
    // Registered once per holder on lifecycleOwner, so these observers survive rebinding and
    // deliver until that owner is destroyed.
    observeViewModels()
    filterState = filterViewModel.getClaimFilter()
  }
  // endregion

  // region ModuleBinder
  override fun bind(genericModuleData: GenericModuleData) {
    Analytics.trackScreen("Warranty Claim Dashboard")

    moduleData = genericModuleData
    updateHeaderVisibility(genericModuleData)

    when {
      // Authentication is checked before web-only status, so a signed-out web-only user gets the
      // sign-in state.
      !claimsViewModel.isUserAuthenticated() -> showSignInState()
      claimsViewModel.isUserAWebOnlyCustomer() -> showNoClaims()
      else -> {
        // The filter observer is added once on the lifecycleOwner; re-binding this row reuses it.
        observeFilter(genericModuleData)
        // Shown here and hidden again by bindClaims or showError when the view model posts a
        // result or an error.
        loadingHandler.show(context)

        // When the module hides the filter, any saved filter is ignored. For example, with
        // showFilter false the claims load unfiltered even if filterState is set.
        val filter = if (genericModuleData.showFilter) filterState else null
        claimsViewModel.loadClaimsSummary(genericModuleData, filter)
      }
    }
  }
  // endregion

  // region Setup
  private fun updateHeaderVisibility(data: GenericModuleData) {
    // Hiding the header hides both texts, but showing it restores only statusText; dateText
    // visibility is left to the state methods.
    if (!data.showHeader) {
      binding.statusText.visibility = View.GONE
      binding.dateText.visibility = View.GONE
    } else {
      binding.statusText.visibility = View.VISIBLE
    }
  }

  private fun observeFilter(data: GenericModuleData) {
    if (data.showFilter && !isFilterObserved) {
      isFilterObserved = true
      filterViewModel.getClaimFilterLiveData().observe(lifecycleOwner) { filter ->
        onFilterChanged(filter)
      }
    }
  }

  private fun onFilterChanged(filter: ClaimFilter?) {
    applyFilter(filter)
  }
  // endregion

  // region Observers
  private fun observeViewModels() {
    claimsViewModel.getClaimsSummaryLiveData().observe(lifecycleOwner) { result ->
      onClaimsLoaded(result)
    }

    claimsViewModel.getErrorLiveData().observe(lifecycleOwner) { throwable ->
      onClaimsError(throwable)
    }
  }

  /**
   * Null results are dropped, so the card keeps its previous rows.
   */
  private fun onClaimsLoaded(claimsResult: ClaimsResult?) {
    claimsResult?.let { bindClaims(it) }
  }

  private fun onClaimsError(throwable: Throwable?) {
    throwable?.let { showError(it) }
  }
  // endregion

  // region UI States
  private fun showSignInState() {
    // The holder is reused across binds, so earlier claim rows are cleared first.
    binding.body.removeAllViews()

    binding.statusText.visibility = View.VISIBLE
    binding.dateText.visibility = View.VISIBLE
    binding.dateText.text = context.resources.getString(R.string.sign_in)
    binding.titleText.visibility = View.GONE
    binding.amountText.visibility = View.GONE
    binding.subtitleText.visibility = View.VISIBLE

    // dateText works as the sign-in link here and as the view-all link in showViewAllButton, and
    // each state replaces the other's click listener.
    binding.dateText.setOnClickListener { onSignInClicked(it) }
  }

  private fun onSignInClicked(view: View) {
    AuthNavigator.startLogin(context)
  }

  private fun showViewAllButton(isEmpty: Boolean) {
    binding.dateText.text = context.resources.getString(R.string.view_all)
    // With zero claims the view-all link is hidden and titleText is shown instead; with, say,
    // three claims the link shows and titleText is hidden.
    binding.dateText.visibility = if (isEmpty) View.GONE else View.VISIBLE
    binding.titleText.visibility = if (isEmpty) View.VISIBLE else View.GONE
    binding.subtitleText.visibility = View.GONE
    binding.dateText.setOnClickListener { onViewAllClicked(it) }
  }

  private fun onViewAllClicked(view: View) {
    // Resets the shared filter held by the filter view model before the landing page is opened.
    filterViewModel.clearClaimFilter()

    val bundle = Bundle()
    // The landing type is sent inside a nested Bundle stored under "bundleKey", not as a direct
    // extra.
    bundle.putSerializable("landingTypeKey", LandingType.RHEEM_CLAIMS)

    val intent = Intent(context, RheemClaimsDashboardLandingPageActivity::class.java)
    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
    intent.putExtra("bundleKey", bundle)
    context.startActivity(intent)
  }

  private fun showNoClaims() {
    binding.body.removeAllViews()

    binding.statusText.visibility = View.VISIBLE
    binding.dateText.visibility = View.GONE
    binding.amountText.visibility = View.VISIBLE
    binding.subtitleText.visibility = View.GONE
  }

  /**
   * Only ends the loading indicator started by bind or applyFilter; the card keeps whatever
   * content it already showed.
   */
  private fun showError(throwable: Throwable) {
    loadingHandler.hide(context)
  }
  // endregion

  // region Data Render
  private fun bindClaims(claimsResult: ClaimsResult) {
    binding.body.removeAllViews()

    val isEmpty = claimsResult.claims.isEmpty()
    showViewAllButton(isEmpty)

    // index + 1 gives a 1-based position for the accessibility descriptions, so the second claim
    // gets "2".
    for ((index, claim) in claimsResult.claims.withIndex()) {
      // Inflated without a parent and then attached explicitly by addView below.
      val row = context.layoutInflater.inflate(R.layout.claim_dashboard_row, null, false)
      val summaryBinding = SummaryBinding.bind(row)

      summaryBinding.contentLayout.setOnClickListener { onClaimClicked(claim, it) }

      summaryBinding.labelText.contentDescription = String.format(
        context.getString(R.string.cd_warranty_landing_page_gm_claims_serial_number_label),
        (index + 1).toString()
      )

      summaryBinding.statusText.contentDescription = String.format(
        context.getString(R.string.cd_warranty_landing_page_gm_claims_serial_number),
        (index + 1).toString()
      )
      summaryBinding.statusText.text = claim.unitSerial

      summaryBinding.countText.contentDescription = String.format(
        context.getString(R.string.cd_warranty_landing_page_gm_claims_status_label),
        (index + 1).toString()
      )

      summaryBinding.timeText.contentDescription = String.format(
        context.getString(R.string.cd_warranty_landing_page_gm_claims_status),
        (index + 1).toString()
      )
      summaryBinding.timeText.text = claim.status

      summaryBinding.titleText.contentDescription = String.format(
        context.getString(R.string.cd_warranty_landing_page_gm_last_modified_label),
        (index + 1).toString()
      )

      summaryBinding.valueText.contentDescription = String.format(
        context.getString(R.string.cd_warranty_landing_page_gm_last_modified),
        (index + 1).toString()
      )
      // The claim's update date is shown with the fixed pattern given here, such as 03/14/2024
      // 09:05:00.
      summaryBinding.valueText.text = AppUtils.formatDateWithPattern(
        context,
        claim.updateDate,
        "MM/dd/yyyy HH:mm:ss"
      )

      binding.body.addView(row)
    }

    // Hidden only after every row has been added, so the indicator stays up while the list is
    // being built.
    loadingHandler.hide(context)
  }

  private fun onClaimClicked(claim: ClaimSummaryData, view: View) {
    val intent = ClaimInformationActivity.createIntent(context, claim)
    intent.flags = Intent.FLAG_ACTIVITY_CLEAR_TASK
    intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
    context.startActivity(intent)
  }
  // endregion

  // region Actions
  private fun applyFilter(filter: ClaimFilter?) {
    // Saved so that a later bind with showFilter set reuses this filter.
    filterState = filter

    // If bind has not run yet, moduleData is null and the filter is only stored, with no load.
    moduleData?.let { module ->
      loadingHandler.show(context)
      updateHeaderVisibility(module)
      claimsViewModel.loadClaimsSummary(module, filter)
    }
  }
  // endregion
}
