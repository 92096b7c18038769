/*
 * Reads customerInfo from the given BaseViewModel on each call without caching it, so it reflects
 * that object's current value.
 */
package app.account.usecase

import app.data.BaseViewModel
import com.selveno.domain.models.userInfo.CustomerInfoData

/**
 * Returns the repository's cached customer info, or null when none is held.
 */
class CustomerInfoProviderImpl(private val userRepository: BaseViewModel) : CustomerInfoProvider {
    override fun invoke(): CustomerInfoData? {
        return userRepository.customerInfo
    }
}
