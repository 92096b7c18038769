/*
 * Maps the NavigationIntents contract onto concrete Activity classes. Most create methods return
 * an explicit Intent that names one Activity and carries no extras, and the caller launches it. A
 * few go through the target Activity's own factory or add extras and flags. The open, notify and
 * start methods launch screens at once through static helpers on the target Activities. The is
 * methods answer with runtime type checks on the Context or Activity passed in. The class keeps no
 * state, and two members fetch collaborators from ServiceLocator on each call.
 */
package app.navigation

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.View
import androidx.lifecycle.LifecycleOwner
import androidx.recyclerview.widget.RecyclerView
import com.lornelix.presentation.activity.ProductDetailsFragmentActivity
import com.selveno.domain.models.genericLayout.GenericModuleData
import com.selveno.domain.models.orders.ExpressOrder
import com.selveno.domain.models.stock.stockCardList.StockListItem
import com.selveno.presentation.activity.AhriFragmentActivity
import com.selveno.presentation.activity.BranchInformationActivity
import com.selveno.presentation.activity.ClaimsFragmentActivity
import com.selveno.presentation.activity.DailyGiveawayActivity
import com.selveno.presentation.activity.DocumentViewingActivity
import com.selveno.presentation.activity.ExpressOrderDetailsActivity
import com.selveno.presentation.activity.FeedbackActivity
import com.selveno.presentation.activity.InboxActivity
import com.selveno.presentation.activity.ScanAndStockFragmentActivity
import com.selveno.presentation.activity.ScannerActivity
import com.selveno.presentation.activity.SearchActivity
import com.selveno.presentation.activity.SearchResultsActivity
import com.selveno.presentation.activity.SettingPageActivity
import com.selveno.presentation.activity.StockOrderHistoryDetailActivity
import com.selveno.presentation.activity.TruckListActivity
import com.selveno.presentation.activity.TruckStockListExportActivity
import com.selveno.presentation.activity.WebViewActivity
import com.selveno.presentation.activity.landingpage.AhriPageActivity
import com.selveno.presentation.activity.landingpage.AuthenticationPageActivity
import com.selveno.presentation.activity.landingpage.CalculatorsPageActivity
import com.selveno.presentation.activity.landingpage.ClaimsPageActivity
import com.selveno.presentation.activity.landingpage.DailyGiveawayPageActivity
import com.selveno.presentation.activity.landingpage.DocumentsPageActivity
import com.selveno.presentation.activity.landingpage.DynamicPageActivity
import com.selveno.presentation.activity.landingpage.ExpressOrderActivity
import com.selveno.presentation.activity.landingpage.HomePageActivity
import com.selveno.presentation.activity.landingpage.LeaderBoardPageActivity
import com.selveno.presentation.activity.landingpage.PartsListPageActivity
import com.selveno.presentation.activity.landingpage.ProductPageActivity
import com.selveno.presentation.activity.landingpage.StockPageActivity
import com.selveno.presentation.activity.landingpage.WarrantyPageActivity
import com.dallaria.presentation.activity.WarrantyFragmentActivity
import com.selveno.presentation.productSearch.ProductFiltersActivity
import app.navigation2.HeaderViewFactory
import app.navigation2.NavigationIntents
import app.domain.LandingType
import koin.locator.ServiceLocator
import domain.factory.ViewHolderFactory

/**
 * Has no constructor arguments and no fields, so every instance behaves the same. Many Activities
 * are the target of several methods, and each method builds its own Intent, so retargeting one
 * method never changes another.
 */
class ActivityNavigator : NavigationIntents {

    /**
     * Goes through DailyGiveawayActivity.createIntent, so the Intent carries whatever that factory
     * adds; createGiveawayListIntent starts from the same factory.
     */
    override fun createDailyGiveawayIntent(context: Context): Intent {
        return DailyGiveawayActivity.createIntent(context)
    }

    /**
     * Names DailyGiveawayActivity directly rather than via createIntent, so it carries none of the
     * extras that factory may add.
     */
    override fun createSearchIntent(context: Context): Intent {
        return Intent(context, DailyGiveawayActivity::class.java)
    }

    /**
     * AhriFragmentActivity is also the target of createSupportIntent.
     */
    override fun createAhriIntent(context: Context): Intent {
        return Intent(context, AhriFragmentActivity::class.java)
    }

    override fun createDashboardIntent(context: Context): Intent {
        return Intent(context, CalculatorsPageActivity::class.java)
    }

    /**
     * ExpressOrderActivity is also the target of createHelpIntent.
     */
    override fun createCartIntent(context: Context): Intent {
        return Intent(context, ExpressOrderActivity::class.java)
    }

    /**
     * PartsListPageActivity is also the target of createWelcomeIntent.
     */
    override fun createCheckoutIntent(context: Context): Intent {
        return Intent(context, PartsListPageActivity::class.java)
    }

    override fun createSettingsPageIntent(context: Context): Intent {
        return Intent(context, SettingPageActivity::class.java)
    }

    override fun createClaimsIntent(context: Context): Intent {
        return Intent(context, ClaimsFragmentActivity::class.java)
    }

    override fun createScanAndStockIntent(context: Context): Intent {
        return Intent(context, ScanAndStockFragmentActivity::class.java)
    }

    /**
     * Returns a bare Intent to DailyGiveawayPageActivity for the caller to launch, whereas
     * startDailyGiveawayPage launches the same Activity itself.
     */
    override fun createNotificationsIntent(context: Context): Intent {
        return Intent(context, DailyGiveawayPageActivity::class.java)
    }

    /**
     * ProductPageActivity is also the target of createAboutIntent, and isProductPage tests for
     * this class.
     */
    override fun createProfileIntent(context: Context): Intent {
        return Intent(context, ProductPageActivity::class.java)
    }

    override fun createStockPageIntent(context: Context): Intent {
        return Intent(context, StockPageActivity::class.java)
    }

    /**
     * Built by ProductFiltersActivity.createIntent, the only route here to that Activity, so any
     * extras come from that factory.
     */
    override fun createRegisterIntent(context: Context): Intent {
        return ProductFiltersActivity.createIntent(context)
    }

    override fun createFavoritesIntent(context: Context): Intent {
        return Intent(context, SearchResultsActivity::class.java)
    }

    /**
     * The nullable return passes through whatever getIntent yields, so callers must handle null
     * before launching; the context argument is not used.
     */
    override fun createShareIntent(context: Context): Intent? {
        // Delegates to the HeaderViewFactory held by ServiceLocator.
        return ServiceLocator.get(HeaderViewFactory::class.java).getIntent()
    }

    /**
     * createIntent, createMainIntent and getLandingIntent return the same bare HomePageActivity
     * Intent, and isHomePage checks for this class.
     */
    override fun createHomePageIntent(context: Context): Intent {
        return Intent(context, HomePageActivity::class.java)
    }

    /**
     * TruckListActivity is also the target of createInboxIntent.
     */
    override fun createCategoriesIntent(context: Context): Intent {
        return Intent(context, TruckListActivity::class.java)
    }

    /**
     * SearchActivity is also opened by createLegalIntent and createCallIntent with no extras, and
     * by createScannerIntent with search extras.
     */
    override fun createBrandsIntent(context: Context): Intent {
        return Intent(context, SearchActivity::class.java)
    }

    /**
     * TruckStockListExportActivity is also the target of createStockListExportIntent.
     */
    override fun createRecommendationsIntent(context: Context): Intent {
        return Intent(context, TruckStockListExportActivity::class.java)
    }

    override fun createReviewsIntent(context: Context): Intent {
        return Intent(context, AhriPageActivity::class.java)
    }

    /**
     * WarrantyPageActivity is also the target of createEmailIntent; createWarrantyIntent opens
     * WarrantyFragmentActivity instead.
     */
    override fun createQuickOrderIntent(context: Context): Intent {
        return Intent(context, WarrantyPageActivity::class.java)
    }

    override fun createBulkOrderIntent(context: Context): Intent {
        return Intent(context, DynamicPageActivity::class.java)
    }

    override fun createPromotionsIntent(context: Context): Intent {
        return Intent(context, ScannerActivity::class.java)
    }

    /**
     * BranchInformationActivity is also the target of createBranchInformationIntent and
     * createRewardsIntent.
     */
    override fun createCouponsIntent(context: Context): Intent {
        return Intent(context, BranchInformationActivity::class.java)
    }

    /**
     * FeedbackActivity is also the target of createRateIntent, createReportIntent,
     * createReportSpecsIntent and createDocumentSearchIntent.
     */
    override fun createGiftCardsIntent(context: Context): Intent {
        return Intent(context, FeedbackActivity::class.java)
    }

    /**
     * A bare WebViewActivity Intent with no URL extra, like createWebViewIntent; openAppStore and
     * openExternalUrl pass a URL through WebViewActivity's launch helpers instead.
     */
    override fun createLoyaltyIntent(context: Context): Intent {
        return Intent(context, WebViewActivity::class.java)
    }

    /**
     * The only create method that nests its extras. LandingType.AUTHENTICATION sits under
     * "landingTypeKey" inside a Bundle stored as "bundleKey". The receiver must first fetch the
     * Bundle by "bundleKey" and then read the key from it. The value is not at "landingTypeKey" on
     * the Intent itself.
     */
    override fun createDocumentsIntent(context: Context): Intent {
        val serviceIntent = Intent(context, AuthenticationPageActivity::class.java)
        val bundle = Bundle()
        bundle.putSerializable("landingTypeKey", LandingType.AUTHENTICATION)
        serviceIntent.putExtra("bundleKey", bundle)
        // FLAG_ACTIVITY_NO_HISTORY keeps the launched Activity out of the back stack once the user
        // leaves it, so pressing Back from the next screen does not return to it.
        serviceIntent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY)
        return serviceIntent
    }

    override fun createTermsIntent(context: Context): Intent {
        return Intent(context, InboxActivity::class.java)
    }

    override fun createFAQIntent(context: Context): Intent {
        return Intent(context, ProductDetailsFragmentActivity::class.java)
    }

    override fun createGuidesIntent(context: Context): Intent {
        return Intent(context, DocumentViewingActivity::class.java)
    }

    /**
     * LeaderBoardPageActivity is also the target of createFeedbackIntent.
     */
    override fun createTutorialIntent(context: Context): Intent {
        return Intent(context, LeaderBoardPageActivity::class.java)
    }

    override fun createMapIntent(context: Context): Intent {
        return Intent(context, DocumentsPageActivity::class.java)
    }

    override fun createCameraIntent(context: Context): Intent {
        return Intent(context, ClaimsPageActivity::class.java)
    }

    /**
     * launchHomeActivityOnBack is forwarded unchanged, and this method adds nothing to the Intent
     * that createForceGoHomeIntent returns.
     */
    override fun createRouteIntent(context: Context, launchHomeActivityOnBack : Boolean): Intent {
        // Same factory as createDailyGiveawayIntent, but it also forwards launchHomeActivityOnBack.
        return DailyGiveawayActivity.createForceGoHomeIntent(context, launchHomeActivityOnBack)
    }

    /**
     * Builds a fresh ExpressOrder holding only the id and the flag, and hands it to
     * startDetailsWithFetch with true. notifyResult and openExpressOrder instead pass a full order
     * to startDetails. For example, ("A1", true) gives an order with orderId "A1" and podOrder
     * true. A null orderId is stored as is, with no check here.
     */
    override fun openScreenWithFlag(context: Context, orderId: String?, flag: Boolean) {
        // Fields other than orderId and podOrder keep whatever the no-argument ExpressOrder
        // constructor sets.
        val orderItem = ExpressOrder()
        orderItem.orderId = orderId
        orderItem.podOrder = flag
        ExpressOrderDetailsActivity.startDetailsWithFetch(context, orderItem, true)
    }

    /**
     * The unchecked cast throws ClassCastException for anything but a StockListItem, so callers
     * must pass one despite the Any parameter. The screen is started directly here through
     * StockOrderHistoryDetailActivity.start.
     */
    override fun notifyResultAsync(context: Context, item: Any) {
        StockOrderHistoryDetailActivity.start(context, item as StockListItem)
    }

    /**
     * The cast throws ClassCastException unless the argument is an ExpressOrder. After the cast it
     * makes the same call as openExpressOrder, which takes the typed order.
     */
    override fun notifyResult(context: Context, expressOrder: Any) {
        ExpressOrderDetailsActivity.startDetails(context, expressOrder as ExpressOrder)
    }

    /**
     * True only when the Context object itself is a HomePageActivity or a subclass; an application
     * context or a wrapper around the activity gives false.
     */
    override fun isHomePage(context: Context):Boolean {
        return context is HomePageActivity;
    }

    /**
     * An is check on null yields false, so a null activity is accepted here and in isStockPage and
     * answers false.
     */
    override fun isDailyGiveawayPage(activity: Activity?): Boolean {
    return activity is DailyGiveawayPageActivity
    }

    override fun isStockPage(activity: Activity?): Boolean{
    return activity is StockPageActivity

    }

    /**
     * Unlike isDailyGiveawayPage and isStockPage, this takes a non-null Activity, so callers
     * cannot pass null.
     */
    override fun isProductPage(activity: Activity): Boolean {
        return activity is ProductPageActivity
    }

    /**
     * Launches through DailyGiveawayPageActivity.start rather than returning an Intent; the
     * trailing return has no effect.
     */
    override fun startDailyGiveawayPage(context: Context) {
        DailyGiveawayPageActivity.start(context)
        return
    }

    /**
     * The link is handed to WebViewActivity.launchCardWebView, so this code opens it inside
     * WebViewActivity, not through an outside app.
     */
    override fun openAppStore(context: Context, link: String) {
        WebViewActivity.launchCardWebView(context, link)
    }

    /**
     * Both strings go to launchWithRedirect in the order address first, redirect second.
     */
    override fun openExternalUrl(context: Context, orderHistoryUrl: String, redirect: String) {
        WebViewActivity.launchWithRedirect(context, orderHistoryUrl, redirect)
    }

    /**
     * The referral code is forwarded unchanged to DailyGiveawayActivity.startWithReferral.
     */
    override fun openDeepLink(context: Context, referralCode: String) {
        DailyGiveawayActivity.startWithReferral(context, referralCode)
    }

    override fun createAboutIntent(context: Context): Intent {
        return Intent(context, ProductPageActivity::class.java)
    }

    override fun createStockListExportIntent(context: Context): Intent {
        return Intent(context, TruckStockListExportActivity::class.java)
    }

    override fun createBranchInformationIntent(context: Context): Intent {
        return Intent(context, BranchInformationActivity::class.java)
    }

    override fun createLegalIntent(context: Context): Intent {
        return Intent(context, SearchActivity::class.java)
    }

    override fun createAccountIntent(context: Context): Intent {
        return Intent(context, DocumentViewingActivity::class.java)
    }

    override fun createChatIntent(context: Context): Intent {
        return Intent(context, ScannerActivity::class.java)
    }

    override fun createWebViewIntent(context: Context): Intent {
        return Intent(context, WebViewActivity::class.java)
    }

    override fun createFeedbackIntent(context: Context): Intent {
        return Intent(context, LeaderBoardPageActivity::class.java)
    }

    override fun createHelpIntent(context: Context): Intent {
        return Intent(context, ExpressOrderActivity::class.java)
    }

    override fun createRewardsIntent(context: Context): Intent {
        return Intent(context, BranchInformationActivity::class.java)
    }

    override fun createSupportIntent(context: Context): Intent {
        return Intent(context, AhriFragmentActivity::class.java)
    }

    override fun createInboxIntent(context: Context): Intent {
        return Intent(context, TruckListActivity::class.java)
    }

    override fun createWelcomeIntent(context: Context): Intent {
        return Intent(context, PartsListPageActivity::class.java)
    }

    override fun createDynamicPageIntent(context: Context): Intent {
        return Intent(context, DynamicPageActivity::class.java)
    }

    override fun createCallIntent(context: Context): Intent {
        return Intent(context, SearchActivity::class.java)
    }

    override fun createEmailIntent(context: Context): Intent {
        return Intent(context, WarrantyPageActivity::class.java)
    }

    /**
     * Same bare Intent as createHomePageIntent, createMainIntent and getLandingIntent.
     */
    override fun createIntent(context: Context): Intent {
        return Intent(context, HomePageActivity::class.java)
    }

    override fun createMainIntent(context: Context): Intent {
        return Intent(context, HomePageActivity::class.java)
    }

    override fun getLandingIntent(context: Context): Intent {
        return Intent(context, HomePageActivity::class.java)
    }

    /**
     * SearchActivity must read the extras under exactly these keys, "searchModeKey" and
     * "fromBarcodeScanner"; its other three Intents here carry neither.
     */
    override fun createScannerIntent(context: Context): Intent {
        // The search opens its scanner at once and searches the code it reads.
        return Intent(context, SearchActivity::class.java).putExtra("searchModeKey", "searchProducts").putExtra("fromBarcodeScanner", true)
    }

    override fun createSurveyIntent(context: Context): Intent {
        return Intent(context, AhriPageActivity::class.java)
    }

    override fun createWarrantyIntent(context: Context): Intent {
        return Intent(context, WarrantyFragmentActivity::class.java)
    }

    override fun createRateIntent(context: Context): Intent {
        return Intent(context, FeedbackActivity::class.java)
    }

    override fun createReportIntent(context: Context): Intent {
        return Intent(context, FeedbackActivity::class.java)
    }

    override fun createReportSpecsIntent(context: Context): Intent {
        return Intent(context, FeedbackActivity::class.java)
    }

    override fun createDocumentSearchIntent(context: Context): Intent {
        return Intent(context, FeedbackActivity::class.java)
    }

    /**
     * Starts from the same factory Intent as createDailyGiveawayIntent and adds one extra on top.
     */
    override fun createGiveawayListIntent(context: Context): Intent {
        // The giveaway list is the prizes page of the giveaway screen.
        val intent = DailyGiveawayActivity.createIntent(context)
        // putExtra replaces any value the factory may already have stored under "currentFragment".
        intent.putExtra("currentFragment", "dg_prizes")
        return intent
    }

    /**
     * Same call as notifyResult, but the typed parameter needs no cast.
     */
    override fun openExpressOrder(context: Context, order: ExpressOrder) {
        ExpressOrderDetailsActivity.startDetails(context, order)
    }

    // === Data-Driven View Creation ===

    override fun createModuleViewHolder(
        view: View,
        lifecycleOwner: LifecycleOwner,
        activity: Activity?,
        genericModuleData: GenericModuleData?
    ): RecyclerView.ViewHolder {
        // Looks up ViewHolderFactory from ServiceLocator on every call, so it must be registered
        // before the first call. All four arguments pass through unchanged, and a null activity or
        // genericModuleData is not checked here.
        return ServiceLocator.get(ViewHolderFactory::class.java).createModuleViewHolder(
            view, lifecycleOwner, activity, genericModuleData
        )
    }
}
