/*
 * Registers the account-related use cases with Koin, binding each interface to one implementation
 * so that callers ask for the interface type and never construct the class. Most bindings wrap one
 * shared source, such as BaseViewModel, OrderService, SessionStore, BranchLocator or
 * SearchRepository. This module resolves those sources but does not define them, so the Koin graph
 * that loads it must supply them, or the first get() for a dependent throws. Use cases also depend
 * on each other; for example, ECommerceStatus draws on IsUserAuthenticatedUseCase,
 * AccountNumberListProvider and IsUserECommerceUseCaseContract. Koin resolves definitions lazily
 * at get() time, so their order here does not matter, but a cycle among them would fail on first
 * resolution.
 */
package app.di6

import android.content.Context
import app.account.usecase.AccountIdProvider
import app.account.usecase.AccountIdProviderImpl
import app.account.usecase.AccountNumberListProvider
import app.account.usecase.AccountNumberProvider
import app.account.usecase.AccountNumberUseCase
import app.account.usecase.AccountProvider
import app.account.usecase.AccountProviderImpl
import app.account.usecase.AccountSelectionMarker
import app.account.usecase.AuthenticationCheck
import app.account.usecase.BranchIdProvider
import app.account.usecase.BranchInformationProvider
import app.account.usecase.BranchInformationUseCase
import app.account.usecase.BranchLocatorImpl
import app.account.usecase.BranchLocatorUseCase
import app.account.usecase.CalendarFromContextProvider
import app.account.usecase.CalendarProvider
import app.account.usecase.CompanyNameProvider
import app.account.usecase.CompanyNameUseCase
import app.account.usecase.ContractorAssistCheck
import app.account.usecase.ContractorAssistCheckImpl
import app.account.usecase.ContractorAssistController
import app.account.usecase.ContractorAssistProvider
import app.account.usecase.CurrentAccountNumberProvider
import app.account.usecase.CurrentTimeProvider
import app.account.usecase.CustomerInfoProvider
import app.account.usecase.CustomerInfoProviderImpl
import app.account.usecase.CustomerMarker
import app.account.usecase.CustomerOrdersUseCase
import app.account.usecase.CustomerPhoneProvider
import app.account.usecase.CustomerPhoneUseCase
import app.account.usecase.CustomerProfileSource
import app.account.usecase.CustomerProfileUseCase
import app.account.usecase.DependencyFactory
import app.account.usecase.ECommerceOnlyChecker
import app.account.usecase.ECommerceStatus
import app.account.usecase.ECommerceStatusImpl
import app.account.usecase.EligibilityCheck
import app.account.usecase.EligibilityChecker
import app.account.usecase.EmailSaver
import app.account.usecase.EmailSaverImpl
import app.account.usecase.EmailValidationService
import app.account.usecase.EmailVerifier
import app.account.usecase.ExpressOrderLoader
import app.account.usecase.ExpressOrderSource
import app.account.usecase.FullNameProvider
import app.account.usecase.FullNameSource
import app.account.usecase.UserECommerceChecker
import app.account.usecase.IsUserAuthenticatedUseCase
import app.account.usecase.IsUserECommerceUseCase
import app.account.usecase.IsUserECommerceUseCaseContract
import app.account.usecase.LocaleProvider
import app.account.usecase.LocaleProviderImpl
import app.account.usecase.LogoutAction
import app.account.usecase.LogoutHandler
import app.account.usecase.LogoutWithCompletable
import app.account.usecase.NameProvider
import app.account.usecase.NameProviderImpl
import app.account.usecase.NotificationSettingsProvider
import app.account.usecase.NotificationSettingsUseCase
import app.account.usecase.NullCustomerMarker
import app.account.usecase.OrderActionsProvider
import app.account.usecase.OrderActionsSource
import app.account.usecase.OrderSearchFilter
import app.account.usecase.PhoneNumberSaver
import app.account.usecase.PhoneNumberSaverImpl
import app.account.usecase.RegionCheck
import app.account.usecase.RegionCodeProvider
import app.account.usecase.RegionCodeUseCase
import app.account.usecase.SaveCredentialsUseCase
import app.account.usecase.SearchFilterMatcher
import app.account.usecase.SearchProductProvider
import app.account.usecase.SearchResultProvider
import app.account.usecase.VehicleTypeSource
import app.account.usecase.SystemTimeProvider
import app.account.usecase.UserAuthenticatedChecker
import app.account.usecase.UserIdProvider
import app.account.usecase.PreferredBranchIdProvider
import app.account.usecase.UserLogoutUseCase
import app.account.usecase.UserRoleNameProvider
import app.account.usecase.CurrentAccountNumberProviderImpl
import app.account.usecase.UserRoleProvider
import app.account.usecase.UserTypeProvider
import app.account.usecase.UserTypeResolver
import app.account.usecase.VehicleTypeProvider
import app.data.BaseViewModel
import app.data.BranchLocator
import app.data.OrderService
import app.data.SearchRepository
import app.data.SessionStore
import app.config.DateLocaleProvider
import org.koin.dsl.module

/**
 * Holding the module in a Kotlin object keeps a single Module instance per process.
 */
object AppModule {

    @JvmField
    val appModule = module {

        // A single creates its instance on the first request and returns that same instance
        // afterwards, so it keeps whatever BaseViewModel it received at that moment, even if the
        // graph would later hand out a different one.
        single<CustomerProfileSource> { CustomerProfileUseCase(get<BaseViewModel>()) }
        single<ExpressOrderSource> { ExpressOrderLoader(get<OrderService>()) }
        // Resolving OrderActionsProvider also resolves its other dependencies, including
        // UserIdProvider and RegionCodeProvider, which are declared further down; lazy resolution
        // is what lets a definition refer to later ones.
        single<OrderActionsProvider> {
            OrderActionsSource(
                ordersRepository = get<OrderService>(),
                getUserIdUseCase = get<UserIdProvider>(),
                getUserEmailUseCase = get<LocaleProvider>(),
                isUserAuthenticatedUseCase = get<IsUserAuthenticatedUseCase>(),
                getRegionCodeUseCase = get<RegionCodeProvider>()
            )
        }
        // UserIdProvider, SaveCredentialsUseCase and ContractorAssistCheck all receive
        // SessionStore; they are three distinct objects and share one SessionStore only if
        // SessionStore is itself a single.
        single<UserIdProvider> { ContractorAssistProvider(get<SessionStore>()) }
        single<FullNameSource> {
            FullNameProvider(
                userRepository = get<BaseViewModel>(),
                authenticationUseCase = get<IsUserAuthenticatedUseCase>()
            )
        }
        // IsUserAuthenticatedUseCase is the most reused binding defined here: OrderActionsSource,
        // FullNameProvider, ECommerceStatusImpl, UserTypeResolver, EligibilityChecker and
        // UserRoleProvider all receive this one instance.
        single<IsUserAuthenticatedUseCase> { UserAuthenticatedChecker(get<BaseViewModel>()) }
        // Needs Context to be resolvable from the graph in addition to BaseViewModel;
        // CalendarFromContextProvider below has the same requirement.
        single<AccountSelectionMarker> {
            DependencyFactory(
                context = get<Context>(),
                userRepository = get<BaseViewModel>()
            )
        }
        single<LocaleProvider> { LocaleProviderImpl(get<BaseViewModel>()) }
        single<NotificationSettingsProvider> { NotificationSettingsUseCase(get<BaseViewModel>()) }
        // VehicleTypeSource is bound to VehicleTypeProvider.
        single<VehicleTypeSource> { VehicleTypeProvider(get<BaseViewModel>()) }
        single<CustomerPhoneProvider> { CustomerPhoneUseCase(get<BaseViewModel>()) }
        single<CompanyNameProvider> { CompanyNameUseCase(get<BaseViewModel>()) }
        single<EmailVerifier> { EmailValidationService(get<BaseViewModel>()) }
        single<EmailSaver> { EmailSaverImpl(get<BaseViewModel>()) }
        single<BranchInformationProvider> { BranchInformationUseCase(get<BranchLocator>()) }
        single<RegionCodeProvider> { RegionCodeUseCase(get<BaseViewModel>()) }
        // AuthenticationCheck is built on RegionCodeProvider rather than on
        // IsUserAuthenticatedUseCase, so swapping RegionCodeProvider's implementation changes this
        // check too.
        single<AuthenticationCheck> { RegionCheck(get<RegionCodeProvider>()) }
        single<IsUserECommerceUseCaseContract> { UserECommerceChecker(get<BaseViewModel>()) }
        // CustomerOrdersUseCase combines OrderService with CustomerInfoProvider; as the
        // AccountNumberListProvider singleton it is shared by ECommerceStatusImpl,
        // AccountNumberUseCase and EligibilityChecker.
        single<AccountNumberListProvider> {
            CustomerOrdersUseCase(
                ordersRepository = get<OrderService>(),
                getCustomerInfoDataUseCase = get<CustomerInfoProvider>()
            )
        }
        single<CustomerInfoProvider> { CustomerInfoProviderImpl(get<BaseViewModel>()) }
        single<NameProvider> { NameProviderImpl(get<BaseViewModel>()) }
        // CurrentAccountNumberProvider is bound to CurrentAccountNumberProviderImpl, which reads from
        // BaseViewModel.
        single<CurrentAccountNumberProvider> { CurrentAccountNumberProviderImpl(get<BaseViewModel>()) }
        // DateLocaleProvider comes from the config package and, like Context, must already be in
        // the graph for this calendar to be built.
        single<CalendarProvider> { CalendarFromContextProvider(get<Context>(), get<DateLocaleProvider>()) }
        // ECommerceStatusImpl depends on three use cases rather than on BaseViewModel directly, so
        // its result follows whatever those bindings return.
        single<ECommerceStatus> {
            ECommerceStatusImpl(
                authenticationUseCase = get<IsUserAuthenticatedUseCase>(),
                accountNumberListUseCase = get<AccountNumberListProvider>(),
                eCommerceUseCase = get<IsUserECommerceUseCaseContract>()
            )
        }
        single<SaveCredentialsUseCase> { ContractorAssistController(get<SessionStore>()) }
        single<ContractorAssistCheck> { ContractorAssistCheckImpl(get<SessionStore>()) }
        single<BranchLocatorUseCase> { BranchLocatorImpl(get<BranchLocator>()) }
        single<PreferredBranchIdProvider> { BranchIdProvider(get<BranchLocator>()) }
        // As a worked chain, the first request for IsUserECommerceUseCase builds
        // ECommerceOnlyChecker, which pulls ECommerceStatusImpl, which pulls
        // CustomerOrdersUseCase, which pulls CustomerInfoProviderImpl; each is created once and
        // reused by every later request.
        single<IsUserECommerceUseCase> {
            ECommerceOnlyChecker(
                isUserECommerceUseCase = get<IsUserECommerceUseCaseContract>(),
                isUserAWebOnlyCustomerUseCase = get<ECommerceStatus>()
            )
        }
        // LogoutWithCompletable and LogoutAction are separate singletons, so code asking for one
        // never receives the other's instance.
        single<LogoutWithCompletable> { UserLogoutUseCase(get<BaseViewModel>()) }
        single<LogoutAction> { LogoutHandler(get<BaseViewModel>()) }
        single<AccountNumberProvider> {
            AccountNumberUseCase(
                getAccountNumberListUseCase = get<AccountNumberListProvider>(),
                getUserCurrentAccountNumberUseCase = get<CurrentAccountNumberProvider>()
            )
        }
        single<UserTypeProvider> {
            UserTypeResolver(
                isUserAuthenticatedUseCase = get<IsUserAuthenticatedUseCase>(),
                isUserECommerceUseCase = get<IsUserECommerceUseCaseContract>()
            )
        }
        // AccountIdProvider and AccountProvider share the one CustomerInfoProvider singleton, so
        // both read through the same object.
        single<AccountIdProvider> { AccountIdProviderImpl(get<CustomerInfoProvider>()) }
        single<AccountProvider> { AccountProviderImpl(get<CustomerInfoProvider>()) }
        // NullCustomerMarker takes no constructor dependencies, so resolving it needs no other
        // definition from the graph.
        single<CustomerMarker> { NullCustomerMarker() }
        single<SearchResultProvider> { SearchProductProvider(get<SearchRepository>()) }
        // SearchFilterMatcher also has no constructor dependencies, yet as a single it is reused
        // rather than rebuilt on each request.
        single<OrderSearchFilter> { SearchFilterMatcher() }
        // A factory builds a new instance on every get(), unlike a single; any single that injects
        // one of these keeps the first instance it received.
        factory<CurrentTimeProvider> { SystemTimeProvider() }
        factory<PhoneNumberSaver> { PhoneNumberSaverImpl(get<BaseViewModel>()) }
        // Each request yields a fresh EligibilityChecker, but three of its four dependencies are
        // singletons from this module, so only the state EligibilityChecker holds itself is
        // per-instance.
        factory<EligibilityCheck> {
            EligibilityChecker(
                userRepository = get<BaseViewModel>(),
                authenticationUseCase = get<IsUserAuthenticatedUseCase>(),
                eCommerceUseCase = get<IsUserECommerceUseCaseContract>(),
                accountNumberListUseCase = get<AccountNumberListProvider>()
            )
        }
        // UserRoleNameProvider is bound to UserRoleProvider, which is given the authentication check
        // along with BaseViewModel.
        single<UserRoleNameProvider> {
            UserRoleProvider(
                userRepository = get<BaseViewModel>(),
                isUserAuthenticatedUseCase = get<IsUserAuthenticatedUseCase>()
            )
        }
    }
}
