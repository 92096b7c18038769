/*
 * Registers the authentication and data-layer objects with Koin. Each `single` is built lazily on
 * first request and then shared, and each `get()` is filled by the binding for the parameter's
 * type. A binding that is missing therefore fails when it is first resolved, not when the module
 * loads. `DataModules` exposes the same module to code that reads it as a field.
 */
package app.injection

import com.auth0.android.Auth0
import api.RetrofitFactory
import cache.CacheImpl
import cache.CacheProvider
import cache.TokenCache
import com.auth0.android.authentication.AuthenticationAPIClient
import com.auth0.android.authentication.storage.SecureCredentialsManager
import app.config.AppConfig
import domain.Auth0Service
import auth.session.SessionState as AuthenticationRepository
import domain.GuestTokenRepository
import domain.LocalDataSource
import domain.RemoteDataSource
import auth.AuthApiWrapper as AuthRepository
import auth.AuthenticatedHttpClient
import auth.AzureAuthenticationApiClient
import auth.CognitoPasswordAuthenticator
import auth.CognitoPasswordHttpClient
import org.koin.android.ext.koin.androidContext
import org.koin.core.module.Module
import org.koin.dsl.module
import org.koin.androidx.viewmodel.dsl.viewModel
import app.account.usecase.AuthTokenSource
import app.account.usecase.UrlHelper
import auth.usecase.AuthLauncher
import auth.usecase.AuthTokenProvider
import auth.usecase.LoginUrlRewriter
import auth.usecase.RepositoryAuthLauncher
import com.authentication.presentation.auth0.AuthenticationViewModel
import org.koin.dsl.bind
import com.auth0.android.authentication.storage.Storage
import app.data.BaseViewModel
import app.auth.AuthHeaderInterceptor
import app.auth.AuthenticationRemoteDataSourceImpl as AuthRemoteDataSource
import app.session.AuthenticationRepositoryImpl
import app.session.UserSessionController
import retrofit2.adapter.rxjava3.RxJava3CallAdapterFactory
import app.auth2.Auth0ServiceImpl
import app.auth2.GuestTokenRepositoryImpl
import storage.KeyValueStore
import storage.SecureKeyStore

/**
 * Koin module with the authentication and data layer singletons.
 */
val dataModule = module {
    // Single shared instance; `AuthenticationAPIClient` below is built from it through `get()`.
    single { Auth0(androidContext()) }
    single<AuthenticationRepository> {
        // Seven dependencies are resolved by type. Changing a constructor's parameter list needs a
        // matching binding in this module or in another module that is loaded.
        AuthenticationRepositoryImpl(get(), get(), get(), get(), get(), get(), get())
    }
    single<LocalDataSource> { TokenCache(get(), get()) }
    single<RemoteDataSource> {
        AuthRemoteDataSource(androidContext(), get(), get(), get(), get(), get())
    }
    single<Auth0Service> { Auth0ServiceImpl(androidContext(), get(), get(), get()) }
    single { SecureCredentialsManager(androidContext(), get(), get()) }
    // `bind` makes this one `SecureKeyStore` answer requests for both `KeyValueStore` and
    // `Storage`, so both consumers share the same stored data.
    single<KeyValueStore> { SecureKeyStore(androidContext()) } bind Storage::class
    single { AuthenticationAPIClient(get()) }
    single<GuestTokenRepository> { GuestTokenRepositoryImpl(get()) }
    single { AuthHeaderInterceptor() }
    single { CognitoPasswordHttpClient(get()) }
    single<CacheProvider> { CacheImpl(get(), get()) }
    // Retrofit service built on an HTTP client with logging and auth header interceptors
    single {
        val client = AuthenticatedHttpClient(get(), get())
        val retrofit = RetrofitFactory.createRetrofitService(
            AzureAuthenticationApiClient::class.java,
            AppConfig.AZURE_CURRENT_BASE_URL,
            client.buildClient(),
            RxJava3CallAdapterFactory.create()
        )
        // The block's value is the registered instance, keyed by its inferred type, so consumers
        // must `get()` exactly that type.
        retrofit
    }
    // Registered as a `single`, not with `viewModel`, so one instance lives as long as the Koin
    // container.
    single<BaseViewModel> {
        UserSessionController(androidContext(), get(), get(), get(), get(), get(), get())
    }
    single<AuthRepository> { CognitoPasswordAuthenticator(get()) }
    // Sign-in flow: the authentication screen's view model and the use cases it and the web
    // pages reach.
    single<AuthLauncher> { RepositoryAuthLauncher(get()) }
    single<AuthTokenSource> { AuthTokenProvider(get()) }
    single<UrlHelper> { LoginUrlRewriter(get(), get()) }
    // Unlike the singles, a new instance is made for each `ViewModelStoreOwner` that asks for it.
    viewModel { AuthenticationViewModel(androidContext(), get(), get(), get(), get()) }
}

/**
 * The module under the name the brand registry lists it by.
 */
object DataModules {
    @JvmField
    val module: Module = dataModule
}
