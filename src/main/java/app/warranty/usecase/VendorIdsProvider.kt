/*
 * Contract for supplying a list of vendor id strings through invoke.
 */
package app.warranty.usecase

interface VendorIdsProvider {
    operator fun invoke(): List<String>
}
