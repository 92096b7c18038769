/*
 * Maps session contracts onto objects registered elsewhere and adds the sign-in helpers. The alias
 * definitions resolve BaseViewModel and UrlHelper from other modules, so both must be registered
 * for UserSession and LoginUrlRewriterContract to resolve.
 */
package di.session

import app.account.usecase.LoginUrlRewriterContract
import app.account.usecase.UrlHelper
import app.data.BaseViewModel
import app.data.UserSession
import auth.usecase.CredentialsSaver
import auth.usecase.CredentialsSaverImpl
import auth.usecase.EcommerceAccountCheck
import auth.usecase.IdTokenEmailParser
import auth.usecase.IdTokenEmailParserImpl
import auth.usecase.M2EnabledUserCheck
import auth.usecase.M2EnabledUserCheckImpl
import org.koin.core.module.Module
import org.koin.dsl.module
import util.CommerceWebViewClient

/**
 * The user session: the session repository under its UserSession contract and the helpers the
 * sign-in flow uses.
 */
val sessionDefinitions: Module = module {
    // The same UserSessionController instance as BaseViewModel.
    single<UserSession> { get<BaseViewModel>() }
    single<CredentialsSaver> { CredentialsSaverImpl(get(), get()) }
    // EcommerceAccountCheck is constructed directly rather than resolved, so this checker always
    // holds its own instance.
    single<M2EnabledUserCheck> { M2EnabledUserCheckImpl(get(), EcommerceAccountCheck()) }
    single<IdTokenEmailParser> { IdTokenEmailParserImpl() }
    // The commerce login-URL rewriter, the same instance as UrlHelper.
    single<LoginUrlRewriterContract> { get<UrlHelper>() as LoginUrlRewriterContract }
    // A new client per request; the parameter tells whether it shows its progress indicator.
    factory { (showProgress: Boolean) -> CommerceWebViewClient(showProgress) }
}
