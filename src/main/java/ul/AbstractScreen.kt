package ul

/**
 * The common base of the app's screens.
 */
abstract class AbstractScreen
