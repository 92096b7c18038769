/*
 * Brand names whose enum names DeepLinkHandler splices into launch URL schemes.
 */
package app.deeplink

enum class BrandType {
    CE,
    BK,
    EC,
    FCS,
    GM,
    HC,
    HM,
    PP,
    TE,
}
