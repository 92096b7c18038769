package app.resources;

/**
 * Holds the theme resource id as a static constant.
 */
public final class ThemeIds {

    public static final int themeResId;

    static {
        themeResId = 2131034117;
    }

}
