/*
 * Registers the payment singletons, each created on first request. Three of them take
 * androidContext(), which requires Koin to have been started with an Android context.
 */
package di.payment

import app.merchantpay.PaymentProfileStore
import app.payment.AuthorizeNetSdkImpl
import app.payment.AuthorizeNetServiceImpl
import app.payment.PaymentServiceImpl
import org.koin.android.ext.koin.androidContext
import org.koin.core.module.Module
import org.koin.dsl.module
import payment.domain.LocalPaymentStore
import payment.gateway.AuthorizeNetSdk
import payment.gateway.AuthorizeService
import payment.gateway.PaymentService
import payments.BooleanFlagProvider
import payments.ResourceBooleanFlag

/**
 * Payments: the QR-payment API, the Authorize.Net customer-profile service and SDK, and the
 * merchant profile kept on the device.
 */
val paymentDefinitions: Module = module {
    // Each get() resolves its constructor argument by type from the other modules.
    single<PaymentService> { PaymentServiceImpl(get()) }
    single<AuthorizeService> { AuthorizeNetServiceImpl(androidContext(), get()) }
    single<AuthorizeNetSdk> { AuthorizeNetSdkImpl(androidContext()) }
    // The device-side profile store is reached only through its LocalPaymentStore contract.
    single<LocalPaymentStore> { PaymentProfileStore(get()) }
    single<BooleanFlagProvider> { ResourceBooleanFlag(androidContext()) }
}
