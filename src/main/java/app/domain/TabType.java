/*
 * Four tab kinds, GENERAL through REPAIR, as plain constants.
 */
package app.domain;

public enum TabType {
    GENERAL, CUSTOMER, PARTS, REPAIR
}
