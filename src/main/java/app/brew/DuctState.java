package app.brew;

import models.DuctSize;
import sizing.ProductTag;

/**
 * One duct sizing problem and its solution, as the ductulator screen fills it and the solvers
 * (SupplySolver, ReturnSolver, StandardBrewCalculator) complete it in place.
 */
public class DuctState {

    // Inputs read from the screen
    /** Which panel: 0 supply, 1 return, 2 altitude-corrected. */
    public int mode;
    /** The input field that changed (the screen's focus constant). */
    public int sourceField;
    public float velocity;
    public float altitudeVelocity;
    public float altitude;
    public float friction;
    public float pressure;
    public float airflow;
    public boolean isCompact;
    public int typeName;
    public int widthName;

    // Solver working values
    /** How the base diameter is given: 2 from a rectangle (width x length), else the diameter. */
    public int baseMode;
    public float width;
    public float length;
    public float diameter;
    public float extraction;
    public float density;
    public float flow;
    public float amount;
    /** Whether the alternate path runs, and which one (2 by ratio, 3 by diameter). */
    public boolean alternate;
    public int alternateMode;
    public float primaryEstimate;
    public float secondaryEstimate;

    // Results
    public int largeSize;
    public int smallSize;
    public ProductTag step;
    /** The size range shown in the spinner, built between lowerLimit and upperLimit. */
    public ProductTag sizeRange;
    public float lowerLimit;
    public float upperLimit;
    /** The duct size shown: its round size (name), rectangle and alternate rectangle. */
    public DuctSize size = new DuctSize();
}
