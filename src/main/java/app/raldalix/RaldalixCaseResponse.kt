/*
 * Maps one case record from JSON, with Kotlin names that differ from several keys, such as
 * "model_number__c" to modelNumber. Nested keys hold events, feeds, document links, owner, tasks
 * and SMS history, each in its own wrapper type.
 */
package app.raldalix

import com.google.gson.annotations.SerializedName

/**
 * Every parameter is nullable with a null default, so Kotlin emits a no-argument constructor for
 * Gson to use. A missing key then yields null rather than an error.
 */
data class RaldalixCaseResponse(
    @SerializedName("id") val id: String? = null,
    @SerializedName("case_number") val caseNumber: String? = null,
    @SerializedName("model_number__c") val modelNumber: String? = null,
    @SerializedName("serial_number__c") val serialNumber: String? = null,
    @SerializedName("created_date") val createdDate: String? = null,
    @SerializedName("rating__c") val rating: Float? = null,
    @SerializedName("status") val status: String? = null,
    @SerializedName("description") val description: String? = null,
    @SerializedName("events") val events: RaldalixCaseEventResponse? = null,
    @SerializedName("feeds") val feeds: RaldalixCaseFeedResponse? = null,
    @SerializedName("content_document_links") val documentLinks: RaldalixCaseDocumentLinksResponse? = null,
    @SerializedName("owner") val owner: RaldalixCaseOwnerResponse? = null,
    @SerializedName("tasks") val tasks: RaldalixCaseTaskResponse? = null,
    @SerializedName("smagicinteract__sms_history__r") val smsHistories: RaldalixCaseSmsResponse? = null
)
