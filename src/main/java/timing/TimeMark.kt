package timing

/**
 * A point in time read from a time source.
 */
abstract class TimeMark
