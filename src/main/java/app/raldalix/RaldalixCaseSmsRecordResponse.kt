/*
 * One SMS history entry. The phone number, the message text (mapped to description) and the
 * creation time are each nullable.
 */
package app.raldalix

import com.google.gson.annotations.SerializedName

data class RaldalixCaseSmsRecordResponse(
    @SerializedName("smagicinteract__phonenumber__c") val phoneNumber: String? = null,
    @SerializedName("smagicinteract__smstext__c") val description: String? = null,
    @SerializedName("smagicinteract__createdon__c") val createdDate: String? = null
)
