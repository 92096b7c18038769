/*
 * Three constants; each NotificationRow stores one to mark what kind of row it is.
 */
package app.enums;

/**
 * Kinds of rows on the order notification settings list.
 */
public enum NotificationRowType {
    HEADER,
    ORDER_NOTIFICATION_OPTION,
    ORDER_NOTIFICATION_TYPE
}
