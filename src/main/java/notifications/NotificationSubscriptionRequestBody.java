/*
 * A mutable request body: the five-argument constructor sets the identity fields, the six-argument
 * one chains to it and adds orderIds, and setters fill the lists afterwards. Any list never set
 * stays null.
 */
package notifications;

import com.selveno.domain.models.notification.NotificationOption;
import com.selveno.domain.models.notification.NotificationType;

import java.util.List;

/**
 * The body of an order-notification subscription request: who subscribes, for which site, stream
 * and business unit, in which region, and optionally for which orders.
 */
public class NotificationSubscriptionRequestBody {
    /** The stream that order notifications come from. */
    public static final String STREAM_SOURCE = "Orders";

    public String customerId;
    public String siteId;
    public String source;
    public String businessUnit;
    public String regionCode;
    /**
     * Optional; null unless the six-argument constructor or setOrderIds supplies it.
     */
    public List<String> orderIds;
    public List<NotificationOption> notificationOptions;
    public List<NotificationType> notificationTypes;

    public NotificationSubscriptionRequestBody(String customerId, String siteId, String source, String businessUnit,
            String regionCode) {
        this.customerId = customerId;
        this.siteId = siteId;
        this.source = source;
        this.businessUnit = businessUnit;
        this.regionCode = regionCode;
    }

    public NotificationSubscriptionRequestBody(String customerId, String siteId, String source, String businessUnit,
            String regionCode, List<String> orderIds) {
        // Chaining first keeps both constructors setting the same five fields.
        this(customerId, siteId, source, businessUnit, regionCode);
        // Stores the caller's list itself, so later changes to that list show in the body;
        // setOrderIds does the same.
        this.orderIds = orderIds;
    }

    public void setOrderIds(List<String> orderIds) {
        this.orderIds = orderIds;
    }

    /**
     * The options and channel types to save, for a settings update.
     */
    public void setNotificationOptions(List<NotificationOption> notificationOptions) {
        // Replaces any earlier list; nothing merges or copies.
        this.notificationOptions = notificationOptions;
    }

    public void setNotificationTypes(List<NotificationType> notificationTypes) {
        this.notificationTypes = notificationTypes;
    }
}
