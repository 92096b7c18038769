/*
 * Re-exports a single dimension id, for dialog corner rounding, from the presentation module's R.
 */
package res;

import com.selveno.presentation.R;

/**
 * Dimension resource ids, each an alias of the entry of the same name in R.
 */
public final class DimenResources {

    public static final int dialog_corner_radius = R.dimen.dialog_corner_radius;
}
