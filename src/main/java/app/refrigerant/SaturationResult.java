package app.refrigerant;

/**
 * The pressure is kept as the text read from the table, along with its unit.
 */
public class SaturationResult {

  public String pressure;
  public String refrigerant;
  public String unit;
}
