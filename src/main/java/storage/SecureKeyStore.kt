/*
 * Puts two key-value interfaces over one private SharedPreferences file, so the app's
 * KeyValueStore calls and Auth0's Storage calls read and write the same keys. Every setter treats
 * null as removal, and every getter returns null for a missing key instead of a default. Writes
 * use apply(), so they reach disk asynchronously but are visible to reads at once.
 */
package storage

import android.content.Context
import android.content.SharedPreferences
import com.auth0.android.authentication.storage.Storage

/**
 * Private SharedPreferences store; also serves as the Auth0 [Storage] under the
 * SecureCredentialsManager, which encrypts what it keeps there.
 */
class SecureKeyStore(context: Context) : KeyValueStore, Storage {

    /**
     * The file name is fixed, so every instance shares the same preferences.
     */
    private val prefs: SharedPreferences =
        context.getSharedPreferences("secure_key_store", Context.MODE_PRIVATE)

    override fun putString(key: String, value: String?) {
        if (value == null) remove(key) else prefs.edit().putString(key, value).apply()
    }

    override fun getString(key: String): String? = prefs.getString(key, null)

    override fun putBoolean(key: String, value: Boolean?) {
        if (value == null) remove(key) else prefs.edit().putBoolean(key, value).apply()
    }

    /**
     * contains is checked first because getBoolean always needs a default; a missing key gives
     * null, not false.
     */
    override fun getBoolean(key: String): Boolean? =
        if (prefs.contains(key)) prefs.getBoolean(key, false) else null

    override fun putLong(key: String, value: Long?) {
        if (value == null) remove(key) else prefs.edit().putLong(key, value).apply()
    }

    override fun getLong(key: String): Long? =
        if (prefs.contains(key)) prefs.getLong(key, 0L) else null

    override fun remove(key: String) {
        prefs.edit().remove(key).apply()
    }

    /**
     * The Storage overloads delegate to the KeyValueStore methods, so a key written through one
     * interface reads back through the other.
     */
    override fun store(name: String, value: Long?) = putLong(name, value)

    /**
     * Ints are stored as ints; the type read must match the type written, since SharedPreferences
     * throws when, say, getInt meets a long.
     */
    override fun store(name: String, value: Int?) {
        if (value == null) remove(name) else prefs.edit().putInt(name, value).apply()
    }

    override fun store(name: String, value: String?) = putString(name, value)

    override fun store(name: String, value: Boolean?) = putBoolean(name, value)

    override fun retrieveLong(name: String): Long? = getLong(name)

    override fun retrieveString(name: String): String? = getString(name)

    override fun retrieveInteger(name: String): Int? =
        if (prefs.contains(name)) prefs.getInt(name, 0) else null

    override fun retrieveBoolean(name: String): Boolean? = getBoolean(name)
}
