package cache

import android.content.Context
import storage.KeyValueStore

/**
 * The data module's [CacheProvider], kept on the app context and the key-value store.
 */
class CacheImpl(
    private val context: Context,
    private val store: KeyValueStore
) : CacheProvider
