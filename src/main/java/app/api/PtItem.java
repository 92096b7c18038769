/*
 * Holds one refrigerant as plain public fields with no logic of their own. It implements
 * Serializable, so a whole instance can be written into an Intent extra or a Bundle and read back
 * on another screen.
 */
package app.api;

import java.io.Serializable;

/**
 * One refrigerant of the PT calculator, as a row of the bundled database's ZREFRIGERANT table:
 * its id (the row key the pressure/temperature tables refer to), names, texts and limits.
 */
public class PtItem implements Serializable {

    public String id;
    public String refrigerant;
    public String description;
    public float minTemperature;
    public String unit;
    public float maxTemperature;
    public float minPressure;
    public float maxPressure;
    /** 1: one saturation value; 2: a blend with separate vapour and liquid values. */
    public int type;
    public float flow;
    public String code;
    public int count;
    public float rateA;
    public float rateB;
    public String category;
    public String name;
    public String note;
    public String version;
    /** 1 when the refrigerant is offered again at the top of the list. */
    public int active;
    public String imageUrl;

    /** The name the pickers and summaries show. */
    @Override
    public String toString() {
        // Returns name rather than refrigerant or code, so an instance whose name was never set
        // yields null here.
        return name;
    }
}
