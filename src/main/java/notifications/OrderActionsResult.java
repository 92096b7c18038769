/*
 * One public list with no annotation or default, so it stays null until filled.
 */
package notifications;

import com.selveno.domain.models.notification.NotificationSubscriptions;

import java.util.List;

/**
 * The answer to a notification subscription request: the subscriptions now in force.
 */
public class OrderActionsResult {
    public List<NotificationSubscriptions> subscriptions;
}
