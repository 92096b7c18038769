/*
 * Re-exports three drawable ids from R. The field names homeAsUpIndicator and upIndicator differ
 * from their resource names.
 */
package res;

import com.selveno.presentation.R;

/**
 * Drawable resource ids, each an alias of the entry of the same name in R.
 */
public final class DrawableResources {

    public static final int homeAsUpIndicator = R.drawable.home_as_up_indicator;
    public static final int ic_arrow_back = R.drawable.ic_arrow_back;
    public static final int upIndicator = R.drawable.up_indicator;
}
