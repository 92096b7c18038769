/*
 * Declares the navigation contract used to reach other screens. Most members take a Context and
 * return an Intent for the caller to use. The open*, startDailyGiveawayPage, openScreenWithFlag
 * and notifyResult* members return nothing, so whatever navigation they cause happens inside the
 * implementation. The is* members report which page an activity or context shows, and
 * createModuleViewHolder builds a list row for generic module data. The interface holds no state.
 */
package app.navigation2

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.view.View
import androidx.lifecycle.LifecycleOwner
import androidx.recyclerview.widget.RecyclerView
import com.selveno.domain.models.genericLayout.GenericModuleData
import com.selveno.domain.models.orders.ExpressOrder

interface NavigationIntents {

    /**
     * Every create...Intent method here returns a non-null Intent except createShareIntent, and
     * createRouteIntent is the only one that takes more than a Context.
     */
    fun createDailyGiveawayIntent(context: Context): Intent
    fun createProfileIntent(context: Context): Intent
    fun createAhriIntent(context: Context): Intent
    fun createAboutIntent(context: Context): Intent
    fun createSearchIntent(context: Context): Intent
    /**
     * isLocal has no default value, so every caller must pass it explicitly.
     */
    fun createRouteIntent(context: Context, isLocal: Boolean): Intent
    fun createClaimsIntent(context: Context): Intent
    fun createStockListExportIntent(context: Context): Intent
    fun createBranchInformationIntent(context: Context): Intent
    fun createLegalIntent(context: Context): Intent
    fun createAccountIntent(context: Context): Intent
    fun createChatIntent(context: Context): Intent
    fun createCameraIntent(context: Context): Intent
    fun createWebViewIntent(context: Context): Intent
    fun createDashboardIntent(context: Context): Intent
    fun createDocumentsIntent(context: Context): Intent
    fun createFeedbackIntent(context: Context): Intent
    fun createHelpIntent(context: Context): Intent
    fun createNotificationsIntent(context: Context): Intent
    fun createSettingsPageIntent(context: Context): Intent
    fun createRewardsIntent(context: Context): Intent
    fun createSupportIntent(context: Context): Intent
    fun createTutorialIntent(context: Context): Intent
    fun createHomePageIntent(context: Context): Intent
    fun createInboxIntent(context: Context): Intent
    fun createWelcomeIntent(context: Context): Intent
    fun createDynamicPageIntent(context: Context): Intent
    fun createStockPageIntent(context: Context): Intent
    fun createCallIntent(context: Context): Intent
    fun createMapIntent(context: Context): Intent
    fun createEmailIntent(context: Context): Intent
    /**
     * Nullable return: callers must check for null before using the result, because
     * implementations are allowed to return no intent.
     */
    fun createShareIntent(context: Context): Intent?
    fun createCartIntent(context: Context): Intent
    fun createCheckoutIntent(context: Context): Intent
    fun createScanAndStockIntent(context: Context): Intent
    fun createRegisterIntent(context: Context): Intent
    fun createFavoritesIntent(context: Context): Intent
    fun createCategoriesIntent(context: Context): Intent
    fun createBrandsIntent(context: Context): Intent
    fun createRecommendationsIntent(context: Context): Intent
    fun createReviewsIntent(context: Context): Intent
    fun createQuickOrderIntent(context: Context): Intent
    fun createBulkOrderIntent(context: Context): Intent
    fun createPromotionsIntent(context: Context): Intent
    fun createCouponsIntent(context: Context): Intent
    fun createGiftCardsIntent(context: Context): Intent
    fun createLoyaltyIntent(context: Context): Intent
    fun createTermsIntent(context: Context): Intent
    fun createFAQIntent(context: Context): Intent
    fun createGuidesIntent(context: Context): Intent
    fun createIntent(context: Context): Intent
    fun createMainIntent(context: Context): Intent
    fun getLandingIntent(context: Context): Intent
    fun createScannerIntent(context: Context): Intent
    fun createSurveyIntent(context: Context): Intent
    fun createWarrantyIntent(context: Context): Intent
    fun createRateIntent(context: Context): Intent
    fun createReportIntent(context: Context): Intent
    fun createReportSpecsIntent(context: Context): Intent
    fun createDocumentSearchIntent(context: Context): Intent
    fun createGiveawayListIntent(context: Context): Intent
    /**
     * The open* methods return Unit, so the caller gets no Intent back and cannot add flags or
     * extras before navigation happens.
     */
    fun openExpressOrder(context: Context, order: ExpressOrder)
    /**
     * Both url and title are non-null, so a caller must supply a title even when it has none to
     * show.
     */
    fun openExternalUrl(context: Context, url: String, title: String)
    fun openDeepLink(context: Context, deepLink: String)
    fun openAppStore(context: Context, packageName: String)
    /**
     * The activity may be null here, unlike in isProductPage, so implementations must handle a
     * missing activity.
     */
    fun isDailyGiveawayPage(activity: Activity?): Boolean
    /**
     * Unlike isDailyGiveawayPage and isStockPage, this takes a non-null Activity, so a caller
     * holding an Activity? must check it first.
     */
    fun isProductPage(activity: Activity): Boolean
    fun isStockPage(activity: Activity?): Boolean
    /**
     * Takes a Context rather than an Activity, so it can be asked from any context.
     */
    fun isHomePage(context: Context): Boolean
    /**
     * flag may be null; shouldLogout has no default, so each caller states it.
     */
    fun openScreenWithFlag(context: Context, flag: String?, shouldLogout: Boolean)
    fun startDailyGiveawayPage(context: Context)
    /**
     * result is typed Any, so the compiler does not check what is passed; the implementation
     * decides which types it handles.
     */
    fun notifyResult(context: Context, result: Any)

    /**
     * Has the same parameters as notifyResult and returns Unit, so this interface gives a caller
     * no way to wait for or observe completion.
     */
    fun notifyResultAsync(context: Context, result: Any)

    /**
     * Both the activity, named context here, and moduleData are nullable, yet the return type is
     * non-null, so implementations must still produce a holder when either is missing.
     */
    fun createModuleViewHolder(
        view: View,
        lifecycleOwner: LifecycleOwner,
        context: Activity?,
        moduleData: GenericModuleData?
    ): RecyclerView.ViewHolder
}
