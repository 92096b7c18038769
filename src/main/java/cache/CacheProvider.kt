package cache

/**
 * Cache registered in the data module.
 */
interface CacheProvider
