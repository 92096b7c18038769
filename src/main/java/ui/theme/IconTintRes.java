/*
 * Groups four colour resource ids under one class. Each constant holds the same int as its R.color
 * entry, so the two names can be used interchangeably.
 */
package ui.theme;

import com.selveno.presentation.R;

/**
 * Colour resource ids, each an alias of the entry of the same name in R.
 */
public final class IconTintRes {

    public static final int dropDownTextColor = R.color.dropDownTextColor;
    public static final int textColor = R.color.textColor;
    public static final int tint = R.color.tint;
    public static final int tintColor = R.color.tintColor;
}
