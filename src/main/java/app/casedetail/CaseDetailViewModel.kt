/*
 * Loads one case by its id, publishes it, its comment feed and any requested full document through
 * LiveData, and posts a new comment into the feed. Each call runs on the IO scheduler and delivers
 * its result on the main thread. Errors go to a separate LiveData for each kind of call.
 * loadCaseDetails must finish successfully before addComment, caseHeader or callScheduleDate are
 * used, because they read the lateinit case state it fills. onCleared disposes every pending
 * subscription.
 */
package app.casedetail

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import app.account.usecase.FullNameSource
import app.dormetec.CreateCaseUseCase
import app.dormetec.GetCaseDocumentUseCase
import app.dormetec.GetCaseUseCase
import io.reactivex.rxjava3.kotlin.addTo
import io.reactivex.rxjava3.schedulers.Schedulers
import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers
import io.reactivex.rxjava3.disposables.CompositeDisposable
import model.CaseDetail
import model.CaseDocument
import model.FeedItem
import model.FullDocumentModel
import java.time.DateTimeException
import java.time.LocalDateTime
import java.time.ZoneId
import java.time.ZonedDateTime
import java.time.format.DateTimeFormatter
import java.time.format.FormatStyle
import java.util.Locale

class CaseDetailViewModel(
        private val id: String,
        private val getRaldalixCaseDetailsUseCase: GetCaseUseCase,
        private val addCommentUseCase: CreateCaseUseCase,
        private val getUserFullNameUseCase: FullNameSource,
        private val getFullDocumentUseCase: GetCaseDocumentUseCase) : ViewModel() {

    /**
     * Assigned only in getCaseDetailsSuccess; reading it earlier throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var caseDetails: CaseDetail
    /**
     * A mutable copy of the loaded feed, so comments added locally can be prepended without
     * reloading the case.
     */
    private lateinit var caseComments: MutableList<FeedItem>
    /**
     * The caller must set this before addComment. It is read again when the response arrives, so a
     * change in between shows up in the local feed item.
     */
    lateinit var additionalCommentText: String
    lateinit var userFirstName: String
    lateinit var userLastName: String

    val caseDetailsLiveData = MutableLiveData<CaseDetail>()
    val caseCommentsLiveData = MutableLiveData<List<FeedItem>>()
    val addCommentErrorLiveData = MutableLiveData<Throwable>()
    val imageLiveData = MutableLiveData<FullDocumentModel>()
    val pdfLiveData = MutableLiveData<FullDocumentModel>()
    val imageErrorLiveData = MutableLiveData<Throwable>()
    var detailsErrorLiveData = MutableLiveData<Throwable>()
        private set

    private val disposables = CompositeDisposable()

    private fun loadUserName() {
        // Splits on the first space only; "Ana Maria Lopez" gives "Ana" and "Maria Lopez". A null
        // name gives an empty list, so both parts become "".
        val names = getUserFullNameUseCase.value()?.split(" ", limit = 2) ?: listOf()
        userFirstName = names.firstOrNull().orEmpty()
        userLastName = names.getOrNull(1).orEmpty()
    }

    private fun onDetailsCallError(error: Throwable) {
        detailsErrorLiveData.postValue(error)
    }

    private fun onGetAddCommentError(error: Throwable) {
        addCommentErrorLiveData.postValue(error)
    }

    private fun onGetFullImageError(error: Throwable) {
        imageErrorLiveData.postValue(error)
    }

    private fun getAddCommentSuccess(commentId: String) {
        // The new comment is built locally from the returned id instead of refetching the case.
        val item = FeedItem(commentId, buildUserFullName(), additionalCommentText, currentDateTimeLabel = currentDateTimeLabel())
        // Index 0 puts the newest comment first.
        caseComments.add(0, item)
        // Posting a copy keeps later inserts from changing a list that observers already hold.
        val outputList = caseComments.toList()
        caseCommentsLiveData.postValue(outputList)
    }

    private fun getCaseDetailsSuccess(caseDetails: CaseDetail) {
        this.caseDetails = caseDetails

        // A null feed becomes an empty list, so later inserts always have a list.
        this.caseComments = caseDetails.feedItems.orEmpty().toMutableList()
        caseDetailsLiveData.postValue(caseDetails)
    }

    private fun buildUserFullName(): String {
        // First name plus the last name's initial; "Ana" and "Lopez" give "Ana L", and an empty
        // last name leaves a trailing space.
        return "$userFirstName ${userLastName.firstOrNull() ?: ""}"
    }

    private fun currentDateTimeLabel(): String? {
        return try {
            val now = LocalDateTime.now()
            val date = ZonedDateTime.ofLocal(now, ZoneId.systemDefault(), null)
            // Abbreviated weekday, month and day of month, followed by the locale's short time.
            // Formatting errors yield null instead of failing the comment.
            val dateFormatter = DateTimeFormatter.ofPattern("E, MMM d", Locale.getDefault())
            val timeFormatter = DateTimeFormatter.ofLocalizedTime(FormatStyle.SHORT)
            "${date.format(dateFormatter)} ${date.format(timeFormatter)}"
        } catch (exception: IllegalArgumentException) {
            null
        } catch (exception: DateTimeException) {
            null
        }
    }

    private fun getFullDocumentSuccess(image: FullDocumentModel, type: String) {
        // The type from the loaded model is compared case-insensitively: "PDF" goes to
        // pdfLiveData, and any other value, including empty, goes to imageLiveData.
        when (image.type.lowercase(Locale.getDefault())) {
            "pdf" -> pdfLiveData.postValue(image)
            else -> imageLiveData.postValue(image)
        }
    }

    fun addComment() {
        // Uses the loaded case's own id and number, so caseDetails must already be set.
        addCommentUseCase.createCase(caseDetails.id, additionalCommentText, caseDetails.caseNumber, userFirstName, userLastName)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(
                        { response -> getAddCommentSuccess(response.commentId) },
                        { error -> onGetAddCommentError(error) }
                )
                .addTo(disposables)
    }

    fun loadCaseDetails() {
        // Names are filled first so a later addComment has them.
        loadUserName()
        getRaldalixCaseDetailsUseCase.getCase(id)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(
                        { caseDetail -> getCaseDetailsSuccess(caseDetail) },
                        { error -> onDetailsCallError(error) }
                )
                .addTo(disposables)
    }

    val caseHeader: String
        get() {
            // Null parts become empty, so a missing subject with status "Open" gives " Open".
            return "${caseDetails.subject.orEmpty()} ${caseDetails.status.orEmpty()}"
        }

    /**
     * The name of the technician the scheduled call is with, as the call schedule line shows it;
     * "" when the case names none.
     */
    val callScheduleDate: String
        get() = listOfNotNull(caseDetails.firstName, caseDetails.lastName).joinToString(" ").trim()

    override fun onCleared() {
        super.onCleared()
        // Disposing stops pending calls from posting results after the ViewModel is gone.
        disposables.dispose()
    }

    fun loadFullDocument(caseDocument: CaseDocument) {
        getFullDocumentUseCase.getCaseDocument(caseDocument)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(
                        { image -> getFullDocumentSuccess(image, caseDocument.type) },
                        { throwable -> onGetFullImageError(throwable) }
                )
                .addTo(disposables)
    }
}
