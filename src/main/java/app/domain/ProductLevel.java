/*
 * Three product levels, CATEGORY, FAMILY and RESULT, with no behavior.
 */
package app.domain;

public enum ProductLevel {
    CATEGORY, FAMILY, RESULT
}
