/*
 * Private subclass of RangeChecks that adds no members of its own.
 */
package app.collections

private open class RangePreconditions : RangeChecks()
