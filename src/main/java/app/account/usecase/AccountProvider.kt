/*
 * Contract for picking the current Account, or null when none exists.
 */
package app.account.usecase

import com.selveno.domain.models.userInfo.Account

interface AccountProvider {
    operator fun invoke(): Account?
}
