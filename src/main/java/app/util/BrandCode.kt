package app.util

/**
 * Enumeration representing supported brand codes.
 * Each enum constant defines its brand identifier.
 */
enum class BrandCode(val code: String) {
    /**
     * A constant's name need not match its code, so look brands up by code, not by name().
     */
    CE("CE"),
    BK("Baker"),
    EC("ECM"),
    FCS("FCS"),
    GM("Gemaire"),
    HC("HC"),
    HM("Homans"),
    PP("PP"),
    TE("TEC")
}
