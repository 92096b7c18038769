/*
 * Re-exports the textSize dimension id, which is the same int as R.dimen.textSize.
 */
package ui.theme;

import com.selveno.presentation.R;

/**
 * Dimension resource ids, each an alias of the entry of the same name in R.
 */
public final class SpinnerDimenRes {

    public static final int textSize = R.dimen.textSize;
}
