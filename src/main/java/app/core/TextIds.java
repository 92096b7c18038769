/*
 * Holds two int constants named as title and message resources.
 */
package app.core;

public final class TextIds {

    public static final int messageResource = 2131886837;
    public static final int titleResource = 2131886827;
}
