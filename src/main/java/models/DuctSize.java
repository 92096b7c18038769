/*
 * Five public int fields with no checks or units; even name is an int.
 */
package models;

/**
 * A duct size as the ductulator shows it: its round size and the equivalent rectangles.
 */
public class DuctSize {
    public int name;
    public int width;
    public int height;
    public int secondaryWidth;
    public int secondaryHeight;
}
