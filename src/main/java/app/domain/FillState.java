/*
 * Four fill states, from COMPLETED to EMPTY, with no added behavior.
 */
package app.domain;

public enum FillState {
    COMPLETED, INCOMPLETE, INCOMPLETE_WITH_ERRORS, EMPTY
}
