/*
 * Koin module definitions: appModule binds ModuleViewProvider to a single QrPaymentNavigator built
 * from the Android context. The view-model, domain and data fields all refer to that same module
 * object.
 */
package di.modules

import app.navigation2.ModuleViewProvider
import org.koin.android.ext.koin.androidContext
import org.koin.core.module.Module
import org.koin.dsl.module
import app.payments.navigation.QrPaymentNavigator

object AppModules {
  @JvmField
  val appModule: Module = module {
    single<ModuleViewProvider> { QrPaymentNavigator(androidContext()) }
  }

  @JvmField
  val viewModelModule: Module = di.modules.AppModules.appModule
  @JvmField
  val domainModule: Module = di.modules.AppModules.appModule
  @JvmField
  val dataModule: Module = di.modules.AppModules.appModule
}
