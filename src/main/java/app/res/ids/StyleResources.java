package app.res.ids;

/**
 * Single style resource id constant, named as the default.
 */
public final class StyleResources
{
	public static final int defaultResId = 2131165316;

}
