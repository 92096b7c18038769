/*
 * Holds a single int constant, labelResource, for reference by name.
 */
package app.core;

public final class StringIds {
    public static final int labelResource = 2132017163;
}
