package app.resources;

import com.selveno.presentation.R;

/**
 * Resource ids (drawable, color), each an alias of the entry of the same name in R.
 */
public final class DrawableRes2 {

    public static final int backIcon = R.drawable.back_icon;
    public static final int banner_placeholder = R.drawable.banner_placeholder;
    public static final int bannerCloseIcon = R.drawable.banner_close_icon;
    public static final int bg_off_option_active = R.drawable.bg_off_option_active;
    public static final int bg_off_option_inactive = R.drawable.bg_off_option_inactive;
    public static final int bg_on_option_active = R.drawable.bg_on_option_active;
    public static final int bg_on_option_inactive = R.drawable.bg_on_option_inactive;
    public static final int billboard_placeholder = R.drawable.billboard_placeholder;
    public static final int branchBannerIcon = R.drawable.branch_banner_icon;
    public static final int check_icon = R.drawable.check_icon;
    public static final int closeIcon = R.drawable.close_icon;
    public static final int default_button_background = R.drawable.default_button_background;
    public static final int default_text_color = R.color.default_text_color;
    public static final int dialogBackground = R.drawable.dialog_background;
    public static final int edit_text_border_normal = R.drawable.edit_text_border_normal;
    public static final int error_border = R.drawable.error_border;
    public static final int flashlight_off = R.drawable.flashlight_off;
    public static final int flashlight_on = R.drawable.flashlight_on;
    public static final int flashlightOff = R.drawable.flashlight_off;
    public static final int flashlightOn = R.drawable.flashlight_on;
    public static final int flashOff = R.drawable.flash_off;
    public static final int flashOn = R.drawable.flash_on;
    public static final int home_as_up_indicator = R.drawable.home_as_up_indicator;
    public static final int ic_arrow_back = R.drawable.ic_arrow_back;
    public static final int ic_arrow_back_white_24dp = R.drawable.ic_arrow_back_white_24dp;
    public static final int ic_back = R.drawable.ic_back;
    public static final int ic_bonus_status = R.drawable.ic_bonus_status;
    public static final int ic_branch_header = R.drawable.ic_branch_header;
    public static final int ic_branch_row = R.drawable.ic_branch_row;
    public static final int ic_close = R.drawable.ic_close;
    public static final int ic_collapse = R.drawable.ic_collapse;
    public static final int ic_collapsed = R.drawable.ic_collapsed;
    public static final int ic_expand = R.drawable.ic_expand;
    public static final int ic_expanded = R.drawable.ic_expanded;
    public static final int ic_info = R.drawable.ic_info;
    public static final int ic_link = R.drawable.ic_link;
    public static final int ic_message = R.drawable.ic_message;
    public static final int ic_message_close = R.drawable.ic_message_close;
    public static final int ic_off_option_active = R.drawable.ic_off_option_active;
    public static final int ic_off_option_inactive = R.drawable.ic_off_option_inactive;
    public static final int ic_on_option_active = R.drawable.ic_on_option_active;
    public static final int ic_on_option_inactive = R.drawable.ic_on_option_inactive;
    public static final int ic_search = R.drawable.ic_search;
    public static final int ic_warning = R.drawable.ic_warning;
    public static final int icBack = R.drawable.ic_back;
    public static final int iconAlternatives = R.drawable.icon_alternatives;
    public static final int iconBanner = R.drawable.icon_banner;
    public static final int iconClose = R.drawable.icon_close;
    public static final int iconDocuments = R.drawable.icon_documents;
    public static final int iconPartsList = R.drawable.icon_parts_list;
    public static final int iconProductDocuments = R.drawable.icon_product_documents;
    public static final int iconSerialNumber = R.drawable.icon_serial_number;
    public static final int iconSupersedes = R.drawable.icon_supersedes;
    public static final int iconSupersedesAlt = R.drawable.icon_supersedes_alt;
    public static final int infoIcon = R.drawable.info_icon;
    public static final int inputBox = R.drawable.input_box;
    public static final int inputBoxHighlight = R.drawable.input_box_highlight;
    public static final int loadingAnimation = R.drawable.loading_animation;
    public static final int ok_border = R.drawable.ok_border;
    public static final int onboard_zip_image = R.drawable.onboard_zip_image;
    public static final int onboarding_first_image = R.drawable.onboarding_first_image;
    public static final int onboarding_second_image = R.drawable.onboarding_second_image;
    public static final int onboarding_third_image = R.drawable.onboarding_third_image;
    public static final int preferred_button_background = R.drawable.preferred_button_background;
    public static final int preferred_check_icon = R.drawable.preferred_check_icon;
    public static final int preferred_text_color = R.color.preferred_text_color;
    public static final int scan_icon = R.drawable.scan_icon;
    public static final int spinnerEndIcon = R.drawable.spinner_end_icon;
    public static final int sponsor_bonus_earned_icon = R.drawable.sponsor_bonus_earned_icon;
    public static final int sponsor_bonus_open_icon = R.drawable.sponsor_bonus_open_icon;
    public static final int toggleCollapsed = R.drawable.toggle_collapsed;
    public static final int toggleExpanded = R.drawable.toggle_expanded;
    public static final int up_indicator = R.drawable.up_indicator;
    public static final int visual_inspect_off = R.drawable.visual_inspect_off;
    public static final int visual_inspect_on = R.drawable.visual_inspect_on;
}
