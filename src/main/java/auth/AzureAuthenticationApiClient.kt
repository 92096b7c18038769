package auth

/**
 * Retrofit service of the Azure authentication host (AppConfig.AZURE_CURRENT_BASE_URL).
 */
interface AzureAuthenticationApiClient
