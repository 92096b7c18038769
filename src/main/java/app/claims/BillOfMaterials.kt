/*
 * Pairs a list of failed parts with a list of generic QA codes.
 */
package app.claims

data class BillOfMaterials(
    val failedParts: List<RheemFailedPart>,
    val genericQaCodes: List<RheemQaCode>
)
