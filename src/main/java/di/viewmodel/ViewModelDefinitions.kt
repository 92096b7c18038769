/*
 * Registers view models with Koin's viewModel DSL, so each is created per view-model store owner
 * and kept across configuration changes. ClaimsViewModel is the exception, registered as a plain
 * factory.
 */
package di.viewmodel

import app.casedetail.CaseDetailViewModel
import claims.ClaimsViewModel
import com.elvevo.presentation.paymentsummary.PaymentSummaryViewModel
import logging.Logger
import org.koin.android.ext.koin.androidContext
import org.koin.androidx.viewmodel.dsl.viewModel
import org.koin.core.module.Module
import org.koin.dsl.module
import payment2.PaymentHtmlViewModel
import selveno.raldalix.presentation.ui.addimages.UploadImagesViewModel
import selveno.raldalix.presentation.ui.rating.RateTechnicalSupportViewModel
import selveno.raldalix.presentation.ui.videochatform.RaldalixRequestVideoChatViewModel

/**
 * The view models of the payment and tech-support screens.
 */
val viewModelDefinitions: Module = module {
    // Besides the Android context, each get() takes its type from the constructor parameter in
    // that position, so these ten resolve against the other modules.
    viewModel { PaymentSummaryViewModel(androidContext(), get(), get(), get(), get(), get(), get(), get(), get(), get(), get()) }
    viewModel { PaymentHtmlViewModel(get()) }
    // The case id comes with the request, as the case-details screen passes it.
    viewModel { (caseId: String) -> CaseDetailViewModel(caseId, get(), get(), get(), get()) }
    // Also fetched outside a view-model store (the home card), so the same definition serves both.
    factory { ClaimsViewModel(get(), get(), get(), get(), get()) }
    viewModel { RateTechnicalSupportViewModel(get()) }
    // The Logger type is named explicitly for the first argument.
    viewModel { UploadImagesViewModel(get<Logger>(), get()) }
    viewModel { RaldalixRequestVideoChatViewModel(get(), get(), get(), get(), get(), get(), get()) }
}
