/*
 * Returns the session's status label as the region code only for the CE brand, and null for every
 * other brand.
 */
package app.account.usecase

import app.config.AppConfig
import app.data.BaseViewModel as UserSession
import app.domain.Brand2 as Brand

class RegionCodeUseCase(private val userRepository: UserSession) : RegionCodeProvider{
    override fun invoke(): String? {
        // The brand comparison ignores case, and getStatusLabel is only called when the brands
        // match.
        return if (!AppConfig.brandName.equals(Brand.CE.toString(), ignoreCase = true)) null
        else userRepository.getStatusLabel(true)
    }
}
