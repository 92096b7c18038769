package app.ordering

/*** This class Derived from the extended Ordering class,
 * @see Ordering
 * @see ExtendedOrdering
 * */
internal open class DerivedOrdering: ExtendedOrdering()
