/*
 * A plain holder with no logic: each input is kept as an int progress plus its text, and the
 * caller copies the values in and out.
 */
package models;

/**
 * A ductulator tab's inputs, kept while the screen is away so they can be put back.
 */
public class CachedModel {
    public int velocityProgress;
    public String velocityText;
    public int altitudeProgress;
    public String altitudeText;
    public int frictionProgress;
    public String frictionText;
    public int pressureProgress;
    public String pressureText;
    public int widthProgress;
    public String widthText;
    /**
     * Starts true, so a new model restores imperial mode.
     */
    public boolean isImperialMode = true;
    public String typeText;
    public String widthLabelText;
    public String nameText;
    public String photoName;
    public int spinnerProgress;
    public String name;
}
