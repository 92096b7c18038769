/*
 * Three notification kinds, including HEADER, as plain constants.
 */
package app.domain;

public enum NotificationType2 {
    ORDER_NOTIFICATION_TYPE,
    ORDER_NOTIFICATION_OPTION,
    HEADER
}
