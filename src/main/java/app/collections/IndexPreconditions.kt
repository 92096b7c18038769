/*
 * Private subclass of IndexChecks that adds no members of its own.
 */
package app.collections

private open class IndexPreconditions : IndexChecks()
