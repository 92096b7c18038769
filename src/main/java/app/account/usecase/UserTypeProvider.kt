/*
 * Declares an invokable source that returns a UserRole.
 */
package app.account.usecase

import app.domain.UserRole

interface UserTypeProvider{
    operator fun invoke(): UserRole
}
