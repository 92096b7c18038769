/*
 * Gathers four module and settings objects behind one singleton.
 */
package app.brand

import app.claimsettings.ClaimSettings
import app.di.AppModule
import app.injection.DataModules
import app.warranty.WarrantySettings

object BrandRegistry {
    @JvmField
    val primaryBrand = AppModule.appModule
    @JvmField
    val secondaryBrand = DataModules.module
    @JvmField
    val tertiaryBrand = WarrantySettings.settings
    @JvmField
    val quaternaryBrand = ClaimSettings.settings
}
