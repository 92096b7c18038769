/*
 * Holds static helpers only. filterItems is the base that toScanListItems sorts, and the
 * replenishment and stock filters build on toScanListItems. Every list method returns a new
 * ArrayList and never changes its input, so callers may modify the result. buildStatusText reuses
 * buildLabel, so both produce the same format.
 */
package filters;

import com.selveno.domain.models.stock.inventoryListItem.ScanListItem;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * Prepares the item lists of the stock screens: drops empty entries, keeps each list type's own
 * items and orders scan items by their sequence; also builds the per-item quantity labels.
 */
public final class ItemFilter {

    /**
     * Null sequences count as 0, so they sort with the zeros, after negatives and before
     * positives. Collections.sort is stable, so ties keep server order. For example, sequences 3,
     * null, 1 sort to null, 1, 3.
     */
    private static final Comparator<ScanListItem> BY_SEQUENCE = new Comparator<ScanListItem>() {
        @Override
        public int compare(ScanListItem a, ScanListItem b) {
            int left = a.sequence == null ? 0 : a.sequence;
            int right = b.sequence == null ? 0 : b.sequence;
            return Integer.compare(left, right);
        }
    };

    private ItemFilter() {
    }

    /** A copy of the list without null entries, in the server's order; an absent list gives an empty one. */
    public static <T> List<T> filterItems(List<T> items) {
        List<T> result = new ArrayList<>();
        if (items != null) {
            for (T item : items) {
                if (item != null) {
                    result.add(item);
                }
            }
        }
        return result;
    }

    /** The scan items of a list, without null entries, ordered by sequence. */
    public static List<ScanListItem> toScanListItems(List<ScanListItem> items) {
        List<ScanListItem> result = filterItems(items);
        Collections.sort(result, BY_SEQUENCE);
        return result;
    }

    /** Items of a replenishment list: every item the list holds, ordered by sequence. */
    public static List<ScanListItem> filterReplenishmentItems(List<ScanListItem> items) {
        return toScanListItems(items);
    }

    /** Items of a stock list: the enabled ones, ordered by sequence. */
    public static List<ScanListItem> filterStockItems(List<ScanListItem> items) {
        List<ScanListItem> result = new ArrayList<>();
        for (ScanListItem item : toScanListItems(items)) {
            // Boolean.TRUE.equals treats a null disabled flag as enabled, so only an explicit true
            // removes an item.
            if (!Boolean.TRUE.equals(item.disabled)) {
                result.add(item);
            }
        }
        return result;
    }

    /** A quantity label naming the item it counts: "12 × 4411 (list 7, #3)"; no quantity gives "". */
    public static String buildLabel(Integer qty, Integer sourceListId, Integer sequence, String productNum) {
        if (qty == null) {
            return "";
        }
        // A missing product number leaves a blank name: qty 12, list 7, sequence 3 and no product
        // give "12 ×  (list 7, #3)".
        return qty + " × " + (productNum == null ? "" : productNum) + describeSource(sourceListId, sequence);
    }

    /** The status of a picked item: its picked quantity, labelled like buildLabel. */
    public static String buildStatusText(Integer pickQty, Integer sourceListId, Integer sequence, String productNum) {
        return buildLabel(pickQty, sourceListId, sequence, productNum);
    }

    private static String describeSource(Integer sourceListId, Integer sequence) {
        // Without a list id the whole suffix is empty, so a sequence given without a list never
        // shows.
        if (sourceListId == null) {
            return "";
        }
        return " (list " + sourceListId + (sequence == null ? "" : ", #" + sequence) + ")";
    }
}
