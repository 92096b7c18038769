/*
 * Contract for reading the current claim filter synchronously through invoke.
 */
package app.warranty.usecase

import app.claims.ClaimFilter

interface ClaimFilterProvider {
    operator fun invoke(): ClaimFilter
}
