/*
 * Wraps a remote support-case API in RxJava streams: create a case, rate support, add a comment,
 * fetch a document, upload images, and read case details or case lists. Each method builds a
 * request body, calls RaldalixApiService, and converts the response into a domain model with a
 * mapper. A response whose isSuccessful is false, or whose body maps to null, becomes Single.error
 * or Completable.error with a message. Every method then logs VERBOSE on success or ERROR on
 * failure through the injected logger, tagged with TAG. The class keeps no mutable state, so calls
 * can be made in any order.
 */
package raldalix

import app.raldalix.AddCommentRequestBody
import app.raldalix.GetRaldalixCasesRequestBody
import app.raldalix.RateTechnicalSupportRequestBody
import app.raldalix.RaldalixDetailsRequestBody
import io.reactivex.rxjava3.core.Completable
import io.reactivex.rxjava3.core.Single
import java.time.LocalDateTime
import java.time.ZoneOffset
import java.time.format.DateTimeFormatter
import logging.Logger as CustomLoggingHandler
import app.dordavo.CreateCaseRequestMapper
import app.dordavo.CreateCaseResponseMapper
import app.dordavo.toFileInfo
import app.dordavo.ContentPresenceChecker
import app.dordavo.UploadImagesRequestMapper
import app.dordavo.UploadImagesResponseMapper
import app.dordavo.mapOptional
import app.dordavo.toCaseDetail
import app.dordavo.toCaseList
import model.CaseCommentResponse
import model.CaseDetail
import model.CaseDocument
import model.CaseItem
import model.CreateCaseModel
import model.CreateCaseRequest
import model.DownloadUrlModel
import model.FullDocumentModel

/**
 * Only the create-case mappers are injected; the other mappers are constructed fresh inside each
 * method call.
 */
class RaldalixRepositoryImpl constructor(
    private val raldalixApiService: RaldalixApiService,
    private val logger: CustomLoggingHandler,
    private val createCaseRequestMapper: CreateCaseRequestMapper,
    private val createCaseResponseMapper: CreateCaseResponseMapper
): RaldalixRepository {

    override fun createCase(createCaseRequestModel: CreateCaseRequest): Single<CreateCaseModel> {

        // The request model is mapped before the service call, so the API only sees the mapper's
        // output.
        return raldalixApiService.createCase(createCaseRequestMapper.toCaseRequest(createCaseRequestModel))
            .flatMap {

                // An unsuccessful response is turned into an error without reading its body.
                if (it.isSuccessful) {

                    // toResponse returns null when required fields are missing, and the error
                    // message then includes the raw body.
                    val createCaseModel = createCaseResponseMapper.toResponse(it.body())

                    createCaseModel?.run {
                        Single.just(this)
                    } ?: Single.error(Throwable("Some of the parameters are not coming down, response is invalid ${it.body()}"))

                } else {
                    Single.error(Throwable("Result was unsuccessful"))
                }
            }
            .doOnSuccess {

                // This runs only after the flatMap emitted a model. The doOnError below sees both
                // errors from the service and the synthetic errors raised inside the flatMap.
                logger.sendLog(
                    CustomLoggingHandler.VERBOSE,
                    TAG,
                    "onSuccess/createCase"
                )
            }
            .doOnError {

                logger.sendLog(
                    CustomLoggingHandler.ERROR,
                    TAG,
                    "onError/createCase. ${it.message}"
                )
            }
    }

    override fun rateTechnicalSupport(rating: Int, salesforceCaseId: String, comment: String?): Completable {

        return raldalixApiService.rateTechnicalSupport(
            RateTechnicalSupportRequestBody(rating, salesforceCaseId, comment)
        ).flatMapCompletable {

            if (it.isSuccessful) {

                // hasContent decides success even when the HTTP call succeeded, so a successful
                // response with an empty body still fails the Completable.
                if (ContentPresenceChecker().hasContent(it.body())) {
                    Completable.complete()
                } else {
                    Completable.error(Throwable("Data does not contain correct format. ${it.body()}"))
                }

            } else {
                Completable.error(Throwable("Result was unsuccessful"))
            }
        }.doOnComplete {

            logger.sendLog(
                CustomLoggingHandler.VERBOSE,
                TAG,
                "onSuccess/rateTechnicalSupport"
            )
        }.doOnError {

            logger.sendLog(
                CustomLoggingHandler.ERROR,
                TAG,
                "onError/rateTechnicalSupport. ${it.message}"
            )
        }
    }

    override fun addComment(
        salesForceId: String,
        comment: String,
        caseNumber: String,
        firstName: String,
        lastName: String
    ): Single<CaseCommentResponse> {

        // The body takes caseNumber before comment, which is the reverse of this method's
        // parameter order. Any change to AddCommentRequestBody must keep these arguments aligned.
        return raldalixApiService.addComment(
            AddCommentRequestBody(
                salesForceId,
                caseNumber,
                comment,
                firstName,
                lastName
            )
        ).flatMap {

            if (it.isSuccessful) {

                // A null at any step, whether the body, its comment or the mapOptional result,
                // falls through to the error branch.
                it.body()?.comment?.mapOptional()?.run {
                    Single.just(this)
                } ?: Single.error(Throwable("Data on data object of raldalix add comment is invalid"))

            } else {
                Single.error(Throwable("There was an error in the raldalix add comment request."))
            }
        }.doOnSuccess {

            logger.sendLog(
                CustomLoggingHandler.VERBOSE,
                TAG,
                "onSuccess/addComment"
            )
        }.doOnError {

            logger.sendLog(
                CustomLoggingHandler.ERROR,
                TAG,
                "onError/addComment. ${it.message}"
            )
        }
    }

    override fun getFullDocument(caseDocument: CaseDocument): Single<FullDocumentModel> {

        // The mapped request body is kept in a local because its objectType is reused as the type
        // of the resulting FullDocumentModel.
        val getFullImageRequestBody = caseDocument.toFileInfo()

        return raldalixApiService.getFullDocument(getFullImageRequestBody)
            .flatMap { fullImageResponse ->

                if (fullImageResponse.isSuccessful) {

                    // The model holds the response's byte stream unread, so the subscriber is the
                    // one that consumes the document content.
                    fullImageResponse.body()?.run {

                        FullDocumentModel(
                            inputStream = byteStream(),
                            type = getFullImageRequestBody.objectType,
                            title = caseDocument.title
                        )
                    }?.let { body ->
                        Single.just(body)
                    } ?: Single.error(Throwable("Data on data object of raldalix get full image is invalid"))

                } else {
                    Single.error(Throwable("There was an error in the raldalix get full image request."))
                }
            }.doOnSuccess {

                logger.sendLog(
                    CustomLoggingHandler.VERBOSE,
                    TAG,
                    "onSuccess/getFullDocument"
                )
            }.doOnError {

                // Only this log call passes an extra true argument to sendLog.
                logger.sendLog(
                    CustomLoggingHandler.ERROR,
                    TAG,
                    "onError/getFullDocument. ${it.message}", true
                )
            }
    }

    override fun uploadImages(images: List<String>, salesforceCaseId: String): Single<List<DownloadUrlModel>> {

        // buildUploadRequest may return null for invalid images or ids.
        val uploadImagesRequestBody = UploadImagesRequestMapper().buildUploadRequest(images, salesforceCaseId)

        // A null request becomes an error before uploadImages is ever called, so no network call
        // is made for invalid input.
        return (uploadImagesRequestBody?.run {
            Single.just(this)
        } ?: Single.error(Throwable("Error mapping UploadImagesRequestBody. Images $images" +
                " and/or salesforce id $salesforceCaseId are invalid")))
            .flatMap { uploadImagesRequestBodyNonNull ->
                raldalixApiService.uploadImages(uploadImagesRequestBodyNonNull)
            }.flatMap {
                if (it.isSuccessful) {

                    // mapItems returning null, for example when no download URL is usable, fails
                    // the stream with the body in the message.
                    UploadImagesResponseMapper().mapItems(it.body())?.run {

                        Single.just(this)

                    } ?: Single.error(Throwable("No valid download url coming down, response is invalid. ${it.body()}"))

                } else {
                    Single.error(Throwable("Result was unsuccessful"))
                }
            }.doOnSuccess {

                logger.sendLog(
                    CustomLoggingHandler.VERBOSE,
                    TAG,
                    "onSuccess/uploadImages")
            }.doOnError {

                logger.sendLog(
                    CustomLoggingHandler.ERROR,
                    TAG,
                    "onError/uploadImages. ${it.message}")
            }
    }

    override fun getCaseDetails(id: String): Single<CaseDetail> {

        return raldalixApiService.getRaldalixCaseDetails(RaldalixDetailsRequestBody(id))
            .flatMap { getRaldalixCaseDetailsDataResponse ->
                if (getRaldalixCaseDetailsDataResponse.isSuccessful) {

                    // The case detail comes from the body's data field. A missing body, missing
                    // data or a null toCaseDetail result all produce the same error.
                    getRaldalixCaseDetailsDataResponse.body()?.data?.toCaseDetail()?.run {

                        Single.just(this)

                    } ?: Single.error(Throwable("Data on data object of raldalix case details is invalid"))

                } else {
                    Single.error(Throwable("There was an error in the get raldalix case details request."))
                }
            }.doOnSuccess {

                logger.sendLog(
                    CustomLoggingHandler.VERBOSE,
                    TAG,
                    "onSuccess/getCaseDetails")
            }.doOnError {

                logger.sendLog(
                    CustomLoggingHandler.ERROR,
                    TAG,
                    "onError/getCaseDetails. ${it.message}")
            }
    }

    override fun getCases(customers: String, limit: Int, regionCode: String?): Single<List<CaseItem>> {

        // Only cases from the last month are requested
        val sinceTimestamp = DateTimeFormatter.ISO_DATE_TIME.run {
            // The current UTC time, a month back, as an ISO timestamp with its Z offset.
            LocalDateTime.now(ZoneOffset.UTC).minusMonths(1).atOffset(ZoneOffset.UTC).format(this).toString()
        }

        // sinceTimestamp is computed when getCases is called, not on subscription, so
        // re-subscribing to the returned Single reuses the same cutoff. minusMonths clamps to the
        // last valid day: calling on the 31st of a month that follows a 30-day month gives the
        // 30th.
        return raldalixApiService.getRaldalixCases(
            GetRaldalixCasesRequestBody(
                customers,
                limit,
                sinceTimestamp,
                regionCode
            )
        ).flatMap {
            if (it.isSuccessful) {

                // toCaseList converts the data field. Only a null at some step is treated as
                // invalid, so an empty list is returned as a success.
                it.body()?.data?.toCaseList()?.run {

                    Single.just(this)

                } ?: Single.error(Throwable("Data on data object of raldalix get cases is invalid"))

            } else {
                Single.error(Throwable("There was an error in the get raldalix cases request."))
            }
        }.doOnSuccess {

            // The success log records only the method name and none of the returned cases.
            logger.sendLog(
                CustomLoggingHandler.VERBOSE,
                TAG,
                "onSuccess/getCases")
        }.doOnError {

            logger.sendLog(
                CustomLoggingHandler.ERROR,
                TAG,
                "onError/getCases. ${it.message}")
        }
    }

    companion object {

        /**
         * This is the simple class name, "RaldalixRepositoryImpl", used as the tag on every log
         * entry this class sends.
         */
        private val TAG = RaldalixRepositoryImpl::class.java.simpleName
    }
}
