/*
 * Holds one failed sales-order component with its QA codes, selection flag and labor values.
 */
package app.claims

data class SalesOrderFailedPart(
    val componentItemNumber: String,
    val qaCodeList: List<RheemQaCode>,
    var micronItemGuid: String? = null,
    var isSelected: Boolean = false,
    val daysAfterInstallForLabor: Int,
    val maxLabor: Int,
    var labor: Int = 0,
    val replacementPartNumberTranslated: String
)
