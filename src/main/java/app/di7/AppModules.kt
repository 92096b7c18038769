/*
 * Registers Koin view model factories plus the named RxJava schedulers and guest Boolean that
 * several of them request. Each viewModel block builds its instance on demand, taking constructor
 * arguments from the container with get in positional order. The single definitions at the end are
 * created once and shared by every request with the same type and qualifier; placing them after
 * the view models is harmless because Koin resolves lazily.
 */
package app.di7

import app.account.usecase.CalendarProvider
import app.account.usecase.CompanyNameProvider
import app.account.usecase.CustomerPhoneProvider
import app.account.usecase.ECommerceStatus
import app.account.usecase.ExpressOrderSource
import app.account.usecase.FullNameSource
import app.account.usecase.IsUserAuthenticatedUseCase
import app.account.usecase.IsUserECommerceUseCaseContract
import app.account.usecase.LocaleProvider
import app.account.usecase.NameProvider
import app.account.usecase.NotificationSettingsProvider
import app.account.usecase.OrderActionsProvider
import app.account.usecase.RegionCodeProvider
import app.account.usecase.VehicleTypeSource
import app.account.usecase.UserIdProvider
import app.config.AppConfig
import app.data.BaseViewModel
import app.alnerix.BranchInfoProvider
import app.alnerix.DalratroCheckInSource
import app.alnerix.DalratroNotifier
import app.alnerix.DalratroOrderSubmitter
import app.alnerix.DalratroOrdersProvider
import app.alnerix.DalratroSessionController
import app.velrotor.BranchDetailsViewModel
import app.velrotor.BranchInformationViewModel
import app.velrotor.DalratroPopupViewModel
import app.velrotor.DalratroUnauthorizedPageViewModel
import app.velrotor.DalratroViewModel
import app.velrotor.ExpressOrderViewModel
import app.velrotor.LocationPermissionViewModel
import app.velrotor.UserAccessViewModel
import app.velrotor.UserStateViewModel
import logging.Logger
import mainthread.MainThreadScheduler
import schedulers.SchedulerProvider
import app.services.BranchInformationController
import app.services.OrdersController
import app.util.LocationTracker
import app.util.PermissionChecker
import android.content.Context
import io.reactivex.rxjava3.core.Scheduler
import org.koin.androidx.viewmodel.dsl.viewModel
import org.koin.core.qualifier.named
import org.koin.dsl.module

/**
 * Types such as Context, BaseViewModel and the controllers are not defined here and must come from
 * another module loaded into the same Koin application, or resolution fails at runtime when the
 * view model is first requested.
 */
val appModule = module {
    viewModel<DalratroPopupViewModel> {
        DalratroPopupViewModel(
            get<DalratroOrderSubmitter>(),
            get<BaseViewModel>(),
            get<BranchInformationController>()
        )
    }
    viewModel<BranchInformationViewModel> {
        BranchInformationViewModel(
            get<BranchInformationController>(),
            get<LocationTracker>(),
            get<IsUserAuthenticatedUseCase>()
        )
    }
    viewModel<BranchDetailsViewModel> {
        BranchDetailsViewModel(
            get<Context>(),
            get<BranchInformationController>(),
            get<LocationTracker>(),
            get<CalendarProvider>()
        )
    }
    // Schedulers are looked up by qualifier string, so "IO Thread RXJ3" and "Main Thread RXJ3"
    // must match the single definitions below exactly; the IO scheduler is passed before the
    // main-thread one.
    viewModel<UserAccessViewModel> {

        UserAccessViewModel(
            get<IsUserECommerceUseCaseContract>(),
            get<ECommerceStatus>(),
            get<Scheduler>(named("IO Thread RXJ3")),
            get<Scheduler>(named("Main Thread RXJ3"))
        )
    }
    viewModel<LocationPermissionViewModel> {
        LocationPermissionViewModel(
            get<LocationTracker>(),
            get<PermissionChecker>()
        )
    }
    viewModel<ExpressOrderViewModel> {
        ExpressOrderViewModel(
            get<OrdersController>(),
            get<IsUserAuthenticatedUseCase>(),
            get<IsUserECommerceUseCaseContract>()
        )
    }
    viewModel<UserStateViewModel> {
        UserStateViewModel(
            get<Context>(),
            get<BaseViewModel>()
        )
    }
    // The final Boolean comes from the "DALRATRO GUEST" single below, so it carries the value
    // AppConfig.showAds had when that single was first resolved.
    viewModel<DalratroViewModel> {
        DalratroViewModel(
            get<Context>(),
            get<NameProvider>(),
            get<DalratroOrdersProvider>(),
            get<BranchInfoProvider>(),
            get<RegionCodeProvider>(),
            get<LocaleProvider>(),
            get<BranchInformationController>(),
            get<ExpressOrderSource>(),
            get<DalratroSessionController>(),
            get<CalendarProvider>(),
            get<Scheduler>(named("Main Thread RXJ3")),
            get<Scheduler>(named("Main Thread RXJ3")),
            get<Boolean>(named("DALRATRO GUEST"))
        )
    }
    // The twenty arguments are matched by position, ending with the IO scheduler and then the
    // main-thread scheduler; both are Scheduler, so swapping them would still compile and only the
    // qualifiers keep them apart.
    viewModel<DalratroUnauthorizedPageViewModel> {
        DalratroUnauthorizedPageViewModel(
            get<Context>(),
            get<BranchInformationController>(),
            get<DalratroNotifier>(),
            get<OrderActionsProvider>(),
            get<DalratroCheckInSource>(),
            get<IsUserAuthenticatedUseCase>(),
            get<LocaleProvider>(),
            get<UserIdProvider>(),
            get<FullNameSource>(),
            get<CustomerPhoneProvider>(),
            get<VehicleTypeSource>(),
            get<CompanyNameProvider>(),
            get<NotificationSettingsProvider>(),
            get<IsUserECommerceUseCaseContract>(),
            get<RegionCodeProvider>(),
            get<DalratroOrdersProvider>(),
            get<Logger>(),
            get<CalendarProvider>(),
            get<Scheduler>(named("IO Thread RXJ3")),
            get<Scheduler>(named("Main Thread RXJ3")),
        )
    }

    // As a single, this reads AppConfig.showAds once, on first request, and later changes to it
    // never reach view models created afterwards.
    single<Boolean>(named("DALRATRO GUEST")) { AppConfig.showAds }
    // Named schedulers shared by the view models above
    single<Scheduler>(named("IO Thread RXJ3")) { SchedulerProvider.io() }
    // Taken from MainThreadScheduler rather than SchedulerProvider; one instance is handed to
    // every view model requesting this qualifier.
    single<Scheduler>(named("Main Thread RXJ3")) { MainThreadScheduler.mainThread() }

}
