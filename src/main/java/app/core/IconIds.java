/*
 * Holds four int constants whose values rise in alphabetical, not ordinal, name order.
 */
package app.core;

public final class IconIds {
    public static final int iconFirst = 2130837531;
    public static final int iconFourth = 2130837532;
    public static final int iconSecond = 2130837533;
    public static final int iconThird = 2130837534;
}
