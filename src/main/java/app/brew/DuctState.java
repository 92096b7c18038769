/*
 * Mutable holder for one duct sizing case. The screen writes the inputs, the solvers write their
 * results into the same object, and the screen reads them back. The public fields carry no checks,
 * so which fields matter depends on mode and on the alternate settings.
 */
package app.brew;

import models.DuctSize;
import sizing.ProductTag;

/**
 * One duct sizing problem and its solution, as the ductulator screen fills it and the solvers
 * (SupplySolver, ReturnSolver, StandardBrewCalculator) complete it in place.
 */
public class DuctState {

    // One field per quantity, read from the screen's fields and written back by the solvers
    /** Which tab: 0 flex, 1 round steel, 2 rectangular (its base is width x length). */
    public int mode;
    /** The input field that changed (the screen's focus constant). */
    public int sourceField;
    /** The round duct's size in inches (the size field). */
    public float diameter;
    /** A rectangular duct's sides (mode 2: the size and second size fields). */
    public float width;
    public float length;
    /** The airflow in CFM (the first field; the scaled metric value in metric units). */
    public float extraction;
    /** The friction rate per 100 ft (the pressure field). */
    public float flow;
    /** The air velocity in feet per minute (the velocity field). */
    public float density;
    public boolean isCompact;
    public int typeName;
    public int widthName;
    /** Whether the alternate path runs, and which one (2 by ratio, 3 by diameter). */
    public boolean alternate;
    /**
     * Read only when alternate is set: 2 solves by ratio, 3 by diameter.
     */
    public int alternateMode;
    public float primaryEstimate;
    public float secondaryEstimate;

    // Results
    public int largeSize;
    /**
     * largeSize and smallSize are results written by the solvers; as int fields they stay 0 until
     * a solver sets them.
     */
    public int smallSize;
    public ProductTag step;
    /** The size range shown in the spinner, built between lowerLimit and upperLimit. */
    public ProductTag sizeRange;
    public float lowerLimit;
    public float upperLimit;
    /** The duct size shown: its round size (name), rectangle and alternate rectangle. */
    public DuctSize size = new DuctSize();
}
