/*
 * Submits a rating for a case through the update-case use case and reports the outcome through two
 * LiveData fields. submitRating subscribes on the IO scheduler and observes on the main thread,
 * then posts true on success or the error on failure. Every subscription is added to one
 * CompositeDisposable, which is disposed when the observed lifecycle reaches ON_DESTROY.
 */
package selveno.raldalix.presentation.ui.rating

import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleObserver
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.OnLifecycleEvent
import androidx.lifecycle.ViewModel
import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers
import io.reactivex.rxjava3.disposables.CompositeDisposable
import io.reactivex.rxjava3.kotlin.addTo
import io.reactivex.rxjava3.schedulers.Schedulers
import app.dormetec.UpdateCaseUseCase

class RateTechnicalSupportViewModel(private val rateTechnicalSupportUseCase: UpdateCaseUseCase) : ViewModel(), LifecycleObserver {

    private val disposables = CompositeDisposable()

    val onTechnicalSupportRated: MutableLiveData<Boolean> = MutableLiveData()
    val onTechnicalSupportNotRated: MutableLiveData<Throwable> = MutableLiveData()

    @OnLifecycleEvent (Lifecycle.Event.ON_DESTROY)
    /**
     * After this runs, the CompositeDisposable disposes anything added to it immediately, so a
     * submitRating call made later never delivers a result.
     */
    fun clear() = disposables.dispose()

    /**
     * Each call triggers exactly one of the two LiveData fields: onTechnicalSupportRated on
     * success, or onTechnicalSupportNotRated with the error.
     */
    fun submitRating(rating: Int, salesforceCaseId: String, comment: String?) {
        rateTechnicalSupportUseCase.updateCase(rating, salesforceCaseId, comment)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({ onTechnicalSupportRated.postValue(true) }, { onTechnicalSupportNotRated.postValue(it) })
                .addTo(disposables)
    }

    companion object
}
