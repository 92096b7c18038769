package app.refrigerant;

/**
 * Values are kept as the text read from the table, unit included.
 */
public class PressureTempResult {

  public String temperature;
  public String refrigerant;
  public String unit;
}
