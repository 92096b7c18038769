/*
 * Holds two int constants with consecutive values, for reference by name.
 */
package app.core;

public final class MiscIds {
    public static final int resourceFirst = 2131034120;
    public static final int resourceSecond = 2131034121;
}
