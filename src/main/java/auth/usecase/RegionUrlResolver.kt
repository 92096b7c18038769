/*
 * Chooses where a URL should point, then normalizes it. S3 URLs skip relocation. Otherwise the
 * first matching rule wins, in this order: a configured region setup, a remembered repository
 * state, an e-commerce user with ordering enabled, and finally the app base URL plus the input's
 * path and query.
 */
package auth.usecase

import app.account.usecase.IsUserECommerceUseCaseContract
import app.config.AppConfig
import app.data.BaseViewModel
import java.net.MalformedURLException
import java.net.URL

internal class RegionUrlResolver(
    private val repository: BaseViewModel,
    private val isUserECommerceUseCase: IsUserECommerceUseCaseContract
) : UrlResolver {

    override fun resolveUrl(url: String?): String? {
        var localizedUrl = url
        // S3 URLs are only normalized, never relocated
        if (localizedUrl.isS3Url()) return localizedUrl.normalizeUrl()

        when {
            isRegionUrlSetupFromConfig() -> {
                localizedUrl = repository.replaceRegionUrl(
                    localizedUrl,
                    AppConfig.REGION_URL_SETUP_FROM_CONFIG_CARD
                )
            }

            shouldUseRepositoryUrl() -> {
                localizedUrl = repository.appendAppRegionUrl(localizedUrl)
            }

            isUserECommerceUseCase.value() && repository.isOrderingEnabled() -> {
                // The readPreference result for the URL replaces it; a null input skips the lookup
                // and stays null.
                localizedUrl = localizedUrl?.let { repository.readPreference(it) }
            }

            else -> {
                localizedUrl = localizedUrl.extractUrlFile()?.let {
                    AppConfig.baseUrl + it
                }
                localizedUrl = localizedUrl ?: AppConfig.baseUrl
            }
        }

        return localizedUrl.normalizeUrl()
    }

    private fun String?.extractUrlFile(): String? {
        return try {
            URL(this).file.takeIf { !it.isNullOrBlank() }
        } catch (ex: MalformedURLException) {
            null
        }
    }

    /**
     * Any non-blank configured value selects the config branch ahead of every other rule.
     */
    private fun isRegionUrlSetupFromConfig() = AppConfig.REGION_URL_SETUP_FROM_CONFIG_CARD.isNotBlank()

    private fun shouldUseRepositoryUrl(): Boolean {
        return repository.isRemembered()
    }
    /**
     * A plain substring match, so the S3 host name anywhere in the URL counts.
     */
    private fun String?.isS3Url(): Boolean {
        return this != null && this.contains("s3.amazonaws.com")
    }

    // Collapses doubled slashes in the file part; returns the input unchanged when it cannot be parsed
    private fun String?.normalizeUrl(): String? {
        if (this.isNullOrBlank()) return this

        return try {
            val uri = URL(this)
            uri.path ?: return this
            return String.format(
                "%s://%s%s",
                uri.protocol,
                uri.authority,
                uri.file.replace("//", "/").replace("//", "/")
            )
        } catch (ex: MalformedURLException) {
            this
        }
    }
}
