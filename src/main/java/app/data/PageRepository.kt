package app.data

/**
 * The source of the server-driven page layouts; its implementation, GenericPageController, is
 * shared through Koin under this type. It declares no members of its own.
 */
interface PageRepository
