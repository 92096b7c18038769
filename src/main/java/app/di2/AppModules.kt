/*
 * Builds one Koin module that wires the app's controllers, repositories, HTTP client, Retrofit
 * APIs, Rx schedulers, web view clients and one view model. Most entries are singles, made on
 * first lookup and then shared; PermissionChecker and BaseWebViewClient are factories that make a
 * new object on each lookup. Several interface bindings resolve an already registered controller
 * and cast it, so the interface and the controller share one instance. Every Retrofit API resolves
 * the OkHttpClient single, which in turn resolves the Interceptor single.
 */
package app.di2

import app.api.BarcodeMetadataApi
import app.api.BranchApi
import app.api.ContractorProfileApi
import app.api.WarrantyClaimApi
import app.api.ContractorAssistApi
import app.api.ModuleApi
import app.api.ProductApi
import app.api.ProductSearchApi
import app.api.StockApi
import app.api.UserInfoApi
import app.config.BUConstants
import app.config.DateLocaleProvider
import appbase.AppContext
import app.data.BranchLocator
import app.data.OrderService
import app.data.SearchRepository
import app.data.SessionStore
import app.data.StockRepository
import app.data.PageRepository
import logging.Logger
import network.NetworkChecker
import api.RetrofitFactory.createRetrofitService
import app.services.AnalyticsController
import app.services.BarcodeRulesManager
import app.services.BranchInformationController
import app.services.BrandsController
import app.services.ClaimsPresenter
import app.services.ContractorAssistController
import app.services.DailyGiveawayPresenter
import app.services.EntitlementPopUp
import app.services.FlashlightHelper
import app.services.OrdersController
import app.services.PartsListController
import app.services.ProductDetailsController
import app.services.ScanInventoryRepository
import app.services.SearchController
import app.services.GenericPageController
import app.services.UAShipController
import app.util.AppUtils
import app.util.GlideImageLoader
import app.util.GuestWebViewClient
import app.util.LocalCache
import app.util.LocationTracker
import app.util.MobileLoginWebViewClient
import app.util.PermissionChecker
import app.util.AppPreferences
import app.util.BaseWebViewClient
import com.es.CEdev.framework.AuthenticationViewModel
import com.es.CEdev.utils.RetrofitInterceptor
import com.google.firebase.crashlytics.FirebaseCrashlytics
import usage.api.UsageTrackingApi
import usage.api.OrdersApi
import android.content.pm.ApplicationInfo
import android.webkit.WebView
import okhttp3.Interceptor
import okhttp3.OkHttpClient
import okhttp3.logging.HttpLoggingInterceptor
import org.koin.android.ext.koin.androidApplication
import org.koin.android.ext.koin.androidContext
import org.koin.androidx.viewmodel.dsl.viewModel
import org.koin.core.qualifier.named
import org.koin.dsl.module
import retrofit2.adapter.rxjava3.RxJava3CallAdapterFactory
import java.net.URL
import rx.Scheduler

val appModule = module {
    single<BrandsController> { BrandsController(androidContext()) }
    single<ContractorAssistController> { ContractorAssistController(androidContext()) }
    // Builds its own ContractorAssistController rather than resolving the single above, so lookups
    // of SessionStore and of ContractorAssistController return two different instances.
    single<SessionStore> { ContractorAssistController(androidContext())  }
    single<DailyGiveawayPresenter> { DailyGiveawayPresenter(androidContext())  }
    single<ClaimsPresenter> { ClaimsPresenter(androidContext())  }
    // The bare get() resolves the second argument by the constructor parameter's declared type; if
    // no definition here matches that type, creating this controller throws.
    single<ProductDetailsController> { ProductDetailsController(androidContext(), this.get())  }
    single<ScanInventoryRepository> { ScanInventoryRepository(androidContext())  }
    single<OrdersController> { OrdersController(androidContext())  }
    single<PartsListController> { PartsListController(androidContext())  }
    // Scheduler here is the RxJava 1 type imported from rx, so only the RXJ1-named singles can
    // satisfy these lookups.
    single<BranchInformationController> { BranchInformationController(androidContext(), this.get<Scheduler>(qualifier = named("IO Thread RXJ1")), this.get<Scheduler>(qualifier = named("Main Thread RXJ1")), this.get<DateLocaleProvider>()) }
    single<GenericPageController> { GenericPageController(androidContext(), this.get<Scheduler>(qualifier = named("IO Thread RXJ1")), this.get<Scheduler>(qualifier = named("Main Thread RXJ1")), this.get<DateLocaleProvider>()) }
    single<SearchController> { SearchController(androidContext())  }
    single<UAShipController> { UAShipController(androidContext())  }
    // The cast runs on the first OrderService lookup and throws ClassCastException if
    // OrdersController does not implement OrderService; the StockRepository, BranchLocator and
    // SearchRepository bindings follow the same pattern.
    single<OrderService> { this.get<OrdersController>() as OrderService }
    single<StockRepository> { this.get<ScanInventoryRepository>() as StockRepository }
    // This returns the same GenericPageController singleton, so PageRepository and GenericPageController
    // share one instance and its state.
    single<PageRepository> { this.get<GenericPageController>() as PageRepository }
    // One AppUtils instance is made and reused for every DateLocaleProvider lookup, including both
    // controllers above.
    single<DateLocaleProvider> { AppUtils()   }
    single<BranchLocator> { this.get<BranchInformationController>() as BranchLocator }
    single<SearchRepository> { this.get<SearchController>() as SearchRepository }
    // The cast requires the running Application to be an AppContext, otherwise the first lookup
    // throws ClassCastException; LocationTracker below relies on the same cast.
    single<AnalyticsController> { AnalyticsController(androidApplication() as AppContext) }
    single<BarcodeRulesManager> { BarcodeRulesManager(androidContext(), this.get<Scheduler>(qualifier = named("IO Thread RXJ1")), this.get<Scheduler>(qualifier = named("Main Thread RXJ1"))) }
    single<Logger> { Logger(androidContext()) }
    single<NetworkChecker> { NetworkChecker() }
    single<FlashlightHelper> { FlashlightHelper(androidContext()) }
    // A new PermissionChecker is made on every lookup, so callers share no state through it.
    factory<PermissionChecker> { PermissionChecker(androidContext())    }
    single<LocalCache> { LocalCache() }
    // This interceptor is added to the OkHttpClient below and so takes part in every Retrofit call
    // made here.
    single<Interceptor> { RetrofitInterceptor(androidContext()) }
    single<OkHttpClient> { // fails early on a malformed base URL
          val host = URL(BUConstants.BU_SPECIFIC_CURRENT_API).host
          
          val logging = HttpLoggingInterceptor()
          // Logging is BODY only when the app's flags have the FLAG_DEBUGGABLE bit set, so the
          // masked value is non-zero; a release build gets NONE and logs nothing.
          logging.setLevel(if ((androidContext().applicationInfo.flags and ApplicationInfo.FLAG_DEBUGGABLE) != 0) HttpLoggingInterceptor.Level.BODY else HttpLoggingInterceptor.Level.NONE)
          
          // OkHttp runs application interceptors in the order they are added, so the logger sees
          // each request before RetrofitInterceptor changes it, and sees the response after
          // RetrofitInterceptor returns it.
          OkHttpClient.Builder()
              .addInterceptor(logging)
              .addInterceptor(this@single.get<Interceptor>())
                  .build()
              }
    // This logger is separate from the one built inside the OkHttpClient above, but it uses the
    // same debuggable rule for its level.
    single<HttpLoggingInterceptor> { val logging = HttpLoggingInterceptor()
          logging.setLevel(if ((androidContext().applicationInfo.flags and ApplicationInfo.FLAG_DEBUGGABLE) != 0) HttpLoggingInterceptor.Level.BODY else HttpLoggingInterceptor.Level.NONE)
          logging }
    // Unlike the client above, this builder carries only the logger and not RetrofitInterceptor.
    // Because it is a single, every caller gets the same mutable builder, so anything one caller
    // adds to it is still there for later callers.
    single<OkHttpClient.Builder> { // fails early on a malformed base URL
          val host = URL(BUConstants.BU_SPECIFIC_CURRENT_API).host
          
          val logging = HttpLoggingInterceptor()
          logging.setLevel(if ((androidContext().applicationInfo.flags and ApplicationInfo.FLAG_DEBUGGABLE) != 0) HttpLoggingInterceptor.Level.BODY else HttpLoggingInterceptor.Level.NONE)
          
          OkHttpClient.Builder()
              .addInterceptor(logging)
              }
    // Every API uses the same base URL and the one shared OkHttpClient, so all of them get the
    // same interceptors and logging.
    single<BarcodeMetadataApi> { createRetrofitService(BarcodeMetadataApi::class.java, BUConstants.BU_SPECIFIC_CURRENT_API, this@single.get<OkHttpClient>())  }
    single<BranchApi> { createRetrofitService(BranchApi::class.java, BUConstants.BU_SPECIFIC_CURRENT_API, this@single.get<OkHttpClient>())  }
    // Only OrdersApi and UsageTrackingApi get the RxJava 3 call adapter, so only these two can
    // declare RxJava 3 return types.
    single<OrdersApi> { createRetrofitService(OrdersApi::class.java, BUConstants.BU_SPECIFIC_CURRENT_API, this@single.get<OkHttpClient>(), RxJava3CallAdapterFactory.create())  }
    single<UsageTrackingApi> { createRetrofitService(UsageTrackingApi::class.java, BUConstants.BU_SPECIFIC_CURRENT_API, this@single.get<OkHttpClient>(), RxJava3CallAdapterFactory.create())  }
    single<ContractorProfileApi> { createRetrofitService(ContractorProfileApi::class.java, BUConstants.BU_SPECIFIC_CURRENT_API, this@single.get<OkHttpClient>())  }
    single<WarrantyClaimApi> { createRetrofitService(WarrantyClaimApi::class.java, BUConstants.BU_SPECIFIC_CURRENT_API, this@single.get<OkHttpClient>())  }
    single<UserInfoApi> { createRetrofitService(UserInfoApi::class.java, BUConstants.BU_SPECIFIC_CURRENT_API, this@single.get<OkHttpClient>())  }
    single<ContractorAssistApi> { createRetrofitService(ContractorAssistApi::class.java, BUConstants.BU_SPECIFIC_CURRENT_API, this@single.get<OkHttpClient>())  }
    single<ModuleApi> { createRetrofitService(ModuleApi::class.java, BUConstants.BU_SPECIFIC_CURRENT_API, this@single.get<OkHttpClient>())  }
    single<ProductApi> { createRetrofitService(ProductApi::class.java, BUConstants.BU_SPECIFIC_CURRENT_API, this@single.get<OkHttpClient>())  }
    single<ProductSearchApi> { createRetrofitService(ProductSearchApi::class.java, BUConstants.BU_SPECIFIC_CURRENT_API, this@single.get<OkHttpClient>())  }
    single<StockApi> { createRetrofitService(StockApi::class.java, BUConstants.BU_SPECIFIC_CURRENT_API, this@single.get<OkHttpClient>())  }
    // The RXJ1 names register RxJava 1 schedulers and the RXJ2 names RxJava 2 ones; a lookup must
    // use both the matching type and the matching name.
    single<Scheduler>(qualifier = named("Main Thread RXJ1")) { rx.android.schedulers.AndroidSchedulers.mainThread() }
    // Lookups that use this name must ask for rx.Scheduler; asking for io.reactivex.Scheduler with
    // an RXJ1 name finds no match.
    single<Scheduler>(qualifier = named("IO Thread RXJ1")) { rx.schedulers.Schedulers.io() }
    single<io.reactivex.Scheduler>(qualifier = named("Main Thread RXJ2")) { io.reactivex.android.schedulers.AndroidSchedulers.mainThread() }
    single<io.reactivex.Scheduler>(qualifier = named("IO Thread RXJ2")) { io.reactivex.schedulers.Schedulers.io() }
    // AppPreferences resolves the Logger single, so both share one Logger instance.
    single<AppPreferences> { AppPreferences(androidContext(), this.get<Logger>()) }
    // A factory yields a new helper on each lookup, and callers must pass the Boolean as a
    // parameter: true gives MobileLoginWebViewClient, false gives GuestWebViewClient.
    factory<BaseWebViewClient> { (isEcommercePwaUrl: Boolean) ->
                    if (isEcommercePwaUrl) MobileLoginWebViewClient(
                        androidContext(),
                        this@factory.get<EntitlementPopUp>()
                    ) else GuestWebViewClient(
                        androidContext(),
                        this@factory.get<EntitlementPopUp>()
                    )
                }
    // One WebView is built with the application context and shared by every lookup; Android
    // requires it to be created on the main thread, so its first lookup must happen there.
    single<WebView> { WebView(androidContext()) }
    single<GlideImageLoader> { GlideImageLoader(androidContext()) }
    // Both web view client types resolve this single, so they share one popup instance.
    single<EntitlementPopUp> { EntitlementPopUp(androidContext())    }
    single<LocationTracker> { LocationTracker(androidApplication() as AppContext) }
    // getInstance returns the default Crashlytics instance; this binding only makes it available
    // for injection.
    single<FirebaseCrashlytics> { FirebaseCrashlytics.getInstance()    }
    // Koin scopes this view model to its owner's ViewModelStore, so it survives configuration
    // changes, and its single argument is resolved by type.
    viewModel { AuthenticationViewModel(get())  }
}
