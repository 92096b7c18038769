package coroutines

/**
 * Base of the coroutine support helpers.
 */
internal open class CoroutineSupportBase
