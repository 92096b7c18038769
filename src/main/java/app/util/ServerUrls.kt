package app.util

import app.config.AppConfig

/**
 * Entry point for Java callers to access the server URLs.
 */
object ServerUrls {

    @JvmStatic
    fun stagingBaseUrl(): String = StagingBaseUrl

    @JvmStatic
    fun productionBaseUrl(): String = ProductionBaseUrl

    /**
     * Returns the same value as stagingBaseUrl().
     */
    @JvmStatic
    fun stagingUrl(): String = StagingBaseUrl

    /**
     * Each host is a setting (system property or environment variable STAGING_BASE_URL /
     * PRODUCTION_BASE_URL), so a build or a test can point the app at another server.
     */
    private val StagingBaseUrl = AppConfig.setting("STAGING_BASE_URL", "https://m2-staging.store.example/")
    private val ProductionBaseUrl = AppConfig.setting("PRODUCTION_BASE_URL", "https://www.store.example/")
}
