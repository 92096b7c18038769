/*
 * Loads the data that a video chat request form needs and submits it as a case. Each outcome is
 * reported through paired success and failure LiveData fields. Profile loading, product search and
 * case creation run as RxJava chains on the io scheduler and are observed on the main thread.
 * Their disposables go into one CompositeDisposable, which clear() empties on ON_DESTROY. Phone
 * number and company name are read synchronously inside loadCustomerInformation. A serial number
 * search yields either one model number or, on a ValidationException with errors, a list of model
 * numbers.
 */
package selveno.raldalix.presentation.ui.videochatform

import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleObserver
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.OnLifecycleEvent
import androidx.lifecycle.ViewModel
import app.dormetec.CreateCaseWithPhoneUseCase
import app.domain.Brand2
import app.domain.ProductSearchType
import app.services.ValidationException
import app.util.SearchHelper
import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers
import io.reactivex.rxjava3.disposables.CompositeDisposable
import io.reactivex.rxjava3.kotlin.addTo
import io.reactivex.rxjava3.schedulers.Schedulers
import model.CreateCaseModel
import app.profile.CustomerProfile
import app.data.SearchRepository
import app.account.usecase.BranchInformationProvider
import app.account.usecase.CustomerInfoProvider
import app.account.usecase.CustomerPhoneProvider
import app.account.usecase.CustomerProfileSource
import app.account.usecase.ECommerceStatus

class RaldalixRequestVideoChatViewModel(private val getCustomerProfileUseCase: CustomerProfileSource,
                                       private val getUserPhoneNumberUseCase: CustomerPhoneProvider,
                                       private val getCustomerInfoDataUseCase: CustomerInfoProvider,
                                       private val getPreferredBranchDetailsUseCase: BranchInformationProvider,
                                       private val searchRepository: SearchRepository,
                                       private val createCaseUseCase: CreateCaseWithPhoneUseCase,
                                       private val isUserAWebOnlyCustomerUseCase: ECommerceStatus): ViewModel(), LifecycleObserver {

    /**
     * Holds every subscription started here, so clear() can dispose all in-flight requests at
     * once. CompositeDisposable.clear leaves the container usable for later calls.
     */
    private val disposables = CompositeDisposable()

    val onCustomerInfoLoaded = MutableLiveData<CustomerProfile>()
    val onCustomerInfoNotLoaded = MutableLiveData<Throwable>()

    val onPhoneNumberLoaded = MutableLiveData<String>()
    val onPhoneNumberNotLoaded = MutableLiveData<Throwable>()

    val onCompanyNameLoaded = MutableLiveData<String>()
    val onCompanyNameNotLoaded = MutableLiveData<Throwable>()

    val onModelNumberLoaded = MutableLiveData<String>()
    val onModelNumberNotLoaded = MutableLiveData<Throwable>()

    val onModelNumberListLoaded = MutableLiveData<List<String>>()

    val onFormSubmitted = MutableLiveData<CreateCaseModel>()
    val onFormNotSubmitted = MutableLiveData<Throwable>()

    /**
     * Set in the success callback of createCase just before onFormSubmitted is posted, so it keeps
     * the latest successful response. A failed call leaves the previous value in place.
     */
    var lastCreateCaseResponse: CreateCaseModel? = null

    private val manufacturerId:String
        get() {
           return if ("EC" == Brand2.GM.name) SearchHelper.getBrandName() else "goodman_manufacturing"
        }

    private fun mapParametersForRequest(serialNumber:String,
                                        isCalifornia:Boolean,
                                        modelNumber:String? = null,
                                        lastName:String = ""): Map<String, String> {

        // LinkedHashMap keeps keys in insertion order. With serial X1, no California flag, a null
        // or blank model and the default empty last name, only manufacturer_id, serial_num,
        // include and search_type are sent.
        val params: MutableMap<String, String> = LinkedHashMap()
        params["manufacturer_id"] = manufacturerId
        params["serial_num"] = serialNumber
        params["include"] = "claim_history"
        params["search_type"] = ProductSearchType.STANDARD.toString()
        if (modelNumber != null && !modelNumber.isBlank()) {
            params["model_num"] = modelNumber
        }
        if (isCalifornia) {
            params["is_california_flag"] = isCalifornia.toString()
        }
        if (lastName.isNotEmpty()) {
            params["last_name"] = lastName
        }
        return params
    }

    /**
     * Passes the entered values to the phone case use case. Serial and model may be null and are
     * passed on unchanged.
     */
    fun createCase(firstName:String,
                   lastName:String,
                   phoneNumber:String,
                   serialNumber:String?,
                   modelNumber:String?,
                   caseDescription:String,
                   companyName:String) {

        val disposable = createCaseUseCase.createCaseWithPhone(caseDescription,
                                                                firstName,
                                                                lastName,
                                                                companyName,
                                                                serialNumber,
                                                                modelNumber,
                                                                phoneNumber)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(
                { createCaseResponse ->
                    lastCreateCaseResponse = createCaseResponse
                    onFormSubmitted.postValue(createCaseResponse)
                },
                { onFormNotSubmitted.postValue(it) }
            )

        disposable.addTo(disposables)
    }

    @Suppress("unused")
    @OnLifecycleEvent(Lifecycle.Event.ON_DESTROY)
    fun clear() {
        disposables.clear()
    }

    @Suppress("unused")
    @OnLifecycleEvent(Lifecycle.Event.ON_CREATE)
    fun loadCustomerInformation() {
        // Only the profile is fetched asynchronously. The phone and company checks below run at
        // once on the calling thread and post their results without waiting for the profile.
        val customerInformationDisposable = getCustomerProfileUseCase()
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({ customerProfileData -> this.onCustomerInfoLoaded.postValue(customerProfileData) },{ onCustomerInfoNotLoaded.postValue(it) })

        customerInformationDisposable.addTo(disposables)

        val phoneNumber = getUserPhoneNumberUseCase.value()
        // A blank phone number is reported as a failure carrying a fixed message instead of
        // posting an empty value.
        if(!phoneNumber.isBlank()) {
            onPhoneNumberLoaded.postValue(phoneNumber)
        } else {
            onPhoneNumberNotLoaded.postValue(Throwable("Phone number is blank"))
        }

        val customerInfo = getCustomerInfoDataUseCase()
        val companyName = customerInfo?.primaryAccount?.accountCompany
        // Missing customer info, a missing primary account, a missing company and a blank company
        // all end in the same failure message.
        if(companyName != null) {
            if(!companyName.isBlank()) {
                onCompanyNameLoaded.postValue(companyName)
            } else {
                onCompanyNameNotLoaded.postValue(Throwable("No company stored on primary account"))
            }
        } else {
            onCompanyNameNotLoaded.postValue(Throwable("No company stored on primary account"))
        }
    }

    /**
     * Returns the use case's value directly on each call, with nothing cached.
     */
    fun isUserAWebOnlyCustomer() = isUserAWebOnlyCustomerUseCase.value()

    fun searchModelNumber(unitSerialNumber:String, suggestedModelNumber:String? = null) {
        val branchData = getPreferredBranchDetailsUseCase.value()
        val branchState = branchData?.address?.region
        // String?.equals with ignoreCase true matches both ca and CA. A null region, from missing
        // branch data or a missing address, gives false, so the California flag is left out of the
        // request.
        val isBranchInCali = branchState.equals("CA", true)
        val disposable = searchRepository.searchProducts(mapParametersForRequest(unitSerialNumber, isBranchInCali, suggestedModelNumber))
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .map { results -> results.data.model }
            .subscribe( { onModelNumberLoaded.postValue(it) },
                        {
                            // A ValidationException with a non-empty errors list posts that list
                            // to onModelNumberListLoaded. Any other error, or an empty list, goes
                            // to onModelNumberNotLoaded.
                            if (it is ValidationException && it.errors.isNotEmpty()) {
                                onModelNumberListLoaded.postValue(it.errors)
                            } else {
                                onModelNumberNotLoaded.postValue(it)
                            }
                        })

        disposable.addTo(disposables)
    }
}
