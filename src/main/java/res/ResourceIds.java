/*
 * Aliases R.string ids for the accessibility dialog and the dalratro pickup and status screens, so
 * callers need not import R. Every field keeps its resource name unchanged.
 */
package res;

import com.selveno.presentation.R;

/**
 * String resource ids, each an alias of the entry of the same name in R.
 */
public final class ResourceIds {

    /**
     * Negative, positive and title strings of one accessibility dialog.
     */
    public static final int accessibility_dialog_negative_button = R.string.accessibility_dialog_negative_button;
    public static final int accessibility_dialog_positive_button = R.string.accessibility_dialog_positive_button;
    public static final int accessibility_dialog_title = R.string.accessibility_dialog_title;
    public static final int dalratro_options_dialog_button_view_order_with_prefix = R.string.dalratro_options_dialog_button_view_order_with_prefix;
    /**
     * Pickup dialog strings, grouped by the middle part of the name: cash order, location,
     * sign-in, notification and non-cash order.
     */
    public static final int dalratro_pickup_dialog_cash_order_title = R.string.dalratro_pickup_dialog_cash_order_title;
    public static final int dalratro_pickup_dialog_location_action = R.string.dalratro_pickup_dialog_location_action;
    /**
     * Each _highlighted entry is a separate string beside the plain action string.
     */
    public static final int dalratro_pickup_dialog_location_action_highlighted = R.string.dalratro_pickup_dialog_location_action_highlighted;
    public static final int dalratro_pickup_dialog_location_message = R.string.dalratro_pickup_dialog_location_message;
    public static final int dalratro_pickup_dialog_location_title = R.string.dalratro_pickup_dialog_location_title;
    public static final int dalratro_pickup_dialog_must_sign_in_action = R.string.dalratro_pickup_dialog_must_sign_in_action;
    public static final int dalratro_pickup_dialog_must_sign_in_action_highlighted = R.string.dalratro_pickup_dialog_must_sign_in_action_highlighted;
    public static final int dalratro_pickup_dialog_must_sign_in_title = R.string.dalratro_pickup_dialog_must_sign_in_title;
    public static final int dalratro_pickup_dialog_need_notification_call_branch_message = R.string.dalratro_pickup_dialog_need_notification_call_branch_message;
    /**
     * The non-cash order dialog has a title and a highlighted action here, but no plain action id.
     */
    public static final int dalratro_pickup_dialog_non_cash_order_action_highlighted = R.string.dalratro_pickup_dialog_non_cash_order_action_highlighted;
    public static final int dalratro_pickup_dialog_non_cash_order_title = R.string.dalratro_pickup_dialog_non_cash_order_title;
    public static final int dalratro_pickup_need_notification_selected_action = R.string.dalratro_pickup_need_notification_selected_action;
    public static final int dalratro_pickup_need_notification_selected_action_highlighted = R.string.dalratro_pickup_need_notification_selected_action_highlighted;
    /**
     * The status screen strings start here: queue, at-branch and ready-to-load labels, plus order,
     * job and PO number labels.
     */
    public static final int dalratro_status = R.string.dalratro_status;
    public static final int dalratro_status_at_branch = R.string.dalratro_status_at_branch;
    public static final int dalratro_status_away_message = R.string.dalratro_status_away_message;
    /**
     * away_message and away_message_singular are two separate string ids, not a plurals resource.
     */
    public static final int dalratro_status_away_message_singular = R.string.dalratro_status_away_message_singular;
    public static final int dalratro_status_default = R.string.dalratro_status_default;
    public static final int dalratro_status_error = R.string.dalratro_status_error;
    public static final int dalratro_status_number_job_number = R.string.dalratro_status_number_job_number;
    public static final int dalratro_status_number_order_number = R.string.dalratro_status_number_order_number;
    public static final int dalratro_status_queue = R.string.dalratro_status_queue;
    public static final int dalratro_status_ready_to_load = R.string.dalratro_status_ready_to_load;
    /**
     * This one carries a dalratro_ticket prefix, unlike the dalratro_status number labels above
     * it.
     */
    public static final int dalratro_ticket_number_po_number = R.string.dalratro_ticket_number_po_number;
    /**
     * Vehicle location messages for the not-allowed and update-failed cases.
     */
    public static final int dalratro_vehicle_location_not_allowed = R.string.dalratro_vehicle_location_not_allowed;
    public static final int dalratro_vehicle_location_update_failed = R.string.dalratro_vehicle_location_update_failed;
    /**
     * The same R.string.ok that StringResources.ok aliases, so either field gives the same id.
     */
    public static final int ok = R.string.ok;
}
