package app.resources;

/**
 * Mode constants and attribute id arrays for a styleable attribute set.
 */
public final class StyleIds {

    public static final int attrModeOff;

    public static final int attrModeOn;

    public static final int attrModeAuto;

    public static final int attrModeCustom;

    public static final int[] attrSet;

    public static final int attrDefault;

    public static final int[] attrFlags;

    static {
        attrModeOff = 0;
        attrModeOn = 1;
        attrModeAuto = 2;
        attrModeCustom = 3;
        attrDefault = 0;
        attrSet = new int[]{2130968587, 2130968600, 2130969009, 2130969069};
        attrFlags = new int[]{2130968890};
    }

}
