package reflection

/**
 * A reflected element that declares members, such as a class.
 */
interface DeclarationContainer
