package app.claims

/**
 * Class to define a order when OrderConformation is requested
 *
 * @param companyName name of the company
 * @param companyNumber number of the company
 * @param isMissingInfo whether information is missing
 * @param rheemWarrantyErrorItems items with warranty errors
 * @param rheemSubmittedItems submitted items
 * @param unitSerialNumber unit serial number that we are ordering parts for
 */
data class OrderConformation(val companyName: String,
                             val companyNumber: String,
                             val isMissingInfo: Boolean,
                             private val rheemWarrantyErrorItems: List<WarrantyErrorItem>,
                             val rheemSubmittedItems: List<RheemSubmittedItem>,
                             val unitSerialNumber: String
) : PartsHolder {

    /**
     * Exposes the private warranty error items through the PartsHolder interface, so callers see
     * them only as the parts list. The same list instance is returned, not a copy.
     */
    override fun getParts(): List<WarrantyErrorItem> {
        return rheemWarrantyErrorItems
    }
}
