/*
 * Provides a memberless CustomerMarker implementation.
 */
package app.account.usecase

class NullCustomerMarker : CustomerMarker
