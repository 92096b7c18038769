package app.navigation2

/**
 * Marks the objects that navigation can be handed to.
 */
interface NavigationHandler
