/*
 * Rebuilds a stock screen's entry list in place into supplier groups, sums the prices of scanned
 * rows, checks supplier groups before a replenishment request, and shows dialogs and view states.
 * The totals skip the header rows that loadItems inserts, and group rows are not scanned items, so
 * the totals give the same result before and after grouping. Approval runs confirm: the positive
 * button hands the items and button to callback or listener, and the negative button re-enables
 * the button. getInstance shares one helper and its two fields across screens, while create gives
 * a separate one.
 */
package helpers;

import android.app.Activity;
import android.graphics.Typeface;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.afollestad.materialdialogs.MaterialDialog;
import com.selveno.domain.models.productDetail.pricingSuccess.DataPricing;
import com.selveno.domain.models.stock.ShoppingItemState;
import com.selveno.domain.models.stock.ShoppingListEntry;
import com.selveno.domain.models.stock.SupplierOrderInfo;
import com.selveno.domain.models.stock.inventoryListItem.ScanListItem;
import com.selveno.domain.models.stock.stockCardList.SupplierForConduit;
import com.selveno.presentation.R;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import app.domain.ShoppingListEntrySource;
import app.scan.RorEntry;
import app.util.ScanListCallback;
import app.util.ViewStateHelper;
import kotlin.Unit;
import subjects.BehaviorSubject2;

/**
 * The request-summary helper of the stock screens: it groups scanned items by supplier, sums
 * their totals, checks a selection before a replenishment request and asks the user to approve
 * it; the screen sends the request from its ScanListCallback.
 */
public class ItemTotals {

    /**
     * Created on the first getInstance call and never cleared in this class, so any callback or
     * listener set on it stays until it is replaced.
     */
    private static ItemTotals instance;

    /** The summary screen's submit, called once the user approves. */
    public ScanListCallback callback;
    /** The usage-request screen's submit, called once the user approves. */
    public ScanListCallback listener;

    /** The helper the summary screens share; the last screen to set callback receives it. */
    public static ItemTotals getInstance() {
        // The first call creates the helper, and later calls return that same object, so a
        // callback set by one screen is seen by every other screen that uses getInstance.
        if (instance == null) {
            instance = new ItemTotals();
        }
        return instance;
    }

    /**
     * Returns a fresh helper, not shared with getInstance users, whose callback and listener start
     * null, so approval through it does nothing until one is set.
     */
    public static ItemTotals create() {
        return new ItemTotals();
    }

    // region Grouping

    /**
     * Regroups the scanned entries by supplier, in the order of supplierBranches and then of first
     * appearance: a header row naming the supplier, its items, then its group row (the supplier's
     * code and item count). expanded is handed to the header rows.
     */
    public void loadItems(List<ShoppingListEntry> listItems, List<SupplierForConduit> supplierBranches,
                          Activity activity, boolean expanded) {
        // The LinkedHashMap's insertion order fixes the output order: branch suppliers come first
        // in their given order, then suppliers in the order the entries first show them. Keys are
        // lowercased, so "Acme" and "ACME" fall into one group.
        LinkedHashMap<String, List<ShoppingListEntry>> bySupplier = new LinkedHashMap<>();
        // A null supplierBranches seeds nothing, and the groups then follow the entries alone.
        if (supplierBranches != null) {
            for (SupplierForConduit branch : supplierBranches) {
                if (branch != null && branch.getSupplier() != null) {
                    // Seeded lists start empty; a branch with no scanned items is skipped below
                    // and gets no header.
                    bySupplier.put(branch.getSupplier().toLowerCase(), new ArrayList<ShoppingListEntry>());
                }
            }
        }
        // Entries of other sources keep their relative order and go to the top of the rebuilt
        // list, before all supplier groups.
        List<ShoppingListEntry> others = new ArrayList<>();
        for (ShoppingListEntry entry : listItems) {
            // Group rows from an earlier run are dropped here, and header rows a few lines below,
            // so running loadItems again on its own output rebuilds the same groups instead of
            // nesting them.
            if (entry.getSource() == ShoppingListEntrySource.SUPPLIERITEM) {
                continue;
            }
            if (entry.getSource() != ShoppingListEntrySource.SCANLISTITEM) {
                others.add(entry);
                continue;
            }
            if (entry.getEntry().getScanItem().header) {
                continue;
            }
            String supplier = entry.getEntry().getScanItem().supplier;
            // A null supplier becomes the key "", so such items share one group whose header and
            // group row carry an empty name.
            String key = supplier == null ? "" : supplier.toLowerCase();
            if (!bySupplier.containsKey(key)) {
                bySupplier.put(key, new ArrayList<ShoppingListEntry>());
            }
            bySupplier.get(key).add(entry);
        }
        // The caller's list is rebuilt in place, so it must be mutable, and the rows filtered out
        // above are gone afterwards.
        listItems.clear();
        listItems.addAll(others);
        for (Map.Entry<String, List<ShoppingListEntry>> group : bySupplier.entrySet()) {
            List<ShoppingListEntry> items = group.getValue();
            if (items.isEmpty()) {
                continue;
            }
            // The header shows the first item's supplier as written, not the lowercased key:
            // entries "acme" then "ACME" give the header "acme".
            String supplier = items.get(0).getEntry().getScanItem().supplier;
            ScanListItem header = new ScanListItem(supplier == null ? "" : supplier, expanded);
            header.header = true;
            // the header row counts in no supplier's group (SummaryListAdapter compares every row's supplier)
            header.supplier = "";
            listItems.add(new ShoppingListEntry(new RorEntry(header), ShoppingListEntrySource.SCANLISTITEM));
            listItems.addAll(items);
            // The group row carries the supplier name, the item count (3 for three scanned items)
            // and a fresh empty list.
            ShoppingItemState state = new ShoppingItemState(supplier == null ? "" : supplier, items.size(), new ArrayList<String>());
            listItems.add(new ShoppingListEntry(state, ShoppingListEntrySource.SUPPLIERITEM));
        }
    }

    /** The usage-request screen's grouping, as loadItems. */
    public void populate(List<ShoppingListEntry> scanItems, List<SupplierForConduit> suppliers, Activity activity,
                         boolean expanded) {
        loadItems(scanItems, suppliers, activity, expanded);
    }

    // endregion

    // region Totals

    /** Price times ordered quantity of the checked scanned items. */
    public static float total(List<ShoppingListEntry> items) {
        // The source check skips group rows and non-scanned entries, and the header flag skips
        // header rows, so only item rows count.
        float total = 0f;
        for (ShoppingListEntry entry : items) {
            if (entry.getSource() == ShoppingListEntrySource.SCANLISTITEM) {
                ScanListItem item = entry.getEntry().getScanItem();
                if (!item.header && item.isChecked()) {
                    total += lineTotal(entry.getEntry(), item);
                }
            }
        }
        return total;
    }

    /** Price times ordered quantity of every scanned item. */
    public static float sumTotal(List<ShoppingListEntry> items) {
        // Unlike total, this ignores isChecked: with two items at 10 each and only one checked,
        // total gives 10 and sumTotal gives 20.
        float total = 0f;
        for (ShoppingListEntry entry : items) {
            if (entry.getSource() == ShoppingListEntrySource.SCANLISTITEM && !entry.getEntry().getScanItem().header) {
                total += lineTotal(entry.getEntry(), entry.getEntry().getScanItem());
            }
        }
        return total;
    }

    private static float lineTotal(RorEntry entry, ScanListItem item) {
        // A missing price or quantity counts as zero rather than throwing: price 2.5 with
        // qtyOrdered 4 adds 10, and with qtyOrdered null it adds 0.
        DataPricing pricing = entry.getPricing();
        int quantity = item.qtyOrdered == null ? 0 : item.qtyOrdered;
        return pricing == null ? 0f : pricing.price * quantity;
    }

    /** The account number as a number; 0 when it is missing or not a number. */
    public static long parseAmount(String value) {
        // Spaces are trimmed first, so " 42 " gives 42, while "4.2", "" and values beyond the long
        // range fail to parse and give 0.
        if (value == null) {
            return 0L;
        }
        try {
            return Long.parseLong(value.trim());
        } catch (NumberFormatException e) {
            return 0L;
        }
    }

    // endregion

    // region Selection

    /** True when a supplier group holds a checked item (and, with withNote, each such group a note). */
    public static boolean hasChecked(LinkedHashMap<String, ShoppingItemState> groups, boolean withNote) {
        // A group counts as selected when its quantity is above zero. With withNote, the first
        // selected group with a blank note returns false at once, while groups with quantity 0
        // need no note. For example, quantities 2 and 0 with notes "PO1" and none give true.
        boolean checked = false;
        for (ShoppingItemState group : groups.values()) {
            if (group.getQuantity() > 0) {
                if (withNote && (group.getNote() == null || group.getNote().trim().isEmpty())) {
                    return false;
                }
                checked = true;
            }
        }
        return checked;
    }

    /** The usage-request screen's check, as hasChecked. */
    public static boolean hasSelection(LinkedHashMap<String, ShoppingItemState> groups, boolean withNote) {
        return hasChecked(groups, withNote);
    }

    /** One order line per supplier group with a checked item: the supplier and its note as P.O. number. */
    public static void collectSupplierInfo(LinkedHashMap<String, ShoppingItemState> groups, List<SupplierOrderInfo> orders) {
        // Appends to orders without clearing it, in the map's insertion order, and the map key
        // becomes supplierId. The trimmed note fills both poNumber and specialInstructions, and a
        // null note gives "" for both.
        for (Map.Entry<String, ShoppingItemState> group : groups.entrySet()) {
            ShoppingItemState state = group.getValue();
            if (state.getQuantity() > 0) {
                SupplierOrderInfo info = new SupplierOrderInfo();
                info.supplierId = group.getKey();
                String note = state.getNote() == null ? "" : state.getNote().trim();
                info.poNumber = note;
                info.specialInstructions = note;
                orders.add(info);
            }
        }
    }

    /** The usage-request screen's order lines, as collectSupplierInfo. */
    public static void collectIds(LinkedHashMap<String, ShoppingItemState> groups, List<SupplierOrderInfo> orders) {
        collectSupplierInfo(groups, orders);
    }

    // endregion

    // region Messages and approval

    public static void showNoItemsMessage(Activity activity) {
        showMessage(activity, R.string.stock_no_items_selected_message);
    }

    public static void showSelectionMessage(Activity activity) {
        showMessage(activity, R.string.stock_missing_po_message);
    }

    /**
     * Shows the same missing P.O. message as showSelectionMessage.
     */
    public static void showNoSelection(Activity activity) {
        showMessage(activity, R.string.stock_missing_po_message);
    }

    /** Lets the user press the submit button again. */
    public static void resetButton(View button) {
        // confirm's cancel branch calls this, so the button can be pressed again after the user
        // declines.
        button.setEnabled(true);
    }

    /** Lets the user press the submit button again once the required entry is made. */
    public static void markRequired(View button) {
        button.setEnabled(true);
    }

    private static void showMessage(Activity activity, int message) {
        // A null activity shows nothing; otherwise the dialog's only button is OK, which has no
        // click action.
        if (activity == null) {
            return;
        }
        new MaterialDialog(activity, MaterialDialog.getDEFAULT_BEHAVIOR())
                .message(message, null, null)
                .positiveButton(R.string.ok, null, null)
                .show();
    }

    /** Asks the user to approve the request; on approval the summary screen submits the items. */
    public void saveScanItems(final View button, final List<ScanListItem> items, Activity activity) {
        // callback is read when the user approves, not now, so a screen that replaces the shared
        // helper's callback before then receives these items; a null callback makes approval do
        // nothing.
        confirm(activity, button, new Runnable() {
            @Override
            public void run() {
                if (callback != null) {
                    callback.onItemsLoaded(items, button);
                }
            }
        });
    }

    /** Asks the user to approve the request; on approval the usage-request screen submits the items. */
    public void requestApproval(final View button, final List<ScanListItem> items, Activity activity) {
        // Follows the same flow as saveScanItems but delivers to listener, so two screens on one
        // shared helper keep separate targets.
        confirm(activity, button, new Runnable() {
            @Override
            public void run() {
                if (listener != null) {
                    listener.onItemsLoaded(items, button);
                }
            }
        });
    }

    private void confirm(Activity activity, final View button, final Runnable approved) {
        // Without an activity this returns at once: no dialog appears, the approved action never
        // runs and the button is not re-enabled.
        if (activity == null) {
            return;
        }
        new MaterialDialog(activity, MaterialDialog.getDEFAULT_BEHAVIOR())
                .message(R.string.stock_approve_request_message, null, null)
                .positiveButton(R.string.stock_dialog_confirm, null, dialog -> {
                    approved.run();
                    // MaterialDialog's Kotlin click lambdas return Unit, so these Java lambdas
                    // return Unit.INSTANCE.
                    return Unit.INSTANCE;
                })
                .negativeButton(R.string.stock_dialog_cancel, null, dialog -> {
                    // Cancelling only re-enables the button, and nothing is submitted.
                    resetButton(button);
                    return Unit.INSTANCE;
                })
                .show();
    }

    // endregion

    // region Screen states

    /** Shows the list and its button group, hides the message. */
    public static void showContentState(View rootView, RecyclerView recyclerView, int buttonGroupId, int messageId) {
        // The list is shown directly, while the button group and the message go through
        // setVisible, which ignores ids that rootView does not contain.
        recyclerView.setVisibility(View.VISIBLE);
        setVisible(rootView.findViewById(buttonGroupId), true);
        setVisible(rootView.findViewById(messageId), false);
    }

    /** Shows only the message area. */
    public static void showMessageState(View rootView, RecyclerView recyclerView, int messageId) {
        // The button group keeps whatever visibility it had; only the list and the message change.
        recyclerView.setVisibility(View.GONE);
        setVisible(rootView.findViewById(messageId), true);
    }

    /** Replaces the list by the message, with no retry. */
    public static void showErrorState(View rootView, Typeface typeface, BehaviorSubject2<Boolean> retrySubject,
                                      RecyclerView recyclerView, String message) {
        // ViewStateHelper.showError lays out the error, then the retry button is hidden and
        // retrySubject receives false, so subscribers see that no retry is offered.
        ViewStateHelper.showError(rootView, recyclerView, typeface, message);
        setVisible(rootView.findViewById(R.id.retryButton), false);
        retrySubject.onNext(false);
    }

    /** Replaces the list by the message and a retry button running the given listener. */
    public static void showRetryState(Activity activity, View rootView, Typeface typeface, RecyclerView recyclerView,
                                      BehaviorSubject2<Boolean> retrySubject, String message, int mode,
                                      View.OnClickListener retryListener) {
        ViewStateHelper.showError(rootView, recyclerView, typeface, message);
        // A missing retry view skips the button setup, yet retrySubject still receives true below.
        // The label is set only when the view is a Button and activity is not null; otherwise it
        // keeps its current text.
        View retry = rootView.findViewById(R.id.retryButton);
        if (retry != null) {
            if (retry instanceof Button && activity != null) {
                ((TextView) retry).setText(R.string.retry);
            }
            retry.setOnClickListener(retryListener);
            retry.setVisibility(View.VISIBLE);
        }
        retrySubject.onNext(true);
    }

    private static void setVisible(View view, boolean visible) {
        if (view != null) {
            // GONE rather than INVISIBLE, so hidden views take no layout space.
            view.setVisibility(visible ? View.VISIBLE : View.GONE);
        }
    }

    // endregion
}
