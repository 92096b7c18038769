/*
 * Re-exports the dialog background drawable id from R under its resource name.
 */
package resources;

import com.selveno.presentation.R;

/**
 * Drawable resource ids, each an alias of the entry of the same name in R.
 */
public final class DrawableIds {

    public static final int dialog_background = R.drawable.dialog_background;
}
