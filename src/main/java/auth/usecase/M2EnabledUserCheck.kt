/*
 * Contract for the M2-enabled check that LoginUrlRewriter consults before adding the token.
 */
package auth.usecase

interface M2EnabledUserCheck {
    fun invoke(): Boolean
}
