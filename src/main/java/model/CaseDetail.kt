/*
 * A data class of nullable case fields, with computed properties that give the same values under
 * the names the screens read; none of them stores anything of its own.
 */
package model

/**
 * A support case with its feed, documents, text messages and activity history. datePurchased holds
 * the scheduled call (the first event's start), staffInfo/staffInfoDescription that event's subject
 * and description.
 */
data class CaseDetail(
    val id: String,
    val caseNumber: String,
    val status: String? = null,
    val modelNumber: String? = null,
    val serialNumber: String? = null,
    val datePurchased: String? = null,
    val description: String? = null,
    val feed: List<FeedItem>? = null,
    val documents: List<CaseDocument>? = null,
    val rating: Float? = null,
    val owner: String? = null,
    val firstName: String? = null,
    val lastName: String? = null,
    val staffInfo: String? = null,
    val staffInfoDescription: String? = null,
    val activityHistory: List<ActivityItem>? = null,
    val flaggedItems: List<FlaggedItem>? = null
) {
    val salesforceCaseId: String get() = id
    val subject: String get() = caseNumber
    val feedItems: List<FeedItem>? get() = feed
    /**
     * feedItems and comments both return the feed list itself, so they are always the same object.
     */
    val comments: List<FeedItem>? get() = feed
    val smsMessages: List<FlaggedItem>? get() = flaggedItems
    val activities: List<ActivityItem>? get() = activityHistory
    val scheduleDate: String? get() = datePurchased
    /**
     * False for null, empty or blank text such as "  "; scheduleDate still returns the blank text.
     */
    val hasCallSchedule: Boolean get() = !datePurchased.isNullOrBlank()
    /**
     * callNote gives the event description and notes the event subject, matching the class
     * comment.
     */
    val callNote: String? get() = staffInfoDescription
    val notes: String? get() = staffInfo
    val customerName: String? get() = owner
    val customerPhone: String? get() = null
}
