/*
 * Declares a marker interface with no members, which classes implement to be tagged as this type.
 */
package app.account.usecase

interface CustomerMarker
