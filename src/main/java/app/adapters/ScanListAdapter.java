/*
 * Shows a searchable stock list as RecyclerView rows of four kinds: a job-action row at the top
 * for replenishment lists, a search header, collapsible category toggles, and item rows with two
 * numeric inputs. The constructor inserts the synthetic "Top_Item" and "Filter_Item" rows into the
 * caller's list, and the filter rebuilds them around each match set so the header keeps its place.
 * Edits in item rows are checked against the item's stored quantities and written back into the
 * item. Depending on the list type, a saved row is then either submitted through
 * ScanInventoryRepository or its position is emitted on advanceSubject. Every row lookup goes
 * through visibleItems, which the filter swaps, and every outcome leaves through the public Rx
 * subjects the screen subscribes to.
 */
package app.adapters;

import app.services.ScanInventoryRepository;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.selveno.domain.models.stock.inventoryListItem.ScanListItem;
import com.selveno.domain.models.stock.scanAndStockTruck.PendingJob;
import com.selveno.domain.models.stock.stockCardList.StockListItem;
import com.selveno.presentation.activity.ScanAndStockFragmentActivity;

import com.selveno.presentation.R;
import app.util.AppUtils;
import app.util.FontLoader;
import app.util.StockListHelper;

import koin.locator.ServiceLocator;
import rx.Subscription;

import java.util.ArrayList;
import java.util.List;

public class ScanListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> implements Filterable {
    /**
     * Full list including the synthetic rows; it is the caller's list object, modified in place by
     * the constructor.
     */
    private List<ScanListItem> items;
    /**
     * The list that adapter positions index: the same object as items when no query is active,
     * otherwise the filtered list built in performFiltering.
     */
    private List<ScanListItem> visibleItems;
    private Activity activity;
    private Typeface typeface;

    private String stockListName;
    private String stockListType;
    /**
     * Copied into clicked items and into launch intents; a value that is null or 0 selects the
     * launch path without the pending-job bundle.
     */
    public Integer stockListJobId;
    private PendingJob pendingJob;
    private Integer stockListId;
    /**
     * Hold the listeners of the latest submit; each callback unsubscribes both, so one submit
     * handles exactly one outcome.
     */
    private Subscription scanSubscription;
    private Subscription stockSubscription;

    /**
     * itemClickSubject emits the clicked ScanListItem, resetSubject emits null after a failed
     * submit, buttonClickSubject emits true from the add-all button, and searchActiveSubject emits
     * true when the search text is blank and false otherwise.
     */
    public rx.subjects.PublishSubject itemClickSubject = rx.subjects.PublishSubject.create();
    public rx.subjects.PublishSubject<Object> resetSubject = rx.subjects.PublishSubject.create();
    public rx.subjects.PublishSubject<Object> buttonClickSubject = rx.subjects.PublishSubject.create();
    public rx.subjects.PublishSubject<Object> searchActiveSubject = rx.subjects.PublishSubject.create();

    /**
     * BehaviorSubjects replay their latest value to new subscribers: entryAccepted is true on each
     * accepted edit, reload is true after any submit response, focus is true when an input gains
     * focus, and validation holds the result of the latest check.
     */
    public rx.subjects.BehaviorSubject<Boolean> entryAcceptedSubject = rx.subjects.BehaviorSubject.create();
    public rx.subjects.BehaviorSubject<Boolean> reloadSubject = rx.subjects.BehaviorSubject.create();
    public rx.subjects.BehaviorSubject<Boolean> focusSubject = rx.subjects.BehaviorSubject.create();
    public rx.subjects.BehaviorSubject<Boolean> validationSubject = rx.subjects.BehaviorSubject.create();
    /**
     * For replenishment lists a saved row is not submitted here; its adapter position is emitted
     * instead so the screen can move on.
     */
    public rx.subjects.PublishSubject<Integer> advanceSubject = rx.subjects.PublishSubject.create();

    public rx.subjects.BehaviorSubject<Object> totalSubject;
    /**
     * Running sum that recalculateTotal adds onto and publishes on totalSubject.
     */
    private Integer total = 0;
    /**
     * The single search-header holder, created when the first filter row is laid out;
     * requestEntryFocus casts and uses it, so it must exist before that call.
     */
    private RecyclerView.ViewHolder headerHolder;

    public ScanListAdapter(Activity activity, List<ScanListItem> items, PendingJob pendingJob,
                           String stockListName, String stockListType, Integer stockListId, Integer stockListJobId) {

        this.activity = activity;
        this.items = items;
        this.pendingJob = pendingJob;
        totalSubject = rx.subjects.BehaviorSubject.create();
        this.stockListName = stockListName;
        this.stockListType = stockListType;
        this.stockListId = stockListId;
        this.stockListJobId = stockListJobId;
        // Order matters: the top item goes in first, so a replenishment list becomes [Top_Item,
        // Filter_Item, ...] and any other list becomes [Filter_Item, ...]. The passed list must
        // support add, since it is changed in place.
        items = addTopItem(items, stockListType);
        items = addFilterItem(items, stockListType);
        this.items = items;
        this.visibleItems = items;
        recalculateTotal(visibleItems);
        this.typeface = FontLoader.getTypeface(activity);
    }

    /**
     * Places the search row after the top item for a replenishment list that has at least one
     * entry; otherwise it goes at index 0. A null list is returned unchanged.
     */
    private List<ScanListItem> addFilterItem(List<ScanListItem> items, String stockListType) {
        if (items != null) {
            ScanListItem filterItem = new ScanListItem("Filter_Item", false);
            if (StockListItem.isReplenishmentType(stockListType) && items.size() >= 1) {
                items.add(1, filterItem);
            } else {
                items.add(0, filterItem);
            }
        }
        return items;
    }

    /**
     * Only replenishment lists get the job-action row; a null list or any other type passes
     * through untouched.
     */
    private List<ScanListItem> addTopItem(List<ScanListItem> items, String stockListType) {
        if (items == null || !StockListItem.isReplenishmentType(stockListType)) {
            return items;
        }

        items.add(0, new ScanListItem("Top_Item", false));
        return items;
    }

    /**
     * For a job item an empty entry counts as 0; otherwise an empty entry is never a change.
     * Text that is not a valid int, such as one too large, is never a change.
     */
    private boolean isCountChanged(ScanListItem item, String input) {
        // A missing jobOrderQty counts as 0. Example for a job item: input "" becomes "0", equals
        // 0, so no change; input "5" is a change. For a non-job item, "" stays empty and is
        // rejected.
        Integer count = item.jobOrderQty != null ? item.jobOrderQty : 0;
        if (item.jobItemId != null) {
            input = emptyToZero(input);
        }
        // isInt runs before Integer.valueOf, so valueOf never sees unparsable text here.
        return input != null && !input.isEmpty() && isInt(input) && !count.equals(Integer.valueOf(input));
    }

    /**
     * Blank input counts as 0, so clearing a field whose qtyOrdered is 3 is a change to 0; null
     * input is never a change.
     */
    private boolean isPrimaryChanged(ScanListItem item, String input) {
        Integer count = item.qtyOrdered != null ? item.qtyOrdered : 0;
        input = emptyToZero(input);
        return input != null && isInt(input) && !count.equals(Integer.valueOf(input));
    }

    /**
     * Blank input maps to -1, the stored value that onBindViewHolder shows as a blank field. With
     * qtyInStock null the baseline is 0, so blank input (-1) still reports a change.
     */
    private boolean isSecondaryChanged(ScanListItem item, String input) {
        Integer count = item.qtyInStock != null ? item.qtyInStock : 0;
        input = emptyToNegativeOne(input);
        return input != null && isInt(input) && !count.equals(Integer.valueOf(input));
    }

    /**
     * Integer.parseInt rejects null, signs alone and values outside int range such as "3000000000"
     * with NumberFormatException, so each of these returns false.
     */
    private boolean isInt(String input) {
        try {
            Integer.parseInt(input);
            return true;
        } catch (NumberFormatException e) {
            return false;
        }
    }

    /**
     * Acts only when the count text is exactly four characters long; shorter or longer entries are
     * handled by focus loss or the Done key instead. The validation result is emitted whether or
     * not the entry is accepted.
     */
    private void onScanTextChanged(int position, ScanItemHolder holder, CharSequence input) {
        if (input.length() == 4) {
            ScanListItem item = visibleItems.get(position);
            String quantity = holder.countInput.getText().toString();
            validationSubject.onNext(isEntryValid(item, quantity));
            if (isEntryValid(item, quantity)) {
                entryAcceptedSubject.onNext(true);
                saveEntry(quantity, position);
                advanceToItem(position);
            }
        }
    }

    /**
     * Ordinary lists submit the row at once; replenishment lists only announce the position.
     */
    private void advanceToItem(int position) {
        if (!StockListItem.isReplenishmentType(stockListType)) {
            submitItem(visibleItems.get(position));
        } else {
            advanceSubject.onNext(position);
        }
    }

    /**
     * -1 is the stored value meaning "no stock level entered".
     */
    private String emptyToNegativeOne(String input) {
        if (input != null && input.isEmpty()) {
            return "-1";
        }
        return input;
    }

    private String emptyToZero(String input) {
        if (input != null && input.isEmpty()) {
            return "0";
        }
        return input;
    }

    /**
     * The count input maps to qtyOrdered on ordinary lists and to jobOrderQty on replenishment
     * lists, so the check follows the same split.
     */
    private boolean isEntryValid(ScanListItem item, String quantity) {
        if (!StockListItem.isReplenishmentType(stockListType)) {
            return isPrimaryChanged(item, quantity);
        } else {
            return isCountChanged(item, quantity);
        }
    }

    /**
     * Subscribes to both repository outcomes before calling submitScanListItem, so the listeners
     * are in place when the result is emitted. Each call replaces the previous pair of
     * subscriptions in the fields.
     */
    private void submitItem(ScanListItem item) {
        ScanInventoryRepository stockSubmitItem = ServiceLocator.get(ScanInventoryRepository.class);
        scanSubscription = stockSubmitItem.submitInventoryItemSuccess.subscribe(new rx.functions.Action1() {
            @Override
            public void call(Object response) {
                // Dropping both subscriptions keeps the unused outcome listener from firing on a
                // later submit.
                scanSubscription.unsubscribe();
                stockSubscription.unsubscribe();
                reloadSubject.onNext(true);
            }
        });

        stockSubscription = stockSubmitItem.submitInventoryItemError.subscribe(new rx.functions.Action1() {
            @Override
            public void call(Object response) {
                scanSubscription.unsubscribe();
                stockSubscription.unsubscribe();
                // A failed submit asks the screen to reset before reloading.
                resetSubject.onNext(null);
                reloadSubject.onNext(true);
            }
        });

        stockSubmitItem.submitScanListItem(item);
    }

    /**
     * Blank counts as 0. Callers reach here only after isEntryValid returned true, which required
     * parsable text, so valueOf does not throw for their input.
     */
    private void saveEntry(String quantity, int position) {
        if (quantity.isEmpty()) {
            quantity = "0";
        }
        if (!StockListItem.isReplenishmentType(stockListType)) {
            visibleItems.get(position).qtyOrdered = Integer.valueOf(quantity);
        } else {
            visibleItems.get(position).jobOrderQty = Integer.valueOf(quantity);
        }
    }

    /**
     * Done on the stock-level input moves the cursor to the end and hides the keyboard. If the
     * value changed, focus moves to the row container; that focus loss reaches the quantityInput
     * focus handler bound in onBindViewHolder, which stores and submits. Returning false lets the
     * default editor action still run.
     */
    private void attachFirstEditorListener(final ScanItemHolder holder, final ScanListItem item) {
        holder.quantityInput.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    holder.quantityInput.setSelection(holder.quantityInput.length(), holder.quantityInput.length());
                    InputMethodManager keyboard = (InputMethodManager)activity.getSystemService(Context.INPUT_METHOD_SERVICE);
                    keyboard.hideSoftInputFromWindow(v.getWindowToken(), 0);

                    if (isSecondaryChanged(item, holder.quantityInput.getText().toString())) {
                        holder.container.setFocusable(true);
                        holder.container.setFocusableInTouchMode(true);
                        holder.container.requestFocus();
                    }
                }
                return false;
            }
        });
    }

    /**
     * Done on the count input validates, moves focus to the row container, then saves and advances
     * the row.
     */
    private void attachSecondEditorListener(final ScanItemHolder holder, final ScanListItem item) {
        holder.countInput.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    holder.countInput.setSelection(holder.countInput.length(), holder.countInput.length());
                    InputMethodManager imm = (InputMethodManager)activity.getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(v.getWindowToken(), 0);

                    String input = holder.countInput.getText().toString();
                    validationSubject.onNext(isEntryValid(item, input));
                    if (isEntryValid(item, input)) {
                        holder.container.setFocusable(true);
                        holder.container.setFocusableInTouchMode(true);
                        holder.container.requestFocus();
                        if (isEntryValid(item, input)) {
                            entryAcceptedSubject.onNext(true);
                            // Uses the holder's adapter position at the time of the key press, not
                            // the position it was bound with.
                            saveEntry(input, holder.getAdapterPosition());
                            advanceToItem(holder.getAdapterPosition());
                        }
                    }
                }
                return false;
            }
        });
    }

    /**
     * Adds each row's qtyOrdered, with null counted as 0, onto the running total and publishes it.
     * Example: rows with 2, null and 5 add 7.
     */
    private void recalculateTotal(List<ScanListItem> updatedItems) {
        for (ScanListItem item: updatedItems) {
            total +=  item.qtyOrdered != null ? item.qtyOrdered : 0;
        }
        totalSubject.onNext(total);
    }

    /**
     * Focuses the search field; with reload true it also shows the keyboard, posted to the field's
     * queue so it runs after the current pass.
     */
    public void requestEntryFocus(boolean reload) {
        ((SearchHeaderHolder) headerHolder).searchField.requestFocus();
        if (reload) {
            ((SearchHeaderHolder) headerHolder).searchField.postDelayed(new Runnable() {
                public void run() {
                    InputMethodManager mgr = (InputMethodManager)activity.getSystemService(Context.INPUT_METHOD_SERVICE);
                    mgr.showSoftInput(((SearchHeaderHolder) headerHolder).searchField, 0);
                }
            }, 0);
        }
    }

    @Override
    public Filter getFilter() {
        // Each call builds a new Filter; Android runs performFiltering off the main thread and
        // publishResults on it.
        return new Filter() {

            @Override
            protected FilterResults performFiltering(CharSequence charSequence) {
                String charString = charSequence.toString();
                List<ScanListItem> result;
                // An empty query returns the full list, which already carries the synthetic rows.
                if (charString.isEmpty()) {
                    result = items;
                } else {
                    List<ScanListItem> filteredList = new ArrayList<>();
                    // On an empty list these calls give the same layout as the constructor:
                    // replenishment yields [Top_Item, Filter_Item], since the size is then 1, and
                    // any other type yields [Filter_Item].
                    addTopItem(filteredList, stockListType);
                    addFilterItem(filteredList, stockListType);
                    for (ScanListItem row : items) {
                        if (StockListHelper.matchesQuery(row, charString)) {
                            filteredList.add(row);
                        }
                    }
                    result = filteredList;
                }

                FilterResults filterResults = new FilterResults();
                filterResults.values = result;
                return filterResults;
            }

            @Override
            protected void publishResults(CharSequence charSequence, FilterResults filterResults) {
                visibleItems = (List<ScanListItem>) filterResults.values;
                // An empty query points visibleItems back at the full list object itself, so later
                // edits land in items.
                if (charSequence.toString().isEmpty()) {
                    visibleItems = items;
                    notifyDataSetChanged();
                } else {
                    notifyDataSetChanged();
                }

            }
        };
    }

    @Override
    public int getItemCount() {
        return visibleItems.size();
    }

    /**
     * Releases the row's selection subscription when it leaves the window.
     */
    @Override
    public void onViewDetachedFromWindow(@NonNull RecyclerView.ViewHolder holder) {
        super.onViewDetachedFromWindow(holder);
        if (holder instanceof ScanItemHolder && ((ScanItemHolder) holder).selectionSubscription != null) {
            ((ScanItemHolder) holder).selectionSubscription.unsubscribe();
        }
    }

    /**
     * The expanded flag is checked first, so an expanded row is a toggle whatever its key.
     * Otherwise the keys map Top_Item to 3 and Filter_Item to 4, and everything else is an item
     * row (2). itemKey must be non-null for non-expanded rows, because equals is called on it.
     */
    @Override
    public int getItemViewType(int position) {
        if (visibleItems.get(position).expanded) {
            return 1;
        } else if (visibleItems.get(position).itemKey.equals("Top_Item")) {
            return 3;
        } else if (visibleItems.get(position).itemKey.equals("Filter_Item")) {
            return 4;
        }
        return 2;
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, final int position) {
        switch (getItemViewType(position)) {
            case 1:
                ToggleItemHolder toggleHolder = (ToggleItemHolder) holder;
                // A toggle row shows its categoryId and an icon for the item's selected state.
                toggleHolder.titleText.setText(visibleItems.get(position).categoryId);
                toggleHolder.updateIcon(visibleItems.get(position).selected);
                break;
            case 2:
                // Item rows are kept out of recycling, so a holder is not handed to another
                // position; the listeners and subscriptions below capture this position.
                holder.setIsRecyclable(false);
                final ScanItemHolder scanHolder = (ScanItemHolder) holder;
                scanHolder.primaryText.setText(visibleItems.get(position).getDisplayNumber());
                scanHolder.secondaryText.setText(visibleItems.get(position).getDisplayName());

                // A missing min or max quantity is formatted as an empty string into the label.
                String minimumQty = visibleItems.get(position).minQty != null ? String.valueOf(visibleItems.get(position).minQty) : "";
                String itemsNeededText = activity.getString(R.string.items_needed, minimumQty);
                scanHolder.expectedText.setText(itemsNeededText);

                String maximumQty = visibleItems.get(position).maxQty != null ? String.valueOf(visibleItems.get(position).maxQty) : "";
                String maxQtyText = activity.getString(R.string.max_qty, maximumQty);
                scanHolder.lastText.setText(maxQtyText);

                // The pack label appears only for items with a purchase unit; otherwise it is
                // removed from layout.
                if (visibleItems.get(position).hasPurchaseUnit()) {
                    String packsLabel = activity.getString(R.string.packs_suffix, visibleItems.get(position).purchaseUnitQty);
                    scanHolder.noteText.setText(packsLabel);
                    scanHolder.noteText.setVisibility(View.VISIBLE);
                } else {
                    scanHolder.noteText.setVisibility(View.GONE);
                }

                scanHolder.detailText1.setVisibility(View.GONE);
                scanHolder.detailText2.setVisibility(View.GONE);
                scanHolder.detailText3.setVisibility(View.GONE);
                scanHolder.detailText4.setVisibility(View.GONE);

                // Before emitting, the click copies the adapter's stockListId into packSize and
                // its job id into the item.
                scanHolder.container.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        ScanListItem item = visibleItems.get(position);
                        item.packSize = stockListId;
                        item.stockListJobId = stockListJobId;
                        itemClickSubject.onNext(item);
                    }
                });

                // null and -1 both show as blank, matching the -1 that emptyToNegativeOne stores
                // for a blank entry.
                if (visibleItems.get(position).qtyInStock != null && visibleItems.get(position).qtyInStock != -1) {
                    scanHolder.quantityInput.setText(String.valueOf(visibleItems.get(position).qtyInStock));
                } else {
                    scanHolder.quantityInput.setText("");
                }
                // The count field shows qtyOrdered or jobOrderQty, the same split isEntryValid and
                // saveEntry use.
                if (!StockListItem.isReplenishmentType(stockListType)) {
                    String count = visibleItems.get(position).qtyOrdered != null ? String.valueOf(visibleItems.get(position).qtyOrdered) : "";
                    scanHolder.countInput.setText(count);
                } else {
                    String count = visibleItems.get(position).jobOrderQty != null ? String.valueOf(visibleItems.get(position).jobOrderQty) : "";
                    scanHolder.countInput.setText(count);
                }

                // Derive the ordered quantity from the entered stock level
                bindings.ObservableSubscriber.textChanges(scanHolder.quantityInput).skip(1).subscribe(new rx.functions.Action1<CharSequence>() {
                    @Override
                    public void call(final CharSequence charSequence) {
                        ScanListItem item = visibleItems.get(position);

                        if (!charSequence.toString().equals("")) {
                            // Text that is not a valid int, such as one too large, changes nothing.
                            if (!isInt(charSequence.toString())) {
                                return;
                            }
                            Integer parsedValue = Integer.parseInt(charSequence.toString());
                            // Acts only when both limits are set. Example with minQty 5: typing 3
                            // or 5 writes calcPacksNeeded of that value into the count field and
                            // qtyOrdered; typing 8 clears the field and sets 0. The second branch
                            // therefore covers every value above minQty. Writing countInput also
                            // reaches its text handler below, which acts on four-character text.
                            if (visibleItems.get(position).minQty != null && visibleItems.get(position).maxQty != null) {
                                if (parsedValue <= visibleItems.get(position).minQty) {
                                    Integer needed = item.calcPacksNeeded(parsedValue);
                                    scanHolder.countInput.setText(String.valueOf(needed));
                                    item.qtyOrdered = needed;
                                } else if (parsedValue >= item.minQty) {
                                    scanHolder.countInput.setText("");
                                    item.qtyOrdered = 0;
                                }
                            }
                        } else {
                            // Clearing the stock level clears the ordered quantity too.
                            scanHolder.countInput.setText("");
                            item.qtyOrdered = 0;
                        }
                    }
                });

                // On focus gain it emits focusSubject; on every change it emits the validation
                // result. On focus loss with a changed value it stores the stock level (-1 when
                // blank) and submits. Example: qtyInStock 4, typed 6, focus leaves → qtyInStock 6,
                // submitted.
                viewevents.FocusObservables.focusChanges(scanHolder.quantityInput).skip(1).subscribe(new rx.functions.Action1<Boolean>() {
                    @Override
                    public void call(final Boolean aBoolean) {
                        ScanListItem item = visibleItems.get(position);
                        String input = scanHolder.quantityInput.getText().toString();

                        if (aBoolean) {
                            focusSubject.onNext(aBoolean);
                        }
                        validationSubject.onNext(isSecondaryChanged(item, input));
                        if (!aBoolean && isSecondaryChanged(item, input)) {
                            item.qtyInStock = Integer.valueOf(emptyToNegativeOne(input));
                            entryAcceptedSubject.onNext(true);
                            submitItem(item);
                        }
                    }
                });

                bindings.ObservableSubscriber.textChanges(scanHolder.countInput).skip(1).subscribe(charSequence -> onScanTextChanged(position, scanHolder, charSequence));

                // Same pattern for the count input, with the list-type check of isEntryValid, and
                // save-and-advance on focus loss.
                viewevents.FocusObservables.focusChanges(scanHolder.countInput).skip(1).subscribe(new rx.functions.Action1<Boolean>() {
                    @Override
                    public void call(final Boolean aBoolean) {
                        ScanListItem item = visibleItems.get(position);
                        String quantity = scanHolder.countInput.getText().toString();

                        if (aBoolean) {
                            focusSubject.onNext(aBoolean);
                        }

                        validationSubject.onNext(isEntryValid(item, quantity));
                        if (!aBoolean && isEntryValid(item, quantity)) {
                            entryAcceptedSubject.onNext(true);
                            saveEntry(quantity, position);
                            advanceToItem(position);
                        }
                    }
                });

                // Drops any earlier selection subscription so only one is active per holder.
                if (scanHolder.selectionSubscription != null) {
                    scanHolder.selectionSubscription.unsubscribe();
                }
                // When the item's subject emits, the row records the value and collapses to zero
                // height on false or wraps its content on true; this is how a category toggle
                // hides its items.
                scanHolder.selectionSubscription = visibleItems.get(position).getSubject().subscribe(new rx.functions.Action1() {
                    @Override
                    public void call(Object selected) {
                        visibleItems.get(position).selected = (Boolean) selected;
                        RecyclerView.LayoutParams lp = (RecyclerView.LayoutParams) holder.itemView.getLayoutParams();
                        lp.height = !((Boolean) selected) ? 0 : RecyclerView.LayoutParams.WRAP_CONTENT;
                        holder.itemView.setLayoutParams(lp);
                    }
                });

                // The editor listeners receive the item bound for this position.
                attachSecondEditorListener(scanHolder, visibleItems.get(position));
                attachFirstEditorListener(scanHolder, visibleItems.get(position));
                break;
            // The job-action row wires its buttons in its constructor, so nothing is bound here.
            case 3:
                break;
            case 4:
                // Binding the search row focuses the field without showing the keyboard.
                requestEntryFocus(false);
                break;
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder holder = null;
        View view;
        // View types match getItemViewType; type 4 falls to the default branch.
        switch (viewType) {
            case 1:
                view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_scan_toggle, parent, false);
                holder = new ToggleItemHolder(view, typeface);
                break;
            case 2:
                view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_scan_details, parent, false);
                holder = new ScanItemHolder(view, stockListType);
                break;
            case 3:
                view = LayoutInflater.from(parent.getContext()).inflate(R.layout.job_information_button, parent, false);
                holder = new JobButtonHolder(view, stockListType);
                break;
            default:
                // The search header is created once and reused
                if (headerHolder == null) {
                    view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_search_toggle, parent, false);
                    headerHolder = new SearchHeaderHolder(view, typeface);
                }
                holder = headerHolder;
        }

        return holder;
    }

    /**
     * For replenishment lists the holder hides the stock-level input and the min, max and pack
     * labels, and relabels the status text, leaving the count input for jobOrderQty.
     */
    public class ScanItemHolder extends RecyclerView.ViewHolder {
        public LinearLayout container;
        public TextView primaryText;
        public TextView secondaryText;
        public TextView detailText1;
        public TextView detailText2;
        public TextView detailText3;
        public TextView detailText4;
        public EditText countInput;
        public EditText quantityInput;
        public TextView statusText;
        public TextView countLabel;
        public TextView expectedText;
        public TextView lastText;
        public TextView noteText;
        /**
         * Kept so a rebind or detach can unsubscribe it.
         */
        public Subscription selectionSubscription;

        public ScanItemHolder(View view, String stockListType) {
            super(view);
            container = (LinearLayout) view.findViewById(R.id.listItemContainer);
            primaryText = (TextView) view.findViewById(R.id.scanItemLabelText);
            secondaryText = (TextView) view.findViewById(R.id.scanSubLabelText);
            detailText1 = (TextView) view.findViewById(R.id.scanDetailText);
            detailText2 = (TextView) view.findViewById(R.id.scanDetailText2);
            detailText3 = (TextView) view.findViewById(R.id.scanDetailText3);
            detailText4 = (TextView) view.findViewById(R.id.scanDetailText4);
            noteText = (TextView) view.findViewById(R.id.scanNoteText);
            LinearLayout layout1 = (LinearLayout) view.findViewById(R.id.purchaseSummary);
            statusText = (TextView) view.findViewById(R.id.orderedTitleText);
            countInput = (EditText) view.findViewById(R.id.scanCountText);
            LinearLayout layout2 = (LinearLayout) view.findViewById(R.id.quantitySummary);
            countLabel = (TextView) view.findViewById(R.id.quantityTitle);
            quantityInput = (EditText) view.findViewById(R.id.scanQuantityText);
            expectedText = (TextView) view.findViewById(R.id.orderedSubTitle);
            lastText = (TextView) view.findViewById(R.id.scanLastText);

            if (StockListItem.isReplenishmentType(stockListType)) {
                countLabel.setVisibility(View.GONE);
                quantityInput.setVisibility(View.GONE);
                expectedText.setVisibility(View.GONE);
                noteText.setVisibility(View.GONE);
                lastText.setVisibility(View.GONE);
                statusText.setText(view.getResources().getString(R.string.needed));
            }

            applyTypeface();
        }

        /**
         * Uses the adapter's typeface field loaded in the constructor.
         */
        private void applyTypeface() {
            primaryText.setTypeface(typeface);
            secondaryText.setTypeface(typeface);
            detailText1.setTypeface(typeface);
            detailText2.setTypeface(typeface);
            detailText3.setTypeface(typeface);
            detailText4.setTypeface(typeface);
            countInput.setTypeface(typeface);
            statusText.setTypeface(typeface);
            countLabel.setTypeface(typeface);
            quantityInput.setTypeface(typeface);
            countInput.setTypeface(typeface);
            expectedText.setTypeface(typeface);
            lastText.setTypeface(typeface);
        }
    }

    /**
     * checked mirrors the icon; a click flips it, publishes the new value through the item and
     * stores it in selected.
     */
    public class ToggleItemHolder extends RecyclerView.ViewHolder {
        public RelativeLayout rowLayout;
        public TextView titleText;
        public ImageView checkIcon;
        private boolean checked;

        public ToggleItemHolder(View v, Typeface typeface) {
            super(v);
            titleText = (TextView) v.findViewById(R.id.menuItemText);
            titleText.setTypeface(typeface);
            rowLayout = (RelativeLayout) v.findViewById(R.id.layoutWithItems);
            rowLayout.setVisibility(View.VISIBLE);
            checkIcon = (ImageView) v.findViewById(R.id.checkIconImage);

            rowLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Reads the position at click time and indexes visibleItems, so it follows the
                    // current filter.
                    int position = getAdapterPosition();
                    visibleItems.get(position).publishChecked(!checked);
                    visibleItems.get(position).selected = !checked;
                    checked = !checked;
                    updateIcon(checked);
                }
            });
        }

        /**
         * Also syncs checked, so the next click flips from the bound state rather than an earlier
         * one.
         */
        public void updateIcon(boolean checked) {
            this.checked = checked;
            Drawable icon = checked ? AppUtils.getDrawableCompat(activity, R.drawable.circle_checked) : AppUtils.getDrawableCompat(activity, R.drawable.circle_unchecked);
            checkIcon.setImageDrawable(icon);
        }
    }

    /**
     * The add-all button emits on buttonClickSubject, the row hides while a search is active, and
     * on replenishment lists a second button opens ScanAndStockFragmentActivity.
     */
    public class JobButtonHolder extends RecyclerView.ViewHolder {
        public Button button;
        public Button actionButton;
        public View rootView;
        public String stockListType;

        public JobButtonHolder(View view, String stockListType) {
            super(view);
            rootView = view;
            this.stockListType = stockListType;
            button = (Button) view.findViewById(R.id.addAllToStockButton);

            button.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    buttonClickSubject.onNext(true);
                }
            });

            // true from searchActiveSubject shows the row and false collapses it; the subscription
            // is not stored.
            searchActiveSubject.subscribe(new rx.functions.Action1() {
                @Override
                public void call(Object active) {
                    setVisible((Boolean) active);
                }
            });

            // The begin-receiving button is only looked up and wired on replenishment lists.
            if (StockListItem.isReplenishmentType(stockListType)) {
                findActionButton(view);
            }
        }

        private void findActionButton(View view) {
            actionButton = (Button) view.findViewById(R.id.beginReceivingButton);
            actionButton.setOnClickListener(clickListener);
        }

        private View.OnClickListener clickListener = new View.OnClickListener() {
            public void onClick(View view) {
                // A nonzero job id sends the pending job along; null or 0 starts without it.
                if (stockListJobId != null && stockListJobId != 0) {
                    startJobActivity();
                } else {
                    launchActivity();
                }
            }
        };

        public void startJobActivity() {
            Intent beginReceivingShipmentIntent = createIntent();
            Bundle bundle = new Bundle();
            // The pending job is wrapped in its own bundle under a fixed key inside the intent.
            bundle.putParcelable("stockListPendingJobKey", pendingJob);
            beginReceivingShipmentIntent.putExtra("commonBundleForAllScanAndStockItems", bundle);

            activity.startActivity(beginReceivingShipmentIntent);
        }

        public void launchActivity() {
            Intent beginReceivingShipmentIntent = createIntent();
            activity.startActivity(beginReceivingShipmentIntent);
        }

        @NonNull
        public Intent createIntent() {
            Intent beginReceivingShipmentIntent = new Intent(activity, ScanAndStockFragmentActivity.class);
            // FLAG_ACTIVITY_NO_HISTORY keeps the started activity out of the back stack once the
            // user leaves it.
            beginReceivingShipmentIntent.setFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
            beginReceivingShipmentIntent.putExtra("currentFragment", "scanTruckJobInformation");
            beginReceivingShipmentIntent.putExtra("stockListIdKey", stockListId);
            beginReceivingShipmentIntent.putExtra("stockListNameKey", stockListName);
            beginReceivingShipmentIntent.putExtra("stockListTypeKey", stockListType);
            beginReceivingShipmentIntent.putExtra("fromNeedItems", true);
            beginReceivingShipmentIntent.putExtra("stockListJobIdKey", stockListJobId);
            return beginReceivingShipmentIntent;
        }

        /**
         * Besides GONE, the size is zeroed so the RecyclerView row takes no space; showing
         * restores wrap-height and full width.
         */
        public void setVisible(boolean visible) {
            RecyclerView.LayoutParams layoutParams = (RecyclerView.LayoutParams) rootView.getLayoutParams();
            if (visible) {
                layoutParams.height = RecyclerView.LayoutParams.WRAP_CONTENT;
                layoutParams.width = RecyclerView.LayoutParams.MATCH_PARENT;
                rootView.setVisibility(View.VISIBLE);
            } else {
                rootView.setVisibility(View.GONE);
                layoutParams.height = 0;
                layoutParams.width = 0;
            }
            rootView.setLayoutParams(layoutParams);
        }
    }

    /**
     * Search text drives the filter, the swap between the clear and search icons, and
     * searchActiveSubject.
     */
    public class SearchHeaderHolder extends RecyclerView.ViewHolder {
        public TextView searchField;
        public ImageView clearIcon;
        public ImageView searchIcon;

        public SearchHeaderHolder(View view, final Typeface typeface) {
            super(view);
            view.setVisibility(View.VISIBLE);
            searchField = (TextView) view.findViewById(R.id.searchInput);
            searchField.setHint(activity.getResources().getString(R.string.search));
            searchField.setTypeface(typeface);
            searchField.clearFocus();
            clearIcon = (ImageView) view.findViewById(R.id.clearIconImage);

            clearIcon.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    searchField.setText("");
                    // setText("") also reaches the text listener below, which filters on "" again.
                    getFilter().filter("");
                    InputMethodManager keyboard = (InputMethodManager)activity.getSystemService(Context.INPUT_METHOD_SERVICE);
                    keyboard.hideSoftInputFromWindow(v.getWindowToken(), 0);
                }
            });

            searchIcon = (ImageView) view.findViewById(R.id.searchIconImage);
            clearIcon.setVisibility(View.GONE);
            searchIcon.setVisibility(View.VISIBLE);

            // No skip here, so the first emitted value is handled too; blank text then resets the
            // filter and emits true.
            bindings.ObservableSubscriber.textChanges(searchField).subscribe(new rx.functions.Action1<CharSequence>() {
                @Override
                public void call(CharSequence charSequence) {
                    // Whitespace-only text counts as blank, but a non-blank query is passed to the
                    // filter untrimmed.
                    if (charSequence.toString().trim().length() > 0) {
                        getFilter().filter(charSequence.toString());
                        clearIcon.setVisibility(View.VISIBLE);
                        searchIcon.setVisibility(View.GONE);
                        searchActiveSubject.onNext(false);
                    } else {
                        clearIcon.setVisibility(View.GONE);
                        searchIcon.setVisibility(View.VISIBLE);
                        searchActiveSubject.onNext(true);
                        getFilter().filter("");
                    }
                }
            });
        }
    }
}
