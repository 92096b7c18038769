package resources;

import com.selveno.presentation.R;

/**
 * Drawable resource ids, each an alias of the entry of the same name in R.
 */
public final class DrawableRes {

    public static final int bonusChecked = R.drawable.bonus_checked;
    public static final int bonusUnchecked = R.drawable.bonus_unchecked;
    public static final int closeIcon = R.drawable.close_icon;
    public static final int ic_collapse = R.drawable.ic_collapse;
    public static final int ic_expand = R.drawable.ic_expand;
    public static final int noticeIcon = R.drawable.notice_icon;
    public static final int quantityExceededBackground = R.drawable.quantity_exceeded_background;
    public static final int spinnerArrow = R.drawable.spinner_arrow;
    public static final int spinnerBackground = R.drawable.spinner_background;
    public static final int t0 = R.drawable.t0;
    public static final int u0 = R.drawable.u0;
    public static final int v0 = R.drawable.v0;
    public static final int w0 = R.drawable.w0;
    public static final int x0 = R.drawable.x0;
    public static final int y0 = R.drawable.y0;
}
