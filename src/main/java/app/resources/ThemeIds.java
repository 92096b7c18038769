package app.resources;

/**
 * Holds the id of the bool resource always_show_product_image (pinned in public.xml).
 */
public final class ThemeIds {

    public static final int alwaysShowProductImage;

    static {
        alwaysShowProductImage = 2131034117;
    }

}
