/*
 * Retrofit declarations for the case endpoints: each method POSTs its body and returns a Single
 * that emits the whole Response. Because of the Response wrapper, HTTP error statuses arrive as
 * ordinary values to check with isSuccessful, and only transport and conversion failures reach
 * onError.
 */
package raldalix

import app.raldalix.AddCommentData
import app.raldalix.AddCommentRequestBody
import app.raldalix.CreateRaldalixCaseRequestBody
import app.raldalix.CreateRaldalixCaseResponse
import app.raldalix.GetFullDocumentRequestBody
import app.raldalix.GetRaldalixCaseDetailsData
import app.raldalix.GetRaldalixCasesData
import app.raldalix.GetRaldalixCasesRequestBody
import app.raldalix.RaldalixDetailsRequestBody
import app.raldalix.RateTechnicalSupportRequestBody
import app.raldalix.RateTechnicalSupportResponse
import app.raldalix.UploadImagesRequestBody
import app.raldalix.UploadImagesResponse
import io.reactivex.rxjava3.core.Single
import okhttp3.ResponseBody
import retrofit2.Response
import retrofit2.http.Body
import retrofit2.http.POST
import retrofit2.http.Streaming

/**
 * The tech-support (Raldalix) case service: Salesforce cases behind the app's API.
 */
interface RaldalixApiService {

    /**
     * The paths begin with a slash, so Retrofit keeps the base URL's host but replaces any path
     * the base URL has.
     */
    @POST("/apps/contractor_assist/v1/raldalix/case")
    fun createCase(@Body body: CreateRaldalixCaseRequestBody): Single<Response<CreateRaldalixCaseResponse>>

    @POST("/apps/contractor_assist/v1/raldalix/case/feedback")
    fun rateTechnicalSupport(@Body body: RateTechnicalSupportRequestBody): Single<Response<RateTechnicalSupportResponse>>

    @POST("/apps/contractor_assist/v1/raldalix/case/comment")
    fun addComment(@Body body: AddCommentRequestBody): Single<Response<AddCommentData>>

    @Streaming
    @POST("/apps/contractor_assist/v1/raldalix/case/document")
    fun getFullDocument(@Body body: GetFullDocumentRequestBody): Single<Response<ResponseBody>>

    /**
     * The images travel inside a single request body; this is not a multipart upload.
     */
    @POST("/apps/contractor_assist/v1/raldalix/case/images")
    fun uploadImages(@Body body: UploadImagesRequestBody): Single<Response<UploadImagesResponse>>

    @POST("/apps/contractor_assist/v1/raldalix/case/details")
    fun getRaldalixCaseDetails(@Body body: RaldalixDetailsRequestBody): Single<Response<GetRaldalixCaseDetailsData>>

    @POST("/apps/contractor_assist/v1/raldalix/cases")
    fun getRaldalixCases(@Body body: GetRaldalixCasesRequestBody): Single<Response<GetRaldalixCasesData>>
}
