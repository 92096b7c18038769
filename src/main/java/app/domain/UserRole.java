/*
 * Three user roles, GUEST, PROFILE and E_COMMERCE, with no behavior.
 */
package app.domain;

public enum UserRole {
    GUEST,
    PROFILE,
    E_COMMERCE
}
