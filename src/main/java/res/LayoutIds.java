/*
 * Re-exports layout ids so that callers can refer to them without importing the presentation
 * module's R. Removing or renaming one of these layouts makes compilation fail here.
 */
package res;

import com.selveno.presentation.R;

/**
 * Layout resource ids, each an alias of the entry of the same name in R.
 */
public final class LayoutIds {

    /**
     * The layouts whose names share the dalratro_status prefix come first, followed by the other
     * dalratro layouts.
     */
    public static final int dalratro_status_card = R.layout.dalratro_status_card;
    public static final int dalratro_status_header = R.layout.dalratro_status_header;
    public static final int dalratro_status_inactivity_view = R.layout.dalratro_status_inactivity_view;
    public static final int dalratro_status_order_item = R.layout.dalratro_status_order_item;
    public static final int dalratro_status_order_ready_to_load_view = R.layout.dalratro_status_order_ready_to_load_view;
    public static final int dalratro_status_progression_order_item = R.layout.dalratro_status_progression_order_item;
    public static final int dalratro_status_progression_status_item = R.layout.dalratro_status_progression_status_item;
    public static final int dalratro_status_vehicle_location_row = R.layout.dalratro_status_vehicle_location_row;
    public static final int dalratro_vehicle_location = R.layout.dalratro_vehicle_location;
    /**
     * The camelCase fields point at snake_case resources, for example dalratroPickupItem is
     * R.layout.dalratro_pickup_item. Search by the resource name, not the field name.
     */
    public static final int dalratroPickupItem = R.layout.dalratro_pickup_item;
    public static final int dalratroPickupOrderItem = R.layout.dalratro_pickup_order_item;
    public static final int dialog_dalratro_options = R.layout.dialog_dalratro_options;
    /**
     * Layouts of the Raldalix case list and of the technical-support rating form.
     */
    public static final int fragment_raldalix_cases_home_page = R.layout.fragment_raldalix_cases_home_page;
    public static final int fragment_rate_technical_support = R.layout.fragment_rate_technical_support;
    public static final int fragmentFeed = R.layout.fragment_feed;
    public static final int item_dalratro_order = R.layout.item_dalratro_order;
    /**
     * itemAvatar, itemDetail and itemSummary map to item_avatar, item_detail and item_summary.
     */
    public static final int itemAvatar = R.layout.item_avatar;
    public static final int itemDetail = R.layout.item_detail;
    public static final int itemSummary = R.layout.item_summary;
    public static final int notificationCardItem = R.layout.notification_card_item;
    public static final int ratingForm = R.layout.rating_form;
    public static final int scanDetails = R.layout.scan_details;
    public static final int summaryRow = R.layout.summary_row;
}
