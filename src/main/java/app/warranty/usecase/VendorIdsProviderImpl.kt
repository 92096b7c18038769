/*
 * Returns a fresh list of vendor id strings on each call, chosen by checking the package type
 * through AppConfig with the stored Context.
 */
package app.warranty.usecase

import android.content.Context
import app.config.AppConfig

class VendorIdsProviderImpl(private val context: Context) : VendorIdsProvider {
    override operator fun invoke(): List<String> {
        val debug = AppConfig.isDebugPackage(context)

        val stagging = AppConfig.isStagingPackage(context)

        // Debug and staging builds get one extra vendor id
        return if (debug || stagging) {
            // The extra id is appended last, so the first three entries match the other branch in
            // the same order.
            listOf("34582", "74754", "79674", "3054")
        } else {
            listOf("34582", "74754", "79674")
        }
    }
}
