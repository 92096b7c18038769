/*
 * Two item kinds, CATEGORY and RESULT, with no added behavior.
 */
package app.domain;

public enum ItemType {
    CATEGORY, RESULT
}
