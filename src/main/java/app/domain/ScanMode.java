/*
 * Two scan modes, SCAN_AND_STOCK and DEFAULT, as plain constants.
 */
package app.domain;

public enum ScanMode {
    SCAN_AND_STOCK, DEFAULT
}
