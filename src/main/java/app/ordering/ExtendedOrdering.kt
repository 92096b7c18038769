package app.ordering

/** This class extends the Ordering class.
 * @see Ordering
 */
internal open class ExtendedOrdering: Ordering()
