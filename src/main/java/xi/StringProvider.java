package xi;

/**
 * The display labels of a shopping list's status, one per status code (see
 * ShoppingListItem.describeStatus); the two-argument ones format a P.O. number with a second value.
 */
public interface StringProvider {

    /** Pending ("p"). */
    String getTitleText();

    /** Received ("r"). */
    String getSubtitleText();

    /** Transfer ("t"). */
    String getHintText();

    /** Missing ("m"). */
    String getErrorText();

    /** Available ("a"): P.O. number and order status. */
    String formatPrimaryLabel(String primary, String secondary);

    /** Waiting ("w"). */
    String getActionText();

    /** Ordered ("x", "o"): P.O. number and order status. */
    String formatSecondaryLabel(String first, String second);

    /** Any other code. */
    String getEmptyText();

    /** Supplier order ("3"): P.O. number and supplier. */
    String formatTertiaryLabel(String tn, String code);
}
