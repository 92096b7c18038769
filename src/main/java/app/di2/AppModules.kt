package app.di2

import app.api.BarcodeRulesInterface
import app.api.BranchInformationInterface
import app.api.BrandsInterface
import app.api.ClaimProcessInterface
import app.api.DailyGiveawayInterface
import app.api.GenericPageInterface
import app.api.ProductInterface
import app.api.SearchInterface
import app.api.StockInterface
import app.api.UserInformationInterface
import app.config.BUConstants
import app.config.DateLocaleProvider
import app.core.AppContext
import app.data.BranchLocator
import app.data.OrderService
import app.data.SearchRepository
import app.data.SessionStore
import app.data.StockRepository
import app.data.UserSessionRepository
import app.logging.Logger
import app.network.NetworkChecker
import app.remote.RetrofitServiceFactory.createRetrofitService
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
import app.services.SessionManager
import app.services.UAShipController
import app.util.AppUtils
import app.util.GlideImageLoader
import app.util.LegacyScannerHelper
import app.util.LocalCache
import app.util.LocationTracker
import app.util.ModernScannerHelper
import app.util.PermissionChecker
import app.util.ReviewService
import app.util.ScannerHelper
import com.es.CEdev.framework.AuthenticationViewModel
import com.es.CEdev.utils.ApiHeaderInterceptor
import com.google.firebase.crashlytics.FirebaseCrashlytics
import usage.api.AnalyticsInterface
import usage.api.OrdersInterface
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
import rx.g_2
import oj.p_2

val appModule = module {
    single<BrandsController> { BrandsController(androidContext()) }
    single<ContractorAssistController> { ContractorAssistController(androidContext()) }
    // SessionStore is served by its own ContractorAssistController instance, separate from the
    // ContractorAssistController singleton above, so state held in one is not seen through the
    // other.
    single<SessionStore> { ContractorAssistController(androidContext())  }
    single<DailyGiveawayPresenter> { DailyGiveawayPresenter(androidContext())  }
    single<ClaimsPresenter> { ClaimsPresenter(androidContext())  }
    single<ProductDetailsController> { ProductDetailsController(androidContext(), this.get())  }
    single<ScanInventoryRepository> { ScanInventoryRepository(androidContext())  }
    single<OrdersController> { OrdersController(androidContext())  }
    single<PartsListController> { PartsListController(androidContext())  }
    // The IO and Main schedulers are looked up by qualifier name; the strings must match the
    // registrations below exactly or resolution fails.
    single<BranchInformationController> { BranchInformationController(androidContext(), this.get<g_2>(qualifier = named("IO Thread RXJ1")), this.get<g_2>(qualifier = named("Main Thread RXJ1")), this.get<DateLocaleProvider>()) }
    single<SessionManager> { SessionManager(androidContext(), this.get<g_2>(qualifier = named("IO Thread RXJ1")), this.get<g_2>(qualifier = named("Main Thread RXJ1")), this.get<DateLocaleProvider>()) }
    single<SearchController> { SearchController(androidContext())  }
    single<UAShipController> { UAShipController(androidContext())  }
    // The cast only succeeds if OrdersController implements OrderService; otherwise resolving
    // OrderService throws ClassCastException at first use, not at startup.
    single<OrderService> { this.get<OrdersController>() as OrderService }
    single<StockRepository> { this.get<ScanInventoryRepository>() as StockRepository }
    // This returns the same SessionManager singleton, so UserSessionRepository and SessionManager
    // share one instance and its state.
    single<UserSessionRepository> { this.get<SessionManager>() as UserSessionRepository }
    single<DateLocaleProvider> { AppUtils()   }
    single<BranchLocator> { this.get<BranchInformationController>() as BranchLocator }
    single<SearchRepository> { this.get<SearchController>() as SearchRepository }
    single<AnalyticsController> { AnalyticsController(androidApplication() as AppContext) }
    single<BarcodeRulesManager> { BarcodeRulesManager(androidContext(), this.get<g_2>(qualifier = named("IO Thread RXJ1")), this.get<g_2>(qualifier = named("Main Thread RXJ1"))) }
    single<Logger> { Logger(androidContext()) }
    single<NetworkChecker> { NetworkChecker() }
    single<FlashlightHelper> { FlashlightHelper(androidContext()) }
    // This is a factory, so each lookup gets a new PermissionChecker rather than a shared one.
    factory<PermissionChecker> { PermissionChecker(androidContext())    }
    single<LocalCache> { LocalCache() }
    single<Interceptor> { ApiHeaderInterceptor(androidContext()) }
    // The host value is unused; the URL constructor throws MalformedURLException when this client
    // is first resolved if the base URL is malformed.
    single<OkHttpClient> { // fails early on a malformed base URL
          val host = URL(BUConstants.BU_SPECIFIC_CURRENT_API).host
          
          val logging = HttpLoggingInterceptor()
          logging.setLevel(HttpLoggingInterceptor.Level.BODY)
          
          // Logging is added before the header interceptor, so at BODY level it logs requests
          // before those headers are added.
          OkHttpClient.Builder()
              .addInterceptor(logging)
              .addInterceptor(this@single.get<Interceptor>())
                  .build()
              }
    // This logger is a separate instance from the one built into the OkHttpClient; changing its
    // level does not affect that client.
    single<HttpLoggingInterceptor> { val logging = HttpLoggingInterceptor()
          logging.setLevel(HttpLoggingInterceptor.Level.BODY)
          logging }
    // This builder carries only the logging interceptor, not the header interceptor, so clients
    // built from it send requests without those headers.
    single<OkHttpClient.Builder> { // fails early on a malformed base URL
          val host = URL(BUConstants.BU_SPECIFIC_CURRENT_API).host
          
          val logging = HttpLoggingInterceptor()
          logging.setLevel(HttpLoggingInterceptor.Level.BODY)
          
          OkHttpClient.Builder()
              .addInterceptor(logging)
              }
    single<BarcodeRulesInterface> { createRetrofitService(BarcodeRulesInterface::class.java, BUConstants.BU_SPECIFIC_CURRENT_API, this@single.get<OkHttpClient>())  }
    single<BranchInformationInterface> { createRetrofitService(BranchInformationInterface::class.java, BUConstants.BU_SPECIFIC_CURRENT_API, this@single.get<OkHttpClient>())  }
    // Only the orders and analytics services get the RxJava3 call adapter, so only they can return
    // RxJava3 types.
    single<OrdersInterface> { createRetrofitService(OrdersInterface::class.java, BUConstants.BU_SPECIFIC_CURRENT_API, this@single.get<OkHttpClient>(), RxJava3CallAdapterFactory.create())  }
    single<AnalyticsInterface> { createRetrofitService(AnalyticsInterface::class.java, BUConstants.BU_SPECIFIC_CURRENT_API, this@single.get<OkHttpClient>(), RxJava3CallAdapterFactory.create())  }
    single<BrandsInterface> { createRetrofitService(BrandsInterface::class.java, BUConstants.BU_SPECIFIC_CURRENT_API, this@single.get<OkHttpClient>())  }
    single<ClaimProcessInterface> { createRetrofitService(ClaimProcessInterface::class.java, BUConstants.BU_SPECIFIC_CURRENT_API, this@single.get<OkHttpClient>())  }
    single<UserInformationInterface> { createRetrofitService(UserInformationInterface::class.java, BUConstants.BU_SPECIFIC_CURRENT_API, this@single.get<OkHttpClient>())  }
    single<DailyGiveawayInterface> { createRetrofitService(DailyGiveawayInterface::class.java, BUConstants.BU_SPECIFIC_CURRENT_API, this@single.get<OkHttpClient>())  }
    single<GenericPageInterface> { createRetrofitService(GenericPageInterface::class.java, BUConstants.BU_SPECIFIC_CURRENT_API, this@single.get<OkHttpClient>())  }
    single<ProductInterface> { createRetrofitService(ProductInterface::class.java, BUConstants.BU_SPECIFIC_CURRENT_API, this@single.get<OkHttpClient>())  }
    single<SearchInterface> { createRetrofitService(SearchInterface::class.java, BUConstants.BU_SPECIFIC_CURRENT_API, this@single.get<OkHttpClient>())  }
    single<StockInterface> { createRetrofitService(StockInterface::class.java, BUConstants.BU_SPECIFIC_CURRENT_API, this@single.get<OkHttpClient>())  }
    // The RXJ1 names register g_2 schedulers and the RXJ2 names register p_2 ones; a lookup must
    // use both the matching type and the matching name.
    single<g_2>(qualifier = named("Main Thread RXJ1")) { bo.a_2.b() }
    single<g_2>(qualifier = named("IO Thread RXJ1")) { mo.a_2.c() }
    single<p_2>(qualifier = named("Main Thread RXJ2")) { rj.a_2.a() }
    single<p_2>(qualifier = named("IO Thread RXJ2")) { ml.a_2.a() }
    single<ReviewService> { ReviewService(androidContext(), this.get<Logger>()) }
    // A factory yields a new helper on each lookup, and callers must pass the Boolean as a
    // parameter: true gives ModernScannerHelper, false gives LegacyScannerHelper.
    factory<ScannerHelper> { (isEcommercePwaUrl: Boolean) ->
                    if (isEcommercePwaUrl) ModernScannerHelper(
                        androidContext(),
                        this@factory.get<EntitlementPopUp>()
                    ) else LegacyScannerHelper(
                        androidContext(),
                        this@factory.get<EntitlementPopUp>()
                    )
                }
    // One WebView is shared app-wide and is built with the application context.
    single<WebView> { WebView(androidContext()) }
    single<GlideImageLoader> { GlideImageLoader(androidContext()) }
    single<EntitlementPopUp> { EntitlementPopUp(androidContext())    }
    // The cast requires the Application to be an AppContext, or resolution throws
    // ClassCastException.
    single<LocationTracker> { LocationTracker(androidApplication() as AppContext) }
    single<FirebaseCrashlytics> { FirebaseCrashlytics.getInstance()    }
    viewModel { AuthenticationViewModel(get())  }
}
