/*
 * Turns the row grids from DatabaseHelper into result objects: a sorted refrigerant list, a
 * pressure for a temperature, or temperatures for a pressure. Cells are read by fixed column
 * index, and each method returns Object, so callers cast according to the lookup they asked for.
 * The two conversions return null unless exactly one row matches.
 */
package app.refrigerant;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

import app.api.PtItem;

public class PtCalculatorLoader {

  class ByNameComparator implements Comparator<PtItem> {
    @Override
    public int compare(PtItem o1, PtItem o2) {
      // Throws NullPointerException if either name is null.
      return o1.name.compareTo(o2.name);
    }
  }

  /**
   * One cell: the cursor column name and its string value, which may be null.
   */
  public static class RowItem {

    public String columnName;
    public Object value;
  }

  /**
   * Reads ZREFRIGERANT by fixed column position (0 for the id, 3 to 19), so reordering the columns breaks
   * the mapping. A null cell in those positions, or an unparseable numeric one, throws.
   */
  public Object getRefrigerants() {
    RowItem[][] rowItemArray = DatabaseHelper.queryRefrigerants();
    PtCalculatorData ptCalculatorData = new PtCalculatorData();

    ArrayList<PtItem> arrayRefrigerants = new ArrayList<>();
    // With no database or no rows, the returned data has both lists empty.
    if (rowItemArray != null) {
      for (int i = 0; i < rowItemArray.length; i++) {
        PtItem refrigerant = new PtItem();

        refrigerant.id = rowItemArray[i][0].value.toString();
        refrigerant.refrigerant = rowItemArray[i][3].value.toString();
        refrigerant.description = rowItemArray[i][4].value.toString();
        refrigerant.minTemperature = Float.parseFloat(rowItemArray[i][5].value.toString());
        refrigerant.unit = rowItemArray[i][6].value.toString();
        refrigerant.maxTemperature = Float.parseFloat(rowItemArray[i][7].value.toString());
        refrigerant.minPressure = Float.parseFloat(rowItemArray[i][8].value.toString());
        refrigerant.maxPressure = Float.parseFloat(rowItemArray[i][9].value.toString());
        refrigerant.type = Integer.parseInt(rowItemArray[i][10].value.toString());
        refrigerant.flow = Float.parseFloat(rowItemArray[i][11].value.toString());
        refrigerant.code = rowItemArray[i][12].value.toString();
        refrigerant.count = Integer.parseInt(rowItemArray[i][13].value.toString());
        refrigerant.rateA = Float.parseFloat(rowItemArray[i][14].value.toString());
        refrigerant.rateB = Float.parseFloat(rowItemArray[i][15].value.toString());
        refrigerant.category = rowItemArray[i][16].value.toString();
        refrigerant.name = rowItemArray[i][17].value.toString();
        refrigerant.note = rowItemArray[i][18].value.toString();
        refrigerant.version = rowItemArray[i][19].value.toString();

        arrayRefrigerants.add(refrigerant);
        ptCalculatorData.items.add(refrigerant);
      }

      Collections.sort(arrayRefrigerants, new ByNameComparator());
      Collections.sort(ptCalculatorData.items, new ByNameComparator());

      // sortedItems receives the same PtItem objects as items, in the same name order.
      for (int i = 0; i < arrayRefrigerants.size(); i++) {
        ptCalculatorData.sortedItems.add(arrayRefrigerants.get(i));
      }

      // items ends up with every entry in name order, followed by the entries whose active is 1,
      // also in name order.
      for (int i = 0; i < ptCalculatorData.sortedItems.size(); i++) {
        if (ptCalculatorData.sortedItems.get(i).active == 1)
          ptCalculatorData.items.add(ptCalculatorData.sortedItems.get(i));
      }
    }
    return ptCalculatorData;
  }

  /**
   * Truncates the value to its integer part before querying, e.g. "72.9" becomes 72 and "-5.5"
   * becomes -5, so the query matches ztemperature as whole-number text.
   */
  public Object temperatureToPressure(String objectId, String value) {
    RowItem[][] rowItemArray = null;
    int temperature = 0;
    boolean parsed = false;
    try {
      // Text such as ".5" leaves an empty string before the dot, so parsing fails and the method
      // returns null.
      if (value.contains("."))
        temperature = Integer.parseInt(value.substring(0, value.indexOf('.')));
      else temperature = Integer.parseInt(value);
      parsed = true;
    } catch (Exception ex) {
      ex.printStackTrace();
    }

    // Text that fails to parse skips the query and yields null.
    if (parsed) {
      rowItemArray = DatabaseHelper.queryTemperatureToPressure(objectId, String.valueOf(temperature));
    }

    SaturationResult saturationResult = null;
    // No match or several matches give null.
    if (rowItemArray != null && rowItemArray.length == 1) {
      saturationResult = new SaturationResult();
      rowItemArray[0][3].value.toString();
      saturationResult.refrigerant = rowItemArray[0][4].value.toString();
      saturationResult.pressure = rowItemArray[0][5].value.toString();
      // vaporPressure repeats column 5, and liquidPressure comes from column 6.
      saturationResult.vaporPressure = saturationResult.pressure;
      saturationResult.liquidPressure = rowItemArray[0][6].value.toString();
      saturationResult.unit = rowItemArray[0][8].value.toString();
    }
    return saturationResult;
  }

  public Object pressureToTemperature(String objectId, String value) {
    PressureTempResult pressureTempResult = null;

    // Null, empty, or the text "null" in any case returns null without querying.
    if (value != null && !value.equalsIgnoreCase("null") && value.length() != 0) {
      // Negative values lose every minus sign, are floored, then get one sign back: "-12.3"
      // becomes 12.3, then 12, then "-12". Positive values go to the query as given, so "55.5"
      // stays "55.5".
      if (value.contains("-")) {
        value = value.replaceAll("-", "");
        int temperature = (int) Math.floor(Float.parseFloat(value));
        value = "-" + temperature;
      }

      RowItem[][] rowItemArray = DatabaseHelper.queryPressureToTemperature(objectId, value);
      // Exactly one matching row is required; otherwise the result stays null.
      if (rowItemArray != null && rowItemArray.length == 1) {
        pressureTempResult = new PressureTempResult();
        rowItemArray[0][3].value.toString();
        pressureTempResult.refrigerant = rowItemArray[0][4].value.toString();
        // Columns 5 and 6 fill the vapour and liquid temperatures, and column 7 the single
        // temperature.
        pressureTempResult.vaporTemperature = rowItemArray[0][5].value.toString();
        pressureTempResult.liquidTemperature = rowItemArray[0][6].value.toString();
        pressureTempResult.temperature = rowItemArray[0][7].value.toString();
        pressureTempResult.unit = rowItemArray[0][8].value.toString();
      }
    }
    return pressureTempResult;
  }
}
