package storage

/**
 * KeyValueStore - Interface for key-value storage
 *
 * Provides basic get/put operations for storing primitive types and strings.
 */
interface KeyValueStore {
    /**
     * Values are nullable on both sides, so a stored null must be told apart from a missing key by
     * the implementation.
     */
    fun putString(key: String, value: String?)
    fun getString(key: String): String?

    fun putBoolean(key: String, value: Boolean?)
    fun getBoolean(key: String): Boolean?

    fun putLong(key: String, value: Long?)
    fun getLong(key: String): Long?

    fun remove(key: String)
}
