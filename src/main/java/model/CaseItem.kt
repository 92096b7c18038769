/*
 * A list-row model whose functions relabel fields: primaryText is the model number, secondaryText
 * the serial number, and schedule the purchase-date field.
 */
package model

import java.time.Instant

/**
 * A support case as the case list shows it.
 */
data class CaseItem(
    val id: String,
    val caseNumber: String,
    val description: String?,
    val createdDate: Instant? = null,
    val status: String? = null,
    val modelNumber: String? = null,
    val serialNumber: String? = null,
    val datePurchased: String? = null
) {
    fun caseId(): String = id
    fun caseNumber(): String = caseNumber
    fun primaryText(): String? = modelNumber
    fun secondaryText(): String? = serialNumber
    fun status(): String? = status
    /**
     * False when datePurchased is null or blank, the same rule as CaseDetail's hasCallSchedule.
     */
    fun hasSchedule(): Boolean = !datePurchased.isNullOrBlank()
    fun schedule(): String? = datePurchased
    fun description(): String? = description
}
