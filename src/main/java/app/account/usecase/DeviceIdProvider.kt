package app.account.usecase

/**
 * May return null when no id is available.
 */
interface DeviceIdProvider{
    fun getAuthToken(): String?
}
