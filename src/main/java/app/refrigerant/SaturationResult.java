package app.refrigerant;

/**
 * The pressure is kept as the text read from the table, along with its unit.
 */
public class SaturationResult {

  public String pressure;
  /** For blends (type 2): the vapour (dew) and liquid (bubble) saturation pressures. */
  public String vaporPressure;
  public String liquidPressure;
  public String refrigerant;
  public String unit;
}
