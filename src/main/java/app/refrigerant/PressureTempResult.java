package app.refrigerant;

/**
 * Values are kept as the text read from the table, unit included.
 */
public class PressureTempResult {

  public String temperature;
  /** For blends (type 2): the vapour (dew) and liquid (bubble) saturation temperatures. */
  public String vaporTemperature;
  public String liquidTemperature;
  public String refrigerant;
  public String unit;
}
