/*
 * Builds a user agent of the form ContractorAssist-brand-version-userId. The static userAgent
 * entry forwards to the nested builder, which reads the version name and takes the user id from
 * the controller held in Koin.
 */
package app.util

import android.content.Context
import app.domain.Brand2
import app.services.ContractorAssistController
import org.koin.java.KoinJavaComponent

object AppUserAgent {

    @JvmStatic
    fun userAgent(context: Context): String {
        return Companion.buildUserAgent(context)
    }

    object Companion {

        /**
         * Builds the user agent string from the brand, the application version and the user id.
         */
        fun buildUserAgent(context: Context): String {
            // An unresolved alias leaves an empty brand, giving ContractorAssist--version-userId.
            val brand = Brand2.fromAlias("EC") ?: ""
            // Removes the build marker wherever it occurs, so a version name of 1.2.JENKINS_BUILD
            // becomes 1.2.
            val appLabel = AppUtils.getApplicationVersionName(context)
                .replace(
                    ".JENKINS_BUILD", ""
                )

            val userId = KoinJavaComponent.get<ContractorAssistController>(ContractorAssistController::class.java).getUserId()
            return "ContractorAssist-$brand-$appLabel-$userId"
        }

    }
}
