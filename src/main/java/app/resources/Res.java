/*
 * Groups resource ids into nested classes by kind, each field a static final int read from R, so a
 * renamed or removed resource breaks compilation in this file. The nested class names match
 * androidx.annotation's ColorRes, DimenRes, DrawableRes, IdRes, LayoutRes and StringRes. DimenRes
 * also matches the top-level app.resources.DimenRes. Which one a simple name means therefore
 * depends on imports, and a file that imports two of them must qualify one.
 */
package app.resources;

import com.selveno.presentation.R;

/**
 * Resource ids grouped by kind, each an alias of the entry of the same name in R.
 */
public final class Res {

    /** Colour resource ids. */
    public static final class ColorRes {
        /**
         * These are ids, not colours. ContextCompat.getColor(context, accent) resolves one to an
         * ARGB int for the current theme and configuration, as CalloutViewHolder does for its
         * default card background. Passing the id straight to setTextColor would treat the id
         * number as a colour.
         */
        public static final int accent = R.color.accent;
        public static final int button_text = R.color.button_text;
        public static final int primary_text = R.color.primary_text;
        public static final int required_field_bullet_color = R.color.required_field_bullet_color;
    }

    /** Dimension resource ids. */
    public static final class DimenRes {
        /**
         * Resources.getDimensionPixelSize or getDimension turns one of these into pixels for the
         * current density; the raw id is not a size. These ids differ from those in the top-level
         * app.resources.DimenRes.
         */
        public static final int replenish_icon_size = R.dimen.replenish_icon_size;
        public static final int stock_list_first_section_width = R.dimen.stock_list_first_section_width;
        public static final int stock_list_icon_size = R.dimen.stock_list_icon_size;
        public static final int stock_list_main_section_width = R.dimen.stock_list_main_section_width;
        public static final int stock_list_section_margin = R.dimen.stock_list_section_margin;
    }

    /** Drawable resource ids. */
    public static final class DrawableRes {
        /**
         * Ids to pass to ContextCompat.getDrawable; pin_active and pin_inactive are two separate
         * resource ids.
         */
        public static final int pin_active = R.drawable.pin_active;
        public static final int pin_inactive = R.drawable.pin_inactive;
        /**
         * Three names in this group differ from their resources: flashlightOff reads
         * flashlight_off, splashImage reads splash_image and toolbarIcon reads toolbar_icon.
         * Search the resources by the snake_case form.
         */
        public static final int flashlightOff = R.drawable.flashlight_off;
        public static final int ic_replenish = R.drawable.ic_replenish;
        public static final int ic_stock_list = R.drawable.ic_stock_list;
        public static final int splashImage = R.drawable.splash_image;
        public static final int toolbarIcon = R.drawable.toolbar_icon;
    }

    /** View and menu item ids. */
    public static final class IdRes {
        /**
         * Every layout that declares the same id shares one R.id value. findViewById with one of
         * these searches only the subtree of the view it is called on, so in two inflated rows it
         * finds each row's own view.
         */
        public static final int avatar_layout = R.id.avatar_layout;
        public static final int block_card = R.id.block_card;
        public static final int block_container = R.id.block_container;
        public static final int block_image = R.id.block_image;
        public static final int block_title = R.id.block_title;
        public static final int column_left = R.id.column_left;
        public static final int column_right = R.id.column_right;
        public static final int daily_header = R.id.daily_header;
        public static final int default_avatar = R.id.default_avatar;
        public static final int error_divider = R.id.error_divider;
        public static final int error_text = R.id.error_text;
        /**
         * Like the other prefix groups below, item_* is only a naming convention; nothing here
         * ties an id to a particular layout.
         */
        public static final int item_button = R.id.item_button;
        public static final int item_subtitle = R.id.item_subtitle;
        public static final int item_title = R.id.item_title;
        public static final int labeled_tile = R.id.labeled_tile;
        public static final int labeled_tile_icon = R.id.labeled_tile_icon;
        public static final int labeled_tile_title = R.id.labeled_tile_title;
        public static final int media_image = R.id.media_image;
        public static final int member_action = R.id.member_action;
        public static final int member_avatar = R.id.member_avatar;
        public static final int member_claim = R.id.member_claim;
        public static final int member_level = R.id.member_level;
        public static final int member_points = R.id.member_points;
        public static final int member_subtitle = R.id.member_subtitle;
        public static final int member_title = R.id.member_title;
        public static final int module_card = R.id.module_card;
        public static final int module_container = R.id.module_container;
        public static final int module_content = R.id.module_content;
        public static final int module_subtitle = R.id.module_subtitle;
        public static final int module_title = R.id.module_title;
        public static final int navigation_image = R.id.navigation_image;
        public static final int navigation_image_layout = R.id.navigation_image_layout;
        public static final int replenish_container = R.id.replenish_container;
        public static final int replenish_header_section = R.id.replenish_header_section;
        public static final int replenish_link = R.id.replenish_link;
        public static final int replenish_list_section = R.id.replenish_list_section;
        public static final int replenish_section = R.id.replenish_section;
        public static final int replenish_title = R.id.replenish_title;
        public static final int replenish_view_all = R.id.replenish_view_all;
        public static final int retry_button = R.id.retry_button;
        public static final int rewards_layout = R.id.rewards_layout;
        public static final int row_alternate_content = R.id.row_alternate_content;
        public static final int row_content = R.id.row_content;
        public static final int row_first_section = R.id.row_first_section;
        public static final int row_icon = R.id.row_icon;
        public static final int row_main_section = R.id.row_main_section;
        public static final int row_name = R.id.row_name;
        public static final int row_trailing_icon = R.id.row_trailing_icon;
        /**
         * The singular stock_list_container sits beside the plural stock_lists_* ids; they are
         * distinct ids, and mixing up the two spellings compiles only if the other spelling also
         * exists.
         */
        public static final int stock_list_container = R.id.stock_list_container;
        public static final int stock_lists_content = R.id.stock_lists_content;
        public static final int stock_lists_error = R.id.stock_lists_error;
        public static final int stock_lists_link = R.id.stock_lists_link;
        public static final int stock_lists_title = R.id.stock_lists_title;
        public static final int stock_lists_view_all = R.id.stock_lists_view_all;
        public static final int stock_quantity = R.id.stock_quantity;
        public static final int tile = R.id.tile;
        public static final int tile_badge = R.id.tile_badge;
        public static final int tile_icon = R.id.tile_icon;
        public static final int tile_title = R.id.tile_title;
    }

    /** Layout resource ids. */
    public static final class LayoutRes {
        /**
         * These name whole layout files for LayoutInflater.inflate, not views; find views inside
         * an inflated layout with the IdRes ids.
         */
        public static final int stock_list_row = R.layout.stock_list_row;
        public static final int block_card_item = R.layout.block_card_item;
        public static final int block_card_row = R.layout.block_card_row;
    }

    /** String resource ids. */
    public static final class StringRes {
        /**
         * Ids, not text: Context.getString resolves one for the current locale. The detail_label
         * entries are sorted as text, so _10 to _13 sit between _1 and _2; the number in the name,
         * not the position, tells them apart.
         */
        public static final int detail_label_1 = R.string.detail_label_1;
        public static final int detail_label_10 = R.string.detail_label_10;
        public static final int detail_label_11 = R.string.detail_label_11;
        public static final int detail_label_12 = R.string.detail_label_12;
        public static final int detail_label_13 = R.string.detail_label_13;
        public static final int detail_label_2 = R.string.detail_label_2;
        public static final int detail_label_3 = R.string.detail_label_3;
        public static final int detail_label_4 = R.string.detail_label_4;
        public static final int detail_label_5 = R.string.detail_label_5;
        public static final int detail_label_6 = R.string.detail_label_6;
        public static final int detail_label_7 = R.string.detail_label_7;
        public static final int detail_label_8 = R.string.detail_label_8;
        public static final int detail_label_9 = R.string.detail_label_9;
        public static final int pending_or_available_lists_header = R.string.pending_or_available_lists_header;
        public static final int required_field_bullet = R.string.required_field_bullet;
        public static final int shopping_lists_header = R.string.shopping_lists_header;
        /**
         * From here names mix camelCase and snake_case, but every field still equals its resource
         * name; for example, genericError is R.string.genericError.
         */
        public static final int genericError = R.string.genericError;
        public static final int image_content_description = R.string.image_content_description;
        public static final int inbox = R.string.inbox;
        /**
         * getString(id, args...) fills any format placeholders a string holds, while getString(id)
         * alone returns it as stored.
         */
        public static final int jobNumberFormat = R.string.jobNumberFormat;
        public static final int loginErrorMessage = R.string.loginErrorMessage;
        public static final int loginErrorTitle = R.string.loginErrorTitle;
        public static final int member_card_action = R.string.member_card_action;
        public static final int member_card_alt_action = R.string.member_card_alt_action;
        public static final int member_card_default_title = R.string.member_card_default_title;
        public static final int member_card_level_format = R.string.member_card_level_format;
        public static final int member_card_subtitle = R.string.member_card_subtitle;
        public static final int no_stock_lists = R.string.no_stock_lists;
        public static final int poNumberFormat = R.string.poNumberFormat;
        public static final int replenishment = R.string.replenishment;
        public static final int retry = R.string.retry;
        public static final int searchDescription = R.string.searchDescription;
        public static final int searchTitle = R.string.searchTitle;
        public static final int stock_lists = R.string.stock_lists;
        public static final int stock_lists_load_error = R.string.stock_lists_load_error;
        public static final int subtitle_content_description = R.string.subtitle_content_description;
        public static final int tile_icon_description = R.string.tile_icon_description;
        public static final int tile_title_description = R.string.tile_title_description;
        public static final int title_content_description = R.string.title_content_description;
    }
}
