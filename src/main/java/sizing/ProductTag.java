/*
 * A plain mutable holder; all six ints are 0 until a caller sets them, so an unfilled tag reads as
 * sizes of 0.
 */
package sizing;

/**
 * Three neighbouring duct sizes around a computed one, each with the matching rectangular width
 * (steps): the size below, the size itself and the size above.
 */
public class ProductTag {
    public int lowSize;
    public int lowSteps;
    public int midSize;
    public int midSteps;
    public int highSize;
    public int highSteps;
}
