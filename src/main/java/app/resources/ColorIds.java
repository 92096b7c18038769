package app.resources;

/**
 * Colour resource ids written as literal numbers; they must stay in step with the generated
 * resources.
 */
public final class ColorIds {

    public static final int colorPrimary;

    public static final int colorAccent;

    public static final int colorDivider;

    public static final int colorText;

    static {
        colorPrimary = 2131558400;
        colorAccent = 2131558405;
        colorDivider = 2131558406;
        colorText = 2131558407;
    }

}
