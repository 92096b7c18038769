/*
 * Declares an invokable source that returns customer info, or null when none exists.
 */
package app.account.usecase

import com.selveno.domain.models.userInfo.CustomerInfoData

interface CustomerInfoProvider{
    operator fun invoke(): CustomerInfoData?
}
