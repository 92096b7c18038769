/*
 * Holds one literal resource id and two aliases of R.dimen entries as static constants.
 */
package app.res.ids;

import com.selveno.presentation.R;

public final class StyleResources
{
	public static final int defaultResId = 2131165316;

	public static final int dialog_corner_radius = R.dimen.dialog_corner_radius;
	public static final int dialog_style = R.dimen.dialog_style;

}
