/*
 * Converts Raldalix API responses into UI models: a case list, one case detail, and the feed,
 * document, activity and SMS lists nested in a detail. Each mapper logs an error through the
 * Logger taken from ServiceLocator and drops any record missing its required fields. Timestamps go
 * through parseInstant and are shown in the system default zone and locale by formatDateTime or
 * formatDateAt. toCaseDetail reads only the first record and calls the nested mappers on it, while
 * the feed, SMS and case lists come back sorted newest first.
 */
package app.dordavo

import app.raldalix.GetRaldalixCaseDetailsResponse
import app.raldalix.GetRaldalixCasesResponse
import app.raldalix.RaldalixCaseDocumentLinksResponse
import app.raldalix.RaldalixCaseFeedResponse
import app.raldalix.RaldalixCaseSmsResponse
import app.raldalix.RaldalixCaseTaskResponse
import koin.locator.ServiceLocator
import java.time.DateTimeException
import java.time.Instant
import java.time.LocalDate
import java.time.OffsetDateTime
import java.time.ZoneId
import java.time.ZonedDateTime
import java.time.format.DateTimeFormatter
import java.time.format.DateTimeParseException
import java.time.format.FormatStyle
import java.util.Locale
import logging.Logger
import model.ActivityItem
import model.CaseDetail
import model.CaseDocument
import model.CaseItem
import model.FeedItem
import model.FlaggedItem

// --- Raldalix Content Activity History Mapper ---
fun RaldalixCaseTaskResponse?.mapContentActivityHistory(): List<ActivityItem>? {
    // Records with neither a subject nor a description are logged and skipped, so the result can
    // be shorter than the input.
    val activities = mutableListOf<ActivityItem>()
    this?.records?.forEach {
        if (it.subject.isNullOrBlank() && it.description.isNullOrBlank()) {
            ServiceLocator.get<Logger>(Logger::class.java)
                .log(Logger.ERROR, "toRaldalixCaseDetail", "Raldalix content activity history does not have either a subject and/or a description", true)
        } else {
            activities.add(
                ActivityItem(
                    title = it.subject,
                    description = it.description,
                    date = formatShortDate(it.activityDate),
                    staff = if (!it.owner?.name.isNullOrBlank()) it.owner?.name else null
                )
            )
        }
    }
    // Tells the cases apart: a null response or null records gives null, while records that are
    // empty or all skipped give an empty list.
    return if (this?.records == null) null else activities.toList()
}

/**
 * Takes a bare ISO date with no time part and renders it as weekday, month and day in the default
 * locale; a null input returns null.
 */
private fun formatShortDate(dateString: String?): String? {
    dateString ?: return null
    return try {
        // LocalDate.parse accepts only the ISO local date form, so a string that also carries a
        // time or offset throws DateTimeParseException, a DateTimeException, and the method
        // returns null.
        LocalDate.parse(dateString).format(DateTimeFormatter.ofPattern("E, MMM d", Locale.getDefault()))
    } catch (e: IllegalArgumentException) {
        null
    } catch (e: DateTimeException) {
        null
    }
}

private fun formatDateTime(instant: java.time.Instant): String? {
    return try {
        val zonedDateTime = instant.atZone(ZoneId.systemDefault())
        val datePattern = DateTimeFormatter.ofPattern("E, MMM d", Locale.getDefault())
        // The short localized time follows the JVM default locale, so it may be 12 or 24 hour; the
        // date and time are joined by a single space.
        val timePattern = DateTimeFormatter.ofLocalizedTime(FormatStyle.SHORT)
        val formattedDate = zonedDateTime.format(datePattern)
        val formattedTime = zonedDateTime.format(timePattern)
        "$formattedDate $formattedTime"
    } catch (e: IllegalArgumentException) {
        null
    } catch (e: DateTimeException) {
        null
    }
}

// Shortens "First Last" to "First L"
private fun normalizeName(fullName: String): String {
    // Splits at the first space only, so "Jo Van Dyke" becomes "Jo V"; a name without spaces comes
    // back unchanged.
    val tokens = fullName.split(" ", limit = 2)
    return if (tokens.size > 1) {
        "${tokens.first()} ${tokens[1].firstOrNull() ?: ""}"
    } else {
        fullName
    }
}

fun RaldalixCaseFeedResponse?.mapFeedRecords(): List<FeedItem>? {
    return this?.records?.map {
        // A blank description, a blank user name or a blank feedId turns the record into null, and
        // filterNotNull removes it.
        if(it.description.isNullOrBlank() || it.user.name.isNullOrBlank()) {
            ServiceLocator.get<Logger>(Logger::class.java)
                .log(Logger.ERROR, "toRaldalixCaseDetail", "Raldalix feed record does not have a name and description", true)
            null
        } else if (it.feedId.isNullOrBlank()) {
            ServiceLocator.get<Logger>(Logger::class.java)
                .log(Logger.ERROR, "toRaldalixCaseDetail", "Raldalix feed record does not have a name and description", true)
            null
        } else {
            // The parsed instant serves both as the sort key and as the source of the displayed
            // timestamp; if parsing fails, both are null.
            val dateAsInstant = parseInstant(it.createdDate)
            FeedItem(
                itemId = it.feedId,
                fullname = it.user.name?.let { name -> normalizeName(name) },
                message = it.description,
                createdDate = dateAsInstant,
                timestamp = dateAsInstant?.let { instant -> formatDateTime(instant) },
            )
        }
    }?.filterNotNull()?.sortedByDescending { it.createdDate }
}

/**
 * Returns the text before the first space, or the whole string when there is no space.
 */
private fun firstWord(fullName: String?): String? = fullName?.split(" ", limit = 2)?.firstOrNull()
/**
 * Returns everything after the first space, so "Jo Van Dyke" gives "Van Dyke"; a single word gives
 * null.
 */
private fun secondWord(fullName: String?): String? = fullName?.split(" ", limit = 2)?.let { if (it.size > 1) it[1] else null }

private fun parseInstant(dateTimeString: String?): java.time.Instant? {
    if (dateTimeString.isNullOrEmpty()) return null
    return try {
        // The pattern requires milliseconds and a numeric +HHMM offset such as +0000, so an offset
        // written as "Z" or "+00:00" fails to parse and yields null.
        val formatter = DateTimeFormatter.ofPattern("yyyy-MM-dd'T'HH:mm:ss.SSSZ")
        val offsetDateTime = java.time.OffsetDateTime.parse(dateTimeString, formatter)
        offsetDateTime.toInstant()
    } catch (e: IllegalArgumentException) {
        null
    } catch (e: DateTimeParseException) {
        null
    }
}

fun RaldalixCaseDocumentLinksResponse?.mapDocumentLinks(): List<CaseDocument>? {
    // A record needs both a document id and a thumbnail; a missing nested document gives an empty
    // name and an empty file type rather than null.
    return this?.records?.map { record ->
        if(record.documentId.isNullOrBlank() || record.thumbnailBase64.isNullOrBlank()) {
            ServiceLocator.get<Logger>(Logger::class.java)
                .log(Logger.ERROR, "toRaldalixCaseDetail", "Raldalix content document links does not have a document id and thumbnail", true)
            null
        } else {
            CaseDocument(
                id = record.documentId,
                thumbnailBase64 = record.thumbnailBase64,
                name = record.document?.title ?: "",
                fileType = record.document?.fileType ?: ""
            )
        }
    }?.filterNotNull()
}


// --- Raldalix SMS History Mapper ---
fun RaldalixCaseSmsResponse?.mapSmsHistory(): List<FlaggedItem>? {
    return this?.records?.map {

        // The phone number becomes the itemId, and messages without a number or text are logged
        // and dropped.
        if (it.phoneNumber.isNullOrBlank() || it.description.isNullOrBlank()) {
            ServiceLocator.get<Logger>(Logger::class.java)
                .log(Logger.ERROR, "toRaldalixCaseDetail", "Raldalix content sms history does not have a phone number and description", true)
            null
        } else {
            val dateAsInstant = parseInstant(it.createdDate)
            FlaggedItem(
                itemId = it.phoneNumber,
                title = it.description,
                date = dateAsInstant?.let { instant -> formatDateTime(instant) },
                createdDate = dateAsInstant,
            )
        }
    }?.filterNotNull()?.sortedByDescending { it.createdDate }
}

/**
 * Formats a java.time.Instant into a readable date and time string.
 * Example: "Tue, Jul 8 at 12:30 PM"
 */
private fun formatDateAt(instant: java.time.Instant): String? {
    // Builds the same weekday, month, day and short time as formatDateTime but joins them with "
    // at ".
    return try {
        val zonedDateTime = instant.atZone(ZoneId.systemDefault())
        val datePattern = DateTimeFormatter.ofPattern("E, MMM d", Locale.getDefault())
        val timePattern = DateTimeFormatter.ofLocalizedTime(FormatStyle.SHORT)
        val formattedDate = zonedDateTime.format(datePattern)
        val formattedTime = zonedDateTime.format(timePattern)
        "$formattedDate at $formattedTime"
    } catch (e: IllegalArgumentException) {
        null
    } catch (e: DateTimeException) {
        null
    }
}

/**
 * Maps the top-level Raldalix API response to the CaseDetail UI model.
 */
fun GetRaldalixCaseDetailsResponse.toCaseDetail(): CaseDetail? {
    // Only the first record is mapped; null or empty records return null without any logging.
    val record = this.records?.firstOrNull() ?: return null

    // The first event is treated as the technician: its owner name is split into first and last
    // words, and its start date fills datePurchased.
    val technician = record.events?.records?.firstOrNull()
    val staffNameString = technician?.owner?.name

    val startDateInstant = technician?.let { parseInstant(it.startDate) }

    // With a blank or missing owner name both parts stay null; a one-word name gives a firstName
    // and a null lastName.
    val firstName = if (staffNameString.isNullOrBlank().not()) firstWord(technician?.owner?.name) else null
    val lastName = if (staffNameString.isNullOrBlank().not()) secondWord(technician?.owner?.name) else null
    val id = record.id
    val caseNumber = record.caseNumber

    // Validation runs after the technician fields are derived, and a missing id, case number or
    // description ends the mapping with null.
    if(id.isNullOrBlank() || caseNumber.isNullOrBlank() || record.description.isNullOrBlank())  {
        ServiceLocator.get<Logger>(Logger::class.java)
            .log(Logger.ERROR, "toRaldalixCaseDetail", "Raldalix record does not have a required id, case number, and description", true)
        return null
    }

    // feeds and documentLinks are mapped only when present, while tasks and smsHistories are
    // passed as they are, because their mappers accept a null receiver and return null for it.
    return CaseDetail(
        id = record.id,
        caseNumber = record.caseNumber,
        status = record.status,
        modelNumber = record.modelNumber,
        serialNumber = record.serialNumber,
        datePurchased = startDateInstant?.let { formatDateAt(it) },
        description = record.description,
        feed = record.feeds?.mapFeedRecords(),
        documents = record.documentLinks?.mapDocumentLinks(),
        rating = record.rating,
        owner = record.owner?.name,
        firstName = firstName,
        lastName = lastName,
        staffInfo = technician?.subject,
        staffInfoDescription = technician?.description,
        activityHistory = record.tasks.mapContentActivityHistory(),
        flaggedItems = record.smsHistories.mapSmsHistory(),
    )
}

// --- Mapper for the list of cases ---
fun GetRaldalixCasesResponse.toCaseList(): List<CaseItem>? {
    // The elvis return below exits toCaseList itself, not only the map lambda.
    return this.records?.map { record ->
        // A missing record discards the whole list
        record ?: return null
                val technician = record.events?.records
        // The start date comes from the first event; no events, or an empty event list, leaves
        // datePurchased null.
        val startDateInstant = if (technician?.isNotEmpty() == true) technician.let { parseInstant(it.first().startDate) } else null
        // Unlike a null record, a record with a missing field is logged and dropped, and the rest
        // of the list is kept.
        if (record.id.isNullOrBlank() || record.caseNumber.isNullOrBlank() || record.description.isNullOrBlank()) {
            ServiceLocator.get<Logger>(Logger::class.java)
                .log(Logger.ERROR, "toRaldalixCases", "Raldalix record does not have a required id, case number, and description", true)
            null
        } else {
            // createdDate is parsed separately from the start date and only orders the list; cases
            // whose date cannot be parsed sort last.
            CaseItem(
                id = record.id,
                caseNumber = record.caseNumber,
                description = record.description,
                createdDate = parseInstant(record.createdDate),
                status = record.status,
                modelNumber = record.modelNumber,
                serialNumber = record.serialNumber,
                datePurchased = startDateInstant?.let { formatDateAt(it) }
            )
        }
    }?.filterNotNull()?.sortedByDescending { it.createdDate }
}
