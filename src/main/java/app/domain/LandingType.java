/*
 * Seventeen landing destinations as plain constants, with no fields or behavior.
 */
package app.domain;

public enum LandingType {
    DYNAMIC,
    WARRANTY,
    HOME,
    PARTSLIST,
    PRODUCT,
    DOCUMENTS,
    AHRI,
    CLAIMS,
    STOCKS,
    AUTHENTICATION,
    DAILY_GIVEAWAY,
    CALCULATORS,
    EXPRESS_ORDER,
    LEADER_BOARD,
    RALDALIX,
    QR_PAYMENTS,
    RHEEM_CLAIMS
}
