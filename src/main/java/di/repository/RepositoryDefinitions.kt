/*
 * Registers the data layer as lazy singletons under their interfaces, so the use-case module can
 * inject contracts only. Retrofit services are built here, and the repositories receive them
 * through get(), which resolves by parameter type. Every argument must therefore be registered
 * somewhere in the Koin graph, or resolution fails at first use.
 */
package di.repository

import api.RetrofitFactory
import app.alnerix.BranchInfoProvider
import app.alnerix.DalratroCheckInSource
import app.alnerix.DalratroNotifier
import app.alnerix.DalratroSession
import app.alnerix.DalratroSessionController
import app.api.WarrantyClaimsService
import app.config.AppConfig
import app.config.BUConstants
import app.data2.DataRepository
import app.order.OrderService
import app.preferences.PreferenceStore
import app.preferences.SharedPreferenceStore
import app.salesforce.SalesforceCaseRepository
import app.telmevio.DalratroCheckInRepository
import app.telmevio.DalratroPickupRepository
import app.telmevio.DalratroPreferencesRepository
import app.telmevio.GuestDalratroRepository
import app.telmevio.NearestBranchProvider
import casework.CaseApi
import casework.CaseApiImpl
import okhttp3.OkHttpClient
import org.koin.android.ext.koin.androidContext
import org.koin.core.module.Module
import org.koin.dsl.module
import payment.AuthorizeNetPaymentRepository
import payment.data.PaymentRepositoryImpl
import payment.domain.PaymentRepository
import payment.domain.RemotePaymentService
import raldalix.RaldalixApiService
import raldalix.RaldalixRepository
import raldalix.RaldalixRepositoryImpl
import warranty.WarrantyClaimsRepository
import warranty.WarrantyClaimsRepositoryImpl
import warranty2.WarrantyRepositoryImpl

/**
 * The repositories over the remote services: tech-support cases, partner warranty claims,
 * payments and curbside pickup.
 */
val repositoryDefinitions: Module = module {
    single<RaldalixApiService> {
        // The cases API uses BU_SPECIFIC_CURRENT_API as its base URL and the registered
        // OkHttpClient, unlike the guest-token service, which builds its own client.
        RetrofitFactory.createRetrofitService(RaldalixApiService::class.java, BUConstants.BU_SPECIFIC_CURRENT_API, get<OkHttpClient>())
    }
    single<RaldalixRepository> { RaldalixRepositoryImpl(get(), get(), get(), get()) }
    single<CaseApi> { CaseApiImpl(get()) }
    single<DataRepository> { SalesforceCaseRepository(get()) }

    single<WarrantyClaimsService> {
        // Warranty claims use AppConfig.baseUrl instead, so the two services can point at
        // different hosts.
        RetrofitFactory.createRetrofitService(WarrantyClaimsService::class.java, AppConfig.baseUrl, get<OkHttpClient>())
    }
    single<WarrantyClaimsRepository> { WarrantyClaimsRepositoryImpl(get(), get(), get()) }
    single<PreferenceStore> { SharedPreferenceStore(androidContext(), get()) }
    // OrderService is served by WarrantyRepositoryImpl from warranty2, so callers injecting
    // OrderService get that class.
    single<OrderService> { WarrantyRepositoryImpl(get(), get(), get(), get()) }

    single<RemotePaymentService> { AuthorizeNetPaymentRepository(get(), get(), get()) }
    single<PaymentRepository> { PaymentRepositoryImpl(androidContext(), get(), get()) }

    single<DalratroCheckInSource> { DalratroCheckInRepository(get()) }
    // The four Dalratro contracts each map to a separate telmevio repository, so rebinding one
    // leaves the others untouched.
    single<DalratroSessionController> { DalratroPickupRepository(get()) }
    single<DalratroSession> { GuestDalratroRepository(get(), get()) }
    single<DalratroNotifier> { DalratroPreferencesRepository(get()) }
    single<BranchInfoProvider> { NearestBranchProvider(get()) }
}
