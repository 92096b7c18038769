/*
 * Gives banner, close, icon, button background and step status drawables camel-case names, each a
 * plain copy of the matching R constant, so callers can use them without importing R. Only the
 * naming changes; every value is exactly the id R holds.
 */
package resources;

import com.selveno.presentation.R;

/**
 * Drawable resource ids, each an alias of the entry of the same name in R.
 */
public final class IconRes {

    public static final int bannerApproved = R.drawable.banner_approved;
    public static final int bannerFailed = R.drawable.banner_failed;
    /**
     * close and closeIcon are two different drawables, close and close_icon, not aliases of one.
     */
    public static final int close = R.drawable.close;
    public static final int closeIcon = R.drawable.close_icon;
    public static final int errorIcon = R.drawable.error_icon;
    public static final int infoIcon = R.drawable.info_icon;
    public static final int messageIcon = R.drawable.message_icon;
    public static final int primaryButtonBackground = R.drawable.primary_button_background;
    public static final int secondaryButtonBackground = R.drawable.secondary_button_background;
    public static final int stepCompleted = R.drawable.step_completed;
    public static final int stepEmpty = R.drawable.step_empty;
    public static final int stepError = R.drawable.step_error;
    public static final int stepIncomplete = R.drawable.step_incomplete;
}
