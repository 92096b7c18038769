package app.util

/**
 * The process-wide cache singleton registered in Koin; nothing reads members from it.
 */
class LocalCache
