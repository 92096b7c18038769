package app.util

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

    private val StagingBaseUrl = "https://m2-staging.store.example/"
    private val ProductionBaseUrl = "https://www.store.example/"
}
