/*
 * Holds dimension resource ids read from R, so a renamed or removed dimension fails compilation
 * here.
 */
package app.resources;

import com.selveno.presentation.R;

/**
 * Dimension resource ids, each an alias of the entry of the same name in R.
 */
public final class DimenRes {

    /**
     * This top-level class shares its name with the nested Res.DimenRes, which holds other ids.
     * Outside the body of Res, the simple name DimenRes in app.resources means this class.
     */
    public static final int edit_text_padding = R.dimen.edit_text_padding;
    public static final int horizontalMargin = R.dimen.horizontalMargin;
    public static final int original_owner_top_margin = R.dimen.original_owner_top_margin;
    public static final int paddingEnd = R.dimen.paddingEnd;
    public static final int paddingStart = R.dimen.paddingStart;
    public static final int paddingVertical = R.dimen.paddingVertical;
    public static final int searchTextSize = R.dimen.searchTextSize;
    public static final int spinnerPadding = R.dimen.spinnerPadding;
    public static final int spinnerPaddingStart = R.dimen.spinnerPaddingStart;
    public static final int spinnerPaddingTop = R.dimen.spinnerPaddingTop;
    public static final int spinnerTextSize = R.dimen.spinnerTextSize;
    public static final int textSize = R.dimen.textSize;
}
