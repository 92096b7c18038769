/*
 * Turns a list of shopping list entries into three row kinds: scan item rows, product group rows,
 * and one summary row after the last entry. Scan rows listen to each entry's inventory and pricing
 * subjects and write quantity edits into the scan item. Once a price is showing, they fire
 * quantityChanges. Every product row answers that signal by summing its matching scan entries and
 * firing totalChanges, which makes the summary row recompute the grand total. Shared state
 * includes quantityByCode, which is emitted through itemsSubject, and inventoryByPosition, which
 * openItemDetail reads when a quantity field loses focus. A product row must come after at least
 * one entry.
 */
package app.adapters;

import app.services.ScanInventoryRepository;

import android.app.Activity;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatCheckBox;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import resources.ColorRes;
import resources.IdRes;
import resources.StringRes;
import app.resources.ViewIds;

import com.selveno.domain.models.productDetail.inventorySuccess.DataInventory;
import com.selveno.domain.models.productDetail.pricingSuccess.DataPricing;
import com.selveno.domain.models.stock.inventoryListItem.ScanListItem;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.IdentityHashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.List;

import bindings.CheckBoxObservables;
import bindings.ObservableSubscriber;

import events.EventSubject;
import app.reactive.SignalSubject;

import actions.ValueAction;

import viewevents.FocusObservables;

import app.util.AppUtils;
import app.util.AvailabilityHelper;
import app.util.FontLoader;

import koin.locator.ServiceLocator;

import app.domain.ShoppingListEntrySource;

import rx.Subscription;
import rx.subscriptions.CompositeSubscription;

import helpers.ItemTotals;

/**
 * Adapter for a scan list whose rows are scan items (type 1), product groups (type 2), and one
 * trailing summary row (type 0) after the last entry.
 */
public class UsageRequestListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * Changes three things: the summary note uses the entry label instead of the item category or
     * unit, the summary checkbox keeps its layout visibility, and openItemDetail always submits
     * without inventory.
     */
    private boolean compactMode;
    /**
     * Used only in the summary note, formatted into the owner line when the last item has a null
     * category.
     */
    private String ownerName;

    private List<com.selveno.domain.models.stock.ShoppingListEntry> items;
    /**
     * Holds the most recent pricing emission from any scan row, so each row's callback overwrites
     * the value set by the others. It is only read inside that same callback.
     */
    private Object pricingData;
    /**
     * Same sharing as pricingData: the latest inventory from any row. The per-row value lives in
     * inventoryByPosition.
     */
    private Object inventoryData;
    /**
     * Keyed by adapter position at bind time. This class never removes keys, so a key can outlive
     * its entry if the list changes.
     */
    private Map<Integer, Object> inventoryByPosition = new HashMap<>();
    /**
     * Uses identity rather than equals, so two item states that compare equal still keep separate
     * subscription pairs.
     */
    private Map<com.selveno.domain.models.stock.ShoppingItemState, Subscription> productSubscriptions = new IdentityHashMap<>();
    private Activity activity;
    private boolean showPrices;
    private Typeface typeface;
    /**
     * Insertion-ordered, so itemsSubject subscribers see item codes in the order their product
     * rows were first bound.
     */
    private LinkedHashMap<String, com.selveno.domain.models.stock.ShoppingItemState> quantityByCode;
    /**
     * Fired by a scan row after a quantity edit on a priced row. Every product row bound so far
     * recalculates its group total in response.
     */
    private SignalSubject<Boolean> quantityChanges;
    /**
     * Fired by product rows after a price or quantity recalculation. Only the summary row listens
     * to it.
     */
    private SignalSubject<Boolean> totalChanges;
    /**
     * Emits the delete button view itself, so subscribers get the clicked view rather than an
     * entry or a position.
     */
    public EventSubject<View> deleteClicks;
    /**
     * Carries the summary checkbox state each time the user toggles it.
     */
    public EventSubject<Boolean> checkedChanges;
    /**
     * Remembers the last checkbox state so that a newly created summary holder starts checked or
     * unchecked to match.
     */
    private boolean selected;
    /**
     * Receives the whole quantityByCode map each time a product row is bound.
     */
    public EventSubject<LinkedHashMap<String, com.selveno.domain.models.stock.ShoppingItemState>> itemsSubject;
    /**
     * These three fields each hold only the most recent subscription of their kind. They are
     * public so the owner can release them.
     */
    public Subscription totalSubscription;
    public Subscription priceSubscription;
    public Subscription quantitySubscription;
    /**
     * Every scan row bind adds one subscription here. This class never clears the lists, so they
     * grow with each rebind.
     */
    public List<Subscription> inventorySubscriptions = new ArrayList<>();
    public List<Subscription> pricingSubscriptions = new ArrayList<>();

    /**
     * The items list is stored by reference, so the caller's later changes to it are seen on the
     * next bind. All subjects are created here so outside code can subscribe before any row is
     * bound.
     */
    public UsageRequestListAdapter(Activity activity, List<com.selveno.domain.models.stock.ShoppingListEntry> items, boolean showPrices, boolean compactMode, String displayName){
        this.activity = activity;
        this.ownerName = displayName;
        this.items = items;
        this.showPrices = showPrices;
        this.compactMode = compactMode;
        this.typeface = FontLoader.load(activity);
        this.deleteClicks = EventSubject.create();
        this.checkedChanges = EventSubject.create();
        this.itemsSubject = EventSubject.create();
        this.quantityByCode = new LinkedHashMap<>();
        this.quantityChanges = SignalSubject.create();
        this.totalChanges = SignalSubject.create();
    }

    @Override
    public int getItemCount() {
        // One extra slot for the summary row, so an empty list still shows that row at position 0.
        return items.size() + 1;
    }

    // Return the view type based on the position in the list
    @Override
    public int getItemViewType(int position) {
        // The position equal to items.size() is the summary row and never indexes into items.
        if (position == items.size()) {
            return 0;
        } else if (items.get(position).getSource() == ShoppingListEntrySource.SCANLISTITEM) {
            // Any source other than SCANLISTITEM maps to type 2, so an entry with any other source
            // is drawn as a product row.
            return 1;
        } else {
            return 2;
        }
    }

    /**
     * Calls the helpers for one row in a fixed order per type. For a scan row, the text is set
     * before bindQuantityInput subscribes, so the value set here falls in the skipped first
     * emission and is not taken as a user edit.
     */
    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {

        // Rows subscribe to observables on every bind and store position in closures, so a
        // recycled holder would keep stale listeners pointing at the old position.
        holder.setIsRecyclable(false);

        // The summary row has no entry of its own, so the sync is skipped there.
        if(position != items.size()) {
            // Ensure reservedQty matches the latest quantity before drawing
            syncItemQuantity(position);
        }

        // Recomputes the type from position instead of reading the holder's type. It matches the
        // holder only while the list is unchanged between creation and binding.
        final int viewType = getItemViewType(position);
        if (viewType == 1) {
            final ScanItemViewHolder scanItemViewHolder = (ScanItemViewHolder) holder;
            bindScanItemText(scanItemViewHolder, position);
            bindTransferLabel(scanItemViewHolder, position);
            bindQuantityInput(scanItemViewHolder, position);
            loadInventory(scanItemViewHolder, position);
            // Inventory and pricing subscriptions attach last, so their callbacks draw over the
            // text that was just bound.
            loadPricing(scanItemViewHolder, position);
        } else if (viewType == 2) {
            // Reads the previous entry, so a product row at position 0 would index -1; product
            // rows are expected to follow at least one entry.
            if (items.get(position - 1).getSource() == ShoppingListEntrySource.SCANLISTITEM) {
                ((ProductViewHolder)holder).totalText.setVisibility(View.VISIBLE);
            }
            // Product rows read the entry's item state, never its scan entry. The header count
            // comes from the original quantity, not from any edited scan quantity.
            final com.selveno.domain.models.stock.ShoppingItemState item = items.get(position).getItem();
            final String itemCode = item.getItemCode();
            int count = item.getOriginalQuantity();
            final ProductViewHolder pViewHolder = (ProductViewHolder) holder;
            // The header runs before bindProductName, so the note field already holds this item's
            // note when the new text listener attaches.
            bindProductHeader(pViewHolder, position, itemCode, count);
            bindProductName(pViewHolder, item);
            // Each bind overwrites this single field, so only the last bound product row's
            // subscription is kept here. The previous subscriptions of the same product are
            // released before its row subscribes again.
            Subscription previous = productSubscriptions.get(item);
            if (previous != null) {
                previous.unsubscribe();
            }
            // bindPrice ignores the emitted value and reads progress and latest value from the
            // item itself.
            priceSubscription = item.valueSubject.subscribe(bindPrice(pViewHolder, item));
            // Each product row's listener captures its own position. One quantity edit therefore
            // makes every product row recalculate and fire totalChanges, so with three product
            // rows the summary recomputes three times.
            quantitySubscription = quantityChanges.subscribe(bindQuantityTotal(pViewHolder, position));
            // The two subscriptions are wrapped together so that the next bind of this same item
            // can release both with one unsubscribe call.
            productSubscriptions.put(item, new CompositeSubscription(priceSubscription, quantitySubscription));
            // Keyed by item code, so a repeated code replaces the earlier entry while keeping its
            // original insertion order.
            quantityByCode.put(itemCode, item);
            // Emits the whole shared map on every product bind, not just the changed item.
            itemsSubject.onNext(quantityByCode);
        } else if (viewType == 0){
            // bindNote runs before bindNoteInput, so the note text is already in place when the
            // text listener attaches.
            final SummaryViewHolder sViewHolder = (SummaryViewHolder) holder;
            bindNote(sViewHolder, position);
            bindNoteInput(sViewHolder, position);
            bindCheckbox(sViewHolder);
            // Subscribed after the product rows start emitting, so the summary total only fills in
            // once a later price or quantity change fires.
            if (totalSubscription != null) {
                totalSubscription.unsubscribe();
            }
            // The previous summary subscription is released above, so only the latest summary
            // holder updates on totalChanges.
            totalSubscription = totalChanges.subscribe(bindTotal(sViewHolder));
        }
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // The type numbers must match getItemViewType: 1 is a scan row, 2 is a product row, and
        // anything else becomes a summary row.
        RecyclerView.ViewHolder holder;
        if (viewType == 1) {
            View view = LayoutInflater.from(parent.getContext())
                    .inflate(ViewIds.scan_list_scan_row, parent, false);
            holder = new ScanItemViewHolder(view);

        } else if (viewType == 2) {
            View view = LayoutInflater.from(parent.getContext())
                    .inflate(ViewIds.scan_list_product_row, parent, false);
            holder = new ProductViewHolder(view);
        } else {
            View view = LayoutInflater.from(parent.getContext())
                    .inflate(ViewIds.scan_list_summary_row, parent, false);
            // The typeface is passed in, but the holder's applyTypeface reads the adapter field of
            // the same value.
            holder = new SummaryViewHolder(view, typeface);
        }
        // Return the newly created ViewHolder
        return holder;
    }

    /**
     * Shows availability text for a scan row once its inventory arrives; a null emission leaves
     * the row unchanged.
     */
    private void loadInventory(final ScanItemViewHolder holder, final int position) {
        //inventory
        Subscription inventoryCall = items.get(position).getEntry()
                .inventorySubject.subscribe(new ValueAction<Object>() {
                    // The cast below throws unless every non-null emission is a DataInventory.
                    @Override
                    public void call(Object inventory) {
                        // Stored adapter-wide as the latest emission, and per row for openItemDetail.
                        inventoryData = inventory;
                        // Null emissions are stored too, so a later null clears an earlier
                        // inventory for this position and openItemDetail falls back to submitting
                        // without it.
                        inventoryByPosition.put(position, inventory);
                        if (inventoryData != null) {
                            AvailabilityHelper
                                    .setInventoryText(activity,
                                            (DataInventory)inventoryData, holder.costText);
                            // Nothing in this class hides costText again, so it stays visible once
                            // any inventory has arrived.
                            holder.costText.setVisibility(View.VISIBLE);
                        }
                    }
                });
        // Kept so the owner can release inventory listeners. Each bind of the row adds another.
        inventorySubscriptions.add(inventoryCall);
    }

    /**
     * Shows unit price and line total for a scan row, or an error label when the pricing reports
     * errors.
     */
    private void loadPricing(final ScanItemViewHolder holder, final int position) {
        //pricing
        Subscription pricingCall = items.get(position).getEntry()
                .pricingSubject.subscribe(new ValueAction<Object>() {
                    @Override
                    public void call(Object pricing) {
                        // Overwritten by every scan row's pricing, whether the value is null or
                        // not.
                        pricingData = pricing;
                        if (pricingData != null) {
                            // The cast below throws unless every non-null emission is a
                            // DataPricing.
                            DataPricing dataPricing = (DataPricing)pricing;
                            // Reads the quantity when the price arrives; later edits are handled
                            // in bindQuantityInput.
                            ScanListItem item = items.get(position).getEntry().getScanItem();
                            // Only this branch makes lineTotalText visible. bindQuantityInput
                            // checks that visibility, so a row whose pricing has errors stores
                            // quantity edits but never recomputes totals.
                            if (dataPricing.isErrorFree()) {
                                float unitPrice = dataPricing.price;
                                // For example, a unit price of 12.50 and a quantity of 3 give
                                // 37.50. A null quantity counts as 0.
                                float lineTotal = unitPrice * (item.qtyOrdered == null ? 0 : item.qtyOrdered);
                                String unitPriceText = AppUtils.formatCurrency(unitPrice);
                                String lineTotalText = AppUtils.formatCurrency(lineTotal);
                                holder.unitPriceText.setText(String.format("%s each", unitPriceText));
                                holder.lineTotalText.setText(lineTotalText);
                                holder.unitPriceText.setVisibility(View.VISIBLE);
                                holder.lineTotalText.setVisibility(View.VISIBLE);
                            } else {
                                // The error branch shows only unitPriceText, so lineTotalText
                                // keeps whatever visibility the layout gave it.
                                String errorText = activity.getString(StringRes.pricing_error);
                                holder.unitPriceText.setText(errorText);
                                // The error color is never reset, so a recycled view keeps it;
                                // this is why rows are bound as non-recyclable.
                                holder.unitPriceText.setTextColor(ContextCompat.getColor(activity, ColorRes.pricing_error_text));
                                holder.unitPriceText.setVisibility(View.VISIBLE);
                            }
                        }
                    }
                });
        // Collected like the inventory subscriptions, one more per bind.
        pricingSubscriptions.add(pricingCall);
    }

    @NonNull
    private ValueAction<Float> bindPrice(final ProductViewHolder pViewHolder, final com.selveno.domain.models.stock.ShoppingItemState item) {
        // Each emission on the item's valueSubject redraws this row's price and then asks the
        // summary row to recompute.
        return new ValueAction<Float>() {
            @Override
            public void call(Float progress) {
                String totalText;
                // Uses progress whenever it differs from the latest value, so a recalculated group
                // total wins over the last pushed value.
                if (item.getProgress() != item.getLatestValue()) {
                    totalText = AppUtils.formatCurrency(item.getProgress());
                } else {
                    totalText = AppUtils.formatCurrency(item.getLatestValue());
                }
                // Unlike bindQuantityTotal, this path also makes the price visible, so a product
                // price first appears only after valueSubject emits.
                pViewHolder.priceText.setText(totalText);
                pViewHolder.priceText.setVisibility(View.VISIBLE);
                // Any price change on a product row also recomputes the summary total.
                totalChanges.onNext(true);
            } };
    }

    @NonNull
    private ValueAction<Boolean> bindTotal(final SummaryViewHolder sViewHolder) {
        return new ValueAction<Boolean>() {
            @Override
            public void call(Boolean aBoolean) {
                // The grand total is computed fresh over all entries on every signal, so the
                // boolean that is passed in is ignored.
                float price = ItemTotals.sumTotal(items);
                // A zero sum leaves the summary price, label and divider hidden rather than
                // showing a zero amount.
                if (price != 0f) {
                    String totalPrice = AppUtils.formatCurrency(price);
                    sViewHolder.priceText.setText(totalPrice);
                    sViewHolder.selectAllLabel.setVisibility(View.VISIBLE);
                    sViewHolder.priceText.setVisibility(View.VISIBLE);
                    sViewHolder.divider.setVisibility(View.VISIBLE);
                } else {
                    sViewHolder.selectAllLabel.setVisibility(View.GONE);
                    sViewHolder.priceText.setVisibility(View.GONE);
                    sViewHolder.divider.setVisibility(View.GONE);
                }
            } };
    }

    @NonNull
    private ValueAction<Boolean> bindQuantityTotal(final ProductViewHolder pViewHolder, final int position) {
        // Runs on every quantityChanges signal: it recalculates this row's group total from the
        // scan entries, draws it, and passes the change on to the summary row.
        return new ValueAction<Boolean>() {
            @Override
            public void call(Boolean aBoolean) {
                // Reads the entry at the bound position each time it fires, so it depends on the
                // list order staying fixed while the row is bound.
                final com.selveno.domain.models.stock.ShoppingItemState item = items.get(position).getItem();
                // Sets the item's progress. Because that value now differs from the latest value,
                // bindPrice will prefer it on its next emission.
                recalculateItemTotal(item);
                //draw the total in the row
                String totalText = AppUtils.formatCurrency(item.getProgress());
                // Only the text changes here. The price becomes visible only if bindPrice has
                // already run for this row.
                pViewHolder.priceText.setText(totalText);
                totalChanges.onNext(true);
            } };
    }

    /**
     * Fills the summary note from the last entry: its label in compact mode, otherwise its
     * category, or else an owner line when there is no category.
     */
    private void bindNote(SummaryViewHolder sViewHolder, int position) {
        // Returns before the position - 1 lookups, which would index -1 on an empty list where the
        // summary sits at position 0.
        if (items.isEmpty()) {
            return;
        }
        // In compact mode with a null label, it falls through to the category logic below.
        if (compactMode && items.get(position - 1).getLabel() != null) {
            sViewHolder.noteInput.setText(items.get(position - 1).getLabel());
        } else {
            final String categoryText;
            final String customerName;
            if (items.get(position - 1).getItem() != null && items.get(position - 1).getItem().getCategory() != null
                    && !items.get(position - 1).getItem().getCategory().isEmpty()) {
                categoryText = items.get(position - 1).getItem().getCategory();
                sViewHolder.noteInput.setText(categoryText);
            } else if (items.get(position - 1).getItem() != null && items.get(position - 1).getItem().getCategory() == null){
                customerName = activity.getString(StringRes.owner_note_format, ownerName);
                sViewHolder.noteInput.setText(customerName);
            }
        }
    }

    /**
     * Unlike bindQuantityInput there is no skip(1). The first emission, which is the current text,
     * is written straight back into the label or unit that bindNote just displayed.
     */
    private void bindNoteInput(SummaryViewHolder sViewHolder, final int position) {
        ObservableSubscriber.textChanges(sViewHolder.noteInput)
                .subscribe(new ValueAction<CharSequence>() {
                    @Override
                    public void call(CharSequence s) {
                        // Guards the position - 1 lookup, although the summary position is
                        // captured when the row is bound.
                        if (items.size() != 0) {
                            if (compactMode) {
                                String note = s.toString();
                                // In compact mode the note is stored as the entry label; otherwise
                                // it is written as the unit of the last item and that item is put
                                // back into the shared map.
                                items.get(position - 1).setLabel(note);

                            } else {
                                String note = s.toString();
                                com.selveno.domain.models.stock.ShoppingItemState item = items.get(position - 1).getItem();
                                // Skipped if the last entry has no item, which bindNote allows for.
                                if (item != null) {
                                    item.setUnit(note);
                                    // Updates the shared map without emitting itemsSubject, so
                                    // subscribers see the new unit only when the next product row
                                    // is bound.
                                    quantityByCode.put(item.getItemCode(), item);
                                }
                            }
                        }
                    }
                });
    }

    /**
     * For example, code "A12" with count 3 uses the plural header, formatted with the code and 3.
     */
    private void bindProductHeader(final ProductViewHolder pViewHolder, int position, String itemCode, int count) {
        // Plural string only when count is above 1, so 0 and 1 use the singular form.
        String unitText = count > 1 ? activity.getResources().getString(StringRes.item_header_plural, itemCode, count)
                : activity.getResources().getString(StringRes.item_header_single, itemCode, count);
        pViewHolder.nameText.setText(unitText);
        // Cleared first so the text-change listener added next sees an empty note unless the item
        // has one.
        pViewHolder.noteInput.setText("");
        // A null or empty note leaves the field at the empty text set just above.
        if (items.get(position).getItem().getNote() != null && !items.get(position).getItem().getNote().isEmpty()) {
            pViewHolder.noteInput.setText(items.get(position).getItem().getNote());
        }
    }

    /**
     * Writes every edit of the note field straight back into the item.
     */
    private void bindProductName(ProductViewHolder pViewHolder, final com.selveno.domain.models.stock.ShoppingItemState item) {
        // No first emission is skipped, so subscribing writes the current field text back into the
        // item's note straight away.
        ObservableSubscriber.textChanges(pViewHolder.noteInput)
                .subscribe(new ValueAction<CharSequence>() {
                    @Override
                    public void call(CharSequence s) {
                        String note = s.toString();
                        item.setNote(note);
                    }
                });
    }

    /**
     * The SKU and name come from the scan item's display getters. The quantity is read directly
     * from the qtyOrdered field.
     */
    private void bindScanItemText(ScanItemViewHolder scanItemViewHolder, int position) {
        scanItemViewHolder.skuText.setText(items.get(position).getEntry().getScanItem()
                .getDisplayNumber());
        scanItemViewHolder.nameText.setText(items.get(position).getEntry().getScanItem()
                .getDisplayName()
        );
        // A null quantity shows as an empty field, not as "0".
        scanItemViewHolder.quantityInput.setText(items.get(position).getEntry().getScanItem().qtyOrdered == null ?
                "" : String.valueOf(items.get(position).getEntry().getScanItem().qtyOrdered));
    }

    private void bindTransferLabel(ScanItemViewHolder scanItemViewHolder, int position) {
        // The purchase unit label is shown only when the item has a purchase unit; it is hidden
        // otherwise so the row never shows another item's value.
        if (items.get(position).getEntry().getScanItem().hasPurchaseUnit()) {
            // The label is the resource text, a space, then purchaseUnitQty. For example, a label
            // "Pack" and a quantity of 6 give "Pack 6".
            String transferLabel = activity.getResources().getString(StringRes.purchase_unit_label) + " "
                    + items.get(position).getEntry().getScanItem().purchaseUnitQty;
            scanItemViewHolder.transferText.setText(transferLabel);
            scanItemViewHolder.transferText.setVisibility(View.VISIBLE);
        } else {
            scanItemViewHolder.transferText.setVisibility(View.GONE);
        }
    }

    private void bindCheckbox(SummaryViewHolder sViewHolder) {
        // Every summary bind adds one more listener. Each toggle first updates selected, so new
        // holders start from that state, and then publishes it.
        CheckBoxObservables.checkedChanges(sViewHolder.selectBox)
                .subscribe(new ValueAction<Boolean>() {
                    @Override
                    public void call(Boolean isChecked) {
                        selected = isChecked;
                        checkedChanges.onNext(selected);
                    }
                });
    }

    private void bindQuantityInput(final ScanItemViewHolder scanItemViewHolder, final int position) {
        // The first emission is the current state, not a user change
        ObservableSubscriber.textChanges(scanItemViewHolder.quantityInput)
                .skip(1)
                .subscribe(new ValueAction<CharSequence>() {
                    @Override
                    public void call(CharSequence s) {
                        // An empty field counts as 0. Text that is not a valid int, such as one too
                        // large, changes nothing.
                        Integer quantity;
                        try {
                            // For example, "12" becomes 12, "" becomes 0, "-3" is accepted as -3,
                            // and "12a" returns before anything is stored.
                            quantity = s.toString().equals("") ? 0 : Integer.parseInt(s.toString());
                        } catch (NumberFormatException e) {
                            return;
                        }
                        final ScanListItem item = items.get(position).getEntry().getScanItem();
                        // The quantity is stored before the visibility check, so an edit is kept
                        // even on a row that has no price yet.
                        item.qtyOrdered = quantity;
                        // The line total and the group totals update only once a price is showing.
                        // Until then the new quantity is stored but no totals change.
                        if (scanItemViewHolder.lineTotalText.isShown()) {
                            // Uses the entry's stored pricing, not the value received in
                            // loadPricing.
                            float unitPrice = items.get(position).getEntry().getPricing().price;
                            // Unboxing is safe here because qtyOrdered was just set to a non-null
                            // value. For example, a price of 2.00 and a quantity of 4 give 8.00.
                            float lineTotal = unitPrice * item.qtyOrdered;
                            String lineTotalText = AppUtils.formatCurrency(lineTotal);
                            scanItemViewHolder.lineTotalText.setText(lineTotalText);
                            // Only priced rows fire this signal, and that is what makes every
                            // product row and then the summary recompute.
                            quantityChanges.onNext(true);
                        }
                    }
                });

        // The first focus emission is the current state. Losing focus after that submits the item.
        FocusObservables.focusChanges(scanItemViewHolder.quantityInput)
                .skip(1)
                .subscribe(new ValueAction<Boolean>() {
                    @Override
                    public void call(Boolean hasFocus) {
                        if (!hasFocus) {
                            // Every time the field loses focus the item is submitted again,
                            // whether or not its value changed.
                            openItemDetail(position);
                        }
                    }
                });
    }

    /**
     * Looks up the repository on each call and submits the scan item at this position, adding the
     * inventory stored for that position when it has one.
     */
    private void openItemDetail(int position) {
        // Submits without inventory when inventory never arrived, or in compact mode.
        Object inventory = inventoryByPosition.get(position);
        if (compactMode || inventory == null) {
            ServiceLocator.get(ScanInventoryRepository.class)
                    .submitScanListItem(this.items.get(position).getEntry().getScanItem());
        } else {
            ServiceLocator.get(ScanInventoryRepository.class).submitBranchInventoryItem(
                    this.items.get(position).getEntry().getScanItem(),
                    (DataInventory) inventory, false);
        }
    }

    /**
     * Sums quantity times price over the scan entries whose supplier matches this item's code,
     * ignoring case. Example: 2 × 5.00 + 4 × 1.25 gives 15.00.
     */
    private void recalculateItemTotal(com.selveno.domain.models.stock.ShoppingItemState item) {
        // Goes through the whole list, not just the entries next to this product row, so a
        // matching scan entry anywhere in the list counts.
        float total = 0;
        for (com.selveno.domain.models.stock.ShoppingListEntry shoppingEntry : items) {
            if (shoppingEntry.getSource() == ShoppingListEntrySource.SCANLISTITEM) {
                final DataPricing pricing = shoppingEntry.getEntry().getPricing();
                final ScanListItem scanItem = shoppingEntry.getEntry().getScanItem();
                // A matching scan item with a quantity and pricing needs a non-null supplier, or
                // equalsIgnoreCase is called on null. A null item code never matches.
                if (scanItem.qtyOrdered != null && pricing != null
                        && scanItem.supplier.equalsIgnoreCase(item.getItemCode())) {
                    // Entries with a null quantity or no pricing add nothing.
                    total += scanItem.qtyOrdered * pricing.price;
                }
            }
        }
        // The total is stored on the item instead of returned. bindQuantityTotal reads it back
        // through getProgress.
        item.setProgress(total);
    }

    /**
     * Copies the edited quantity into reservedQty for scan list entries.
     */
    private void syncItemQuantity(int position) {
        // Product entries are left unchanged, since only scan items carry reservedQty.
        if (items.get(position).getSource() == ShoppingListEntrySource.SCANLISTITEM) {
            final ScanListItem scanItem = items.get(position).getEntry()
                    .getScanItem();
            // Copied on every bind, so a bind always resets reservedQty to the current quantity.
            scanItem.reservedQty = scanItem.qtyOrdered;
        }
    }

    /**
     * Being an inner class, this holder reads the adapter's compactMode, showPrices, selected,
     * activity and deleteClicks at construction time.
     */
    public class SummaryViewHolder extends RecyclerView.ViewHolder {
        public TextView totalText;
        public EditText noteInput;
        public View divider;
        public Button deleteButton;
        public AppCompatCheckBox selectBox;
        public TextView priceText;
        public TextView selectAllLabel;

        public SummaryViewHolder(View itemView, Typeface typeface) {
            super(itemView);
            totalText = (TextView) itemView.findViewById(IdRes.summary_total_label);
            totalText.setVisibility(View.VISIBLE);
            noteInput = (EditText) itemView.findViewById(IdRes.summary_note_input);
            noteInput.setVisibility(View.VISIBLE);
            noteInput.setHorizontallyScrolling(false);
            priceText = (TextView) itemView.findViewById(IdRes.summary_price_text);
            selectAllLabel = (TextView) itemView.findViewById(IdRes.summary_select_all_label);
            divider = itemView.findViewById(IdRes.summary_divider);
            deleteButton = (Button) itemView.findViewById(IdRes.summary_delete_button);
            // The button text is set in code, so the text in the layout is replaced.
            deleteButton.setText(activity.getResources().getString(StringRes.delete_button_label));
            deleteButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Subscribers get the button view, not a position, so they must work out any
                    // entry themselves.
                    deleteClicks.onNext(view);
                }
            });
            selectBox = (AppCompatCheckBox) itemView.findViewById(IdRes.summary_select_box);
            // In compact mode the checkbox keeps the visibility set in the layout, whatever
            // showPrices is.
            if (!compactMode) {
                // Outside compact mode, the checkbox appears only when showPrices was true at
                // construction.
                selectBox.setVisibility(showPrices ? View.VISIBLE : View.GONE);
            }
            // The holder starts with the adapter's last selection state.
            if (selected) {
                // setChecked runs before bindCheckbox subscribes, so restoring the state here is
                // not published as a user toggle.
                selectBox.setChecked(true);
            } else {
                selectBox.setChecked(false);
            }
            applyTypeface();
        }

        private void applyTypeface() {
            totalText.setTypeface(typeface);
            noteInput.setTypeface(typeface);
            deleteButton.setTypeface(typeface);
            selectBox.setTypeface(typeface);
            priceText.setTypeface(typeface);
            selectAllLabel.setTypeface(typeface);
        }

    }

    /**
     * Holds the product row's name, note, price and total label. Only onBindViewHolder changes
     * totalText, showing it when the previous entry is a scan item.
     */
    public class ProductViewHolder extends RecyclerView.ViewHolder {
        public EditText noteInput;
        public TextView nameText;
        public TextView priceText;
        public TextView totalText;

        public ProductViewHolder(@NonNull View itemView) {
            super(itemView);
            nameText = (TextView) itemView.findViewById(IdRes.product_name_text);
            noteInput = (EditText) itemView.findViewById(IdRes.product_note_input);
            // The observable created here is never subscribed, so it has no effect.
            ObservableSubscriber.textChanges(noteInput);
            // priceText becomes visible only through bindPrice. bindQuantityTotal changes its text
            // but never its visibility.
            priceText = (TextView) itemView.findViewById(IdRes.product_price_text);
            totalText = (TextView) itemView.findViewById(IdRes.product_total_text);
            applyTypeface();
        }

        private void applyTypeface() {
            nameText.setTypeface(typeface);
            noteInput.setTypeface(typeface);
            priceText.setTypeface(typeface);
            totalText.setTypeface(typeface);
        }
    }


    /**
     * Looks up every view once at creation. The bind helpers then fill and show or hide them per
     * entry.
     */
    public class ScanItemViewHolder extends RecyclerView.ViewHolder {
        public TextView costText;
        public TextView unitPriceText;
        public TextView transferText;
        public TextView lineTotalText;
        public EditText quantityInput;
        public TextView nameText;
        public TextView skuText;
        public TextView magnifierButton;

        public ScanItemViewHolder(View itemView) {
            super(itemView);
            skuText = (TextView) itemView.findViewById(IdRes.scan_sku_text);
            nameText = (TextView) itemView.findViewById(IdRes.scan_name_text);
            // magnifierButton only gets its typeface here. No listener is attached to it in this
            // class.
            magnifierButton = (TextView) itemView.findViewById(IdRes.scan_magnifier_button);
            quantityInput = (EditText) itemView.findViewById(IdRes.scan_quantity_input);
            transferText = (TextView) itemView.findViewById(IdRes.scan_transfer_text);
            // costText shows availability, set by loadInventory, not a price.
            costText = (TextView) itemView.findViewById(IdRes.scan_cost_text);
            unitPriceText = (TextView) itemView.findViewById(IdRes.scan_unit_price_text);
            lineTotalText = (TextView) itemView.findViewById(IdRes.scan_line_total_text);
            applyTypeface();
        }

        private void applyTypeface() {
            skuText.setTypeface(typeface);
            nameText.setTypeface(typeface);
            quantityInput.setTypeface(typeface);
            magnifierButton.setTypeface(typeface);
            quantityInput.setTypeface(typeface);
            transferText.setTypeface(typeface);
            costText.setTypeface(typeface);
            unitPriceText.setTypeface(typeface);
            lineTotalText.setTypeface(typeface);
        }
    }
}
