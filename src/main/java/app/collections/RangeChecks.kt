package app.collections

/**
 * Base of the range preconditions, as IndexChecks is of the index preconditions.
 */
internal open class RangeChecks
