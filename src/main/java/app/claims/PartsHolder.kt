/*
 * Contract for any type that can list its WarrantyErrorItem parts.
 */
package app.claims

interface PartsHolder {
    fun getParts(): List<WarrantyErrorItem>
}
