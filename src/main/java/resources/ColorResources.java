/*
 * Re-exports colour ids from R: a default card background, two helper-text colours (default and
 * below-minimum) and the high- and low-rating tag text colours.
 */
package resources;

import com.selveno.presentation.R;

/**
 * Colour resource ids, each an alias of the entry of the same name in R.
 */
public final class ColorResources {

    public static final int defaultCardBackground = R.color.defaultCardBackground;
    public static final int helper_text_below_minimum = R.color.helper_text_below_minimum;
    public static final int helper_text_default = R.color.helper_text_default;
    public static final int tag_text_high_rating = R.color.tag_text_high_rating;
    public static final int tag_text_low_rating = R.color.tag_text_low_rating;
}
