/*
 * Holds one warranty error and classifies it by its private type and severity strings, both
 * compared without regard to case.
 */
package app.claims

data class WarrantyErrorItem(
    val description: String,
    val micronItemId: String,
    private val errorType: String,
    private val errorSeverity: String,
) {
    /**
     * Severity match ignores case, so "ERROR" and "error" both count as errors.
     */
    fun isError() = errorSeverity.equals("Error", ignoreCase = true)

    /**
     * Case is ignored, so "PART" also counts as a part error.
     */
    fun isPart() = errorType.equals("Part", ignoreCase = true)
}
