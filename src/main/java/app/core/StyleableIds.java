/*
 * Holds a three-value int array and constants 0, 1 and 2 naming its positions; indexTwo is 1.
 */
package app.core;

public final class StyleableIds {
    public static final int indexOne = 0;
    public static final int indexThree = 2;
    public static final int[] attributes = {
            2130969575, 2130969578, 2130969579
    };
    public static final int indexTwo = 1;
}
