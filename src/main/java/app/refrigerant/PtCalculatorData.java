/*
 * Holds the two PtItem lists that getRefrigerants fills.
 */
package app.refrigerant;

import java.util.ArrayList;

import app.api.PtItem;

public class PtCalculatorData {

  public ArrayList<PtItem> items = new ArrayList<>();
  public ArrayList<PtItem> sortedItems = new ArrayList<>();
}
