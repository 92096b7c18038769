/*
 * Kinds of row in the pickup list: an order, a notification type, or a header.
 */
package alnerix

enum class DalratroRowType{
    DALRATRO_PICKUP_ORDER,
    DALRATRO_NOTIFICATION_TYPE,
    HEADER
}
