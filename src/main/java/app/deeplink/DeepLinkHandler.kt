/*
 * Turns an incoming link into a launch URL for a brand app and starts it. The location and q query
 * parameters fill the URL's path and query. The brand and the environment suffix come from
 * mapBrand and environmentSuffix, which are called with fixed arguments. If the launch throws, the
 * handler retries with the brand's Home URL. When the brand or the suffix is empty, it instead
 * logs the link and opens this app's home page. Logger and NavigationIntents are taken from
 * ServiceLocator only at the point they are needed.
 */
package app.deeplink

import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import logging.Logger
import app.util.BuildEnvironment
import app.util.BrandCode as BusinessUnit
import app.domain.LandingType
import koin.locator.ServiceLocator
import app.navigation2.NavigationIntents

class DeepLinkHandler : DeepLinkResolver {

    override fun handleDeepLink(context: Context?, deeplink: Uri?) {
        if (context == null || deeplink == null) {
            logUnresolvedLink(deeplink)
            return
        }
        deeplink.let { safeLink ->
            val environment = safeLink.getQueryParameter(QUERY_LOCATION).orEmpty()
            val service = safeLink.getQueryParameter(QUERY_SERVICE).orEmpty()

            val brand = mapBrand("ECM")
            val environmentSuffix = environmentSuffix("release")

            // An empty suffix leaves the scheme as Launch followed by the brand name alone.
            val url = "Launch${brand}${environmentSuffix}://$environment?" +
                    "$QUERY_SERVICE=$service"

            // startActivity throws when no activity handles the URL, which sends control to the
            // fallback below.
            try {
                context.launchUrl(url)
            } catch (exception: Exception) {
                // A failure of this Home launch is not caught here.
                if (!isUnresolvedBcName(brand) && !isUnresolvedEnvironment(environmentSuffix)) {
                    context.launchUrl("Launch${brand}${environmentSuffix}://Home")
                } else {
                    logUnresolvedLink(deeplink)
                    context.openHome()
                }
            }
        }
    }

    private fun isUnresolvedBcName(brand: String): Boolean = brand.isEmpty()

    private fun isUnresolvedEnvironment(environment: String): Boolean = environment.isEmpty()

    private fun Context.launchUrl(appDeepLinkUrl: String) {
        Intent().apply {
            data = Uri.parse(appDeepLinkUrl)
        }.also {
            startActivity(it)
        }
    }

    private fun logUnresolvedLink(deeplink: Uri?) {
        val logger = ServiceLocator.get(Logger::class.java)
        val message = "Deeplink buCode and/or environment are empty. $deeplink"

        logger.log(
            Logger.DEFAULT_LEVEL,
            "DeepLinkRouterResolver route",
            message,
            true
        )
    }

    /**
     * Any code not listed, null included, maps to an empty string.
     */
    private fun mapBrand(buCode: String?): String =
        when (buCode) {
            BusinessUnit.CE.code -> BrandType.CE.name
            BusinessUnit.BK.code -> BrandType.BK.name
            BusinessUnit.EC.code -> BrandType.EC.name
            BusinessUnit.FCS.code -> BrandType.FCS.name
            BusinessUnit.GM.code -> BrandType.GM.name
            BusinessUnit.HC.code -> BrandType.HC.name
            BusinessUnit.HM.code -> BrandType.HM.name
            BusinessUnit.PP.code -> BrandType.PP.name
            BusinessUnit.TE.code -> BrandType.TE.name
            else -> ""
        }

    /**
     * A case-insensitive match on BuildEnvironment.RELEASE gives no suffix; anything else, null
     * included, gives Dev.
     */
    private fun environmentSuffix(environment: String?): String =
        if (environment.equals(BuildEnvironment.RELEASE.toString(), true)) "" else "Dev"

    /**
     * The home intent uses CLEAR_TOP and nests LandingType.HOME in a bundle stored under
     * bundleKey.
     */
    private fun Context.openHome() {
        val navigationIntents = ServiceLocator.get(NavigationIntents::class.java)
        val intent = navigationIntents.createHomePageIntent(applicationContext)
        val bundle = Bundle()
        bundle.putSerializable("landingTypeKey", LandingType.HOME)
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
        intent.putExtra("bundleKey", bundle)
        startActivity(intent)
    }

    companion object {
        private const val QUERY_LOCATION = "location"
        private const val QUERY_SERVICE = "q"
    }
}
