/*
 * Immutable row model: each public constructor fills one content slot, leaves the others at 0 or
 * null, and passes through the private constructor. The row type is passed separately and never
 * checked against the slot that was filled. Readers should therefore switch on getRowType and call
 * the matching getter.
 */
package app.notifications;

import androidx.annotation.StringRes;

import com.selveno.domain.models.notification.NotificationOption;
import com.selveno.domain.models.notification.NotificationType;

import app.enums.NotificationRowType;

/**
 * One row of the order notification settings list: a header text, a notification option (a
 * switch) or a notification type (channel card).
 */
public class NotificationRow {

    @StringRes
    private final int textRes;
    private final NotificationOption option;
    private final NotificationType notificationType;
    private final NotificationRowType rowType;

    /**
     * Header rows: option and notificationType stay null.
     */
    public NotificationRow(@StringRes int textRes, NotificationRowType rowType) {
        this(textRes, null, null, rowType);
    }

    /**
     * textRes is 0 here, which is never a valid resource id, and notificationType stays null.
     */
    public NotificationRow(NotificationOption option, NotificationRowType rowType) {
        this(0, option, null, rowType);
    }

    public NotificationRow(NotificationType notificationType, NotificationRowType rowType) {
        this(0, null, notificationType, rowType);
    }

    private NotificationRow(int textRes, NotificationOption option, NotificationType notificationType,
                            NotificationRowType rowType) {
        this.textRes = textRes;
        this.option = option;
        this.notificationType = notificationType;
        this.rowType = rowType;
    }

    @StringRes
    public int getTextRes() {
        return textRes;
    }

    public NotificationOption getOption() {
        return option;
    }

    public NotificationType getNotificationType() {
        return notificationType;
    }

    public NotificationRowType getRowType() {
        return rowType;
    }
}
