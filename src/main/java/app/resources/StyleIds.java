package app.resources;

/**
 * Indexes into attrSet (read by InputText) and attribute id arrays for a styleable attribute set.
 */
public final class StyleIds {

    public static final int attrContentDescription;

    public static final int attrShowClearButton;

    public static final int attrHint;

    public static final int attrLabel;

    public static final int[] attrSet;

    public static final int attrDefault;

    public static final int[] attrFlags;

    static {
        attrContentDescription = 0;
        attrShowClearButton = 1;
        attrHint = 2;
        attrLabel = 3;
        attrDefault = 0;
        attrSet = new int[]{2130968587, 2130968600, 2130969009, 2130969069};
        attrFlags = new int[]{2130968890};
    }

}
