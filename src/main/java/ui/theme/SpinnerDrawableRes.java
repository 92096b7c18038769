/*
 * Re-exports the arrow drawable id, which is the same int as R.drawable.arrow.
 */
package ui.theme;

import com.selveno.presentation.R;

/**
 * Drawable resource ids, each an alias of the entry of the same name in R.
 */
public final class SpinnerDrawableRes {

    public static final int arrow = R.drawable.arrow;
}
