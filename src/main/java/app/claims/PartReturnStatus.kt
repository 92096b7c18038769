/*
 * Pairs each of six part return states with its displayName text.
 */
package app.claims

/**
 * Part Return Status
 */
enum class PartReturnStatus(val displayName:String){
    PENDING_PICKUP("PENDING PICKUP"),
    RETURN_REQUIRED("Return Required"),
    SCRAP("Scrap"),
    HOLD("Hold"),
    RETURNED("Returned"),
    TO_BE_DETERMINED("To Be Determined")
}
