/*
 * Renders a shopping-list summary in a RecyclerView from one flat list of entries, where each
 * entry becomes a header, scanned item, group or filter row, and one footer row follows the last
 * entry. Scanned items hold their own checked state and quantities, and the adapter ties rows
 * together through Rx subjects. A check change makes every bound group recount, a priced quantity
 * edit makes groups re-sum their prices, and a group whose value moves makes the footer recompute
 * the grand total. The filter checkbox switches selection mode, which is pushed to every bound
 * item row. Footer button clicks, the select-all state and the map of groups by item code are
 * published on public subjects for the hosting screen.
 */
package app.adapters;

import app.services.ScanInventoryRepository;
import app.util.AppUtils;
import app.util.AvailabilityHelper;
import app.util.FontLoader;
import resources.ColorRes;
import resources.IdRes;
import resources.StringRes;
import app.resources.ViewIds;

import android.app.Activity;
import android.content.Context;
import android.graphics.Typeface;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatCheckBox;
import androidx.appcompat.widget.LinearLayoutCompat;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.selveno.domain.models.productDetail.inventorySuccess.DataInventory;
import com.selveno.domain.models.productDetail.pricingSuccess.DataPricing;
import com.selveno.domain.models.stock.ShoppingItemState;
import com.selveno.domain.models.stock.ShoppingListEntry;
import com.selveno.domain.models.stock.inventoryListItem.ScanListItem;

import rx.functions.Action1;

import viewevents.FocusObservables;

import bindings.CheckBoxObservables;
import bindings.ObservableSubscriber;

import helpers.ItemTotals;

import rx.subjects.BehaviorSubject;
import subjects.BehaviorSubject2;

import app.domain.ShoppingListEntrySource;

import koin.locator.ServiceLocator;

import rx.Subscription;
import rx.subscriptions.CompositeSubscription;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.IdentityHashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Positions 0 to items.size()-1 map straight to entries, and position items.size() is the footer,
 * so every lookup by position must first rule out the footer.
 */
public class SummaryListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * Last grand total written by the footer listener. Each group recount compares it with a fresh
     * total to decide whether the footer must recompute.
     */
    private float totalAmount = 1f;
    private Activity activity;
    /**
     * These public fields each keep only the subscription made by the most recent bind of that
     * kind, because every bind overwrites them.
     */
    public Subscription checkSubscription;
    public Subscription quantitySubscription;
    public Subscription totalSubscription;
    public Subscription footerSubscription;
    public Subscription summarySubscription;
    /**
     * Kept by reference, not copied, so changes to the caller's list and the entries' state show
     * up here. Positions captured by listeners index into this same list.
     */
    private List<ShoppingListEntry> items;
    /**
     * One or two entries are added on every item bind and none are removed here, so releasing them
     * is up to the owner of the adapter.
     */
    public List<Subscription> inventorySubscriptions = new ArrayList<>();
    public List<Subscription> pricingSubscriptions = new ArrayList<>();
    private Subscription inventorySubscription;
    private Subscription pricingSubscription;
    private String title;
    private boolean showCheckbox;
    private Typeface typeface;
    /**
     * Carries the selection mode to every bound item row. Only selectionListener emits on it.
     */
    private BehaviorSubject2<Boolean> selectionSubject;
    /**
     * Last value of the footer select-all checkbox, read back when a new footer holder is built.
     */
    private boolean selectAll;
    /**
     * True while the filter checkbox is checked. The quantity listener reads it to check or
     * uncheck rows against their limits.
     */
    private boolean selectionMode;
    /**
     * Most recent inventory delivered to any item row. It is shared by all rows, unlike
     * rowInventories.
     */
    private Object inventory;
    /**
     * Last inventory value delivered for each adapter position, including null. The focus-loss
     * listener reads it to decide whether to submit.
     */
    private final Map<Integer, Object> rowInventories = new HashMap<>();
    /**
     * Identity map, so two items that compare equal still keep separate subscriptions, and a
     * rebind of the same object finds its old one.
     */
    private final Map<ScanListItem, Subscription> summarySubscriptions = new IdentityHashMap<>();
    /**
     * Same identity keying for groups. Each value is a composite, so one unsubscribe releases all
     * three group listeners.
     */
    private final Map<ShoppingItemState, Subscription> groupSubscriptions = new IdentityHashMap<>();
    /**
     * Emits the footer select button's view on each click.
     */
    public BehaviorSubject2<View> clickSubject;
    /**
     * Emits each change of the footer select-all checkbox.
     */
    public BehaviorSubject2<Boolean> checkedSubject;
    /**
     * Receives the same groups map object each time a group row binds, not a snapshot.
     */
    public BehaviorSubject2<LinkedHashMap<String, ShoppingItemState>> groupsSubject;
    /**
     * rx BehaviorSubject replays its latest value to new subscribers, so a group row bound after a
     * check change runs its recount as soon as it subscribes.
     */
    private BehaviorSubject<Boolean> itemCheckedSubject;
    /**
     * Signals the footer to recompute the grand total. Group rows and the group recount emit on
     * it.
     */
    private BehaviorSubject<Boolean> quantityChangedSubject;
    /**
     * Signals group rows to re-sum the prices of their checked items after a priced quantity edit.
     */
    private BehaviorSubject<Boolean> valueChangedSubject;
    /**
     * Groups keyed by item code in first-bind order. A later put under an existing code replaces
     * the value but keeps its place.
     */
    private LinkedHashMap<String, ShoppingItemState> groups;

    /**
     * itemKey becomes the title, which is the argument of the default footer note. All subjects
     * are created here, so they exist before any bind subscribes to them.
     */
    public SummaryListAdapter(Activity activity, List<ShoppingListEntry>items, boolean showCheckbox, boolean scanListIsFinalized, String itemKey, String code) {
        this.activity = activity;
        this.items = items;
        this.title = itemKey;
        this.showCheckbox = showCheckbox;
        // Loaded once and shared by every holder's applyTypeface.
        typeface = FontLoader.load(activity);
        clickSubject = BehaviorSubject2.create();
        checkedSubject = BehaviorSubject2.create();
        groupsSubject = BehaviorSubject2.create();
        selectionSubject = BehaviorSubject2.create();
        itemCheckedSubject = BehaviorSubject.create();
        quantityChangedSubject = BehaviorSubject.create();
        valueChangedSubject = BehaviorSubject.create();
        groups = new LinkedHashMap<>() ;
    }

    @Override
    public int getItemCount() {
        // The extra row is the footer, so even an empty list shows one row.
        return items.size() + 1;
    }

    // 0 footer, 1 header, 2 scanned item, 3 group, 4 filter
    @Override
    public int getItemViewType(int position) {
        // Checked first so that items.get is never called with items.size().
        if (position == (items.size())) {
            return 0;
        } else if (items.get(position).getSource() == ShoppingListEntrySource.SCANLISTITEM) {
            // For scanned entries the label's header flag picks between header and item rows.
            if (items.get(position).getEntry().getLabel().header) {
                return 1;
            } else {
                return 2;
            }
        } else if (items.get(position).getSource() == ShoppingListEntrySource.FILTERITEM) {
            return 4;
        } else {
            // Any source other than a scanned item or a filter is drawn as a group.
            return 3;
        }
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, int position) {
        // Rows are never recycled, so each bind inflates a fresh holder and the subscriptions made
        // below stay attached to that holder's views rather than to a reused one showing another
        // item.
        holder.setIsRecyclable(false);
        // The footer position equals items.size() and has no entry, so it is skipped to keep the
        // items lookup in range.
        if(position!=items.size())
        {
            // Copies the current ordered quantity into reservedQty before any listener can change
            // it during this bind.
            syncQuantity(position);
        }
        // Label of the scanned item, set only in the item case.
        ScanListItem checkItem;
        switch (getItemViewType(position)) {
            case 0: {
                // The footer reads the state of the entry just before it, the last entry in the
                // list. With an empty list there is no such entry, so the note keeps its default
                // text and is not written back.
                ShoppingItemState s = position > 0 ? items.get(position-1).getItem() : null;
                String description;
                if(s!=null && s.getUnit()!=null && !s.getUnit().isEmpty())
                {
                    description = s.getUnit();
                    ((FooterViewHolder)holder).noteEdit.setText(description);
                }
                else
                {
                    // When the last entry has no unit text, the note is filled from a format
                    // string with the adapter title as its argument.
                    description = activity.getString(StringRes.defaultNote, title);
                    ((FooterViewHolder)holder).noteEdit.setText(description);
                }
                // Every edit of the footer note is written back into the state and re-put into the
                // groups map under its item code.
                if(s!=null)
                {
                    ObservableSubscriber.textChanges(((FooterViewHolder)holder).noteEdit).subscribe(createDescriptionListener(s));
                }
                // Each footer bind adds another subscription, and every one forwards the checkbox
                // value through selectAllListener to checkedSubject.
                CheckBoxObservables.checkedChanges(((FooterViewHolder)holder).checkBox).subscribe(selectAllListener);
                // The footer total is recomputed whenever any group reports a changed amount
                // through quantityChangedSubject.
                if (footerSubscription != null) { footerSubscription.unsubscribe(); }
                footerSubscription = quantityChangedSubject.subscribe(createFooterValueListener((FooterViewHolder) holder));
            }
            break;
            case 1:
                HeaderViewHolder headerViewHolder = ((HeaderViewHolder) holder);
                // A header row shows only the label's itemKey.
                headerViewHolder.headerView.setText(items.get(position).getEntry().getLabel().itemKey);
                break;
            case 2:
                checkItem = items.get(position).getEntry().getLabel();
                ItemViewHolder itemViewHolder = ((ItemViewHolder)holder);
                // Sets the checkbox from the stored state before the check listener is attached
                // further down.
                if(checkItem.isChecked())
                {
                    ((ItemViewHolder)holder).checkBox.setChecked(true);
                } else {
                    ((ItemViewHolder)holder).checkBox.setChecked(false);
                }
                ((ItemViewHolder)holder).rowView.setOnClickListener(createRowClickListener(itemViewHolder));
                ((ItemViewHolder)holder).nameView.setText(checkItem.getDisplayNumber());
                ((ItemViewHolder)holder).codeView.setText(checkItem.getDisplayName());
                ((ItemViewHolder)holder).quantityEdit.setText(items.get(position).getEntry().getLabel().qtyOrdered == null ? "" : String.valueOf(checkItem.qtyOrdered));
                ((ItemViewHolder)holder).quantityEdit.setSelectAllOnFocus(true);
                ((ItemViewHolder)holder).quantityEdit.setOnClickListener(createSelectTextOnClick(itemViewHolder));
                ((ItemViewHolder)holder).quantityEdit.setOnEditorActionListener(createEditorActionListener(itemViewHolder));
                // The item's subject drives the row height, so a collapsed item occupies no space
                // in the list.
                checkItem.getSubject().subscribe(createVisibilityListener(holder, position));
                Integer min = checkItem.minQty;
                // A missing minimum or maximum becomes an empty argument, so the label shows with
                // no number rather than "null".
                String mi= min != null ? String.valueOf(min) : "";
                String minText = activity.getString(StringRes.minQtyLabel, mi);
                ((ItemViewHolder)holder).minView.setText(minText);
                Integer max = checkItem.maxQty;
                String ma = max != null ? String.valueOf(max) : "";
                String maxText = activity.getString(StringRes.maxQtyLabel, ma);
                ((ItemViewHolder)holder).maxView.setText(maxText);
                // Only items with a purchase unit show the note with the purchase unit quantity.
                // Others hide it so no space is left.
                if (checkItem.hasPurchaseUnit()) {
                    String text = activity.getString(StringRes.purchaseUnitLabel, checkItem.purchaseUnitQty);
                    ((ItemViewHolder)holder).noteView.setText(text);
                    ((ItemViewHolder)holder).noteView.setVisibility(View.VISIBLE);
                } else  {
                    ((ItemViewHolder)holder).noteView.setVisibility(View.GONE);
                }
                // Every text event, including the initial text set during bind, updates the
                // quantity and checks it against the limits.
                ObservableSubscriber.textChanges(((ItemViewHolder)holder).quantityEdit).subscribe(createQuantityTextListener(itemViewHolder, position));
                // A focus loss pushes the quantity to the inventory repository, and only after
                // inventory data has arrived.
                FocusObservables.focusChanges(itemViewHolder.quantityEdit).subscribe(createInventoryListener(position));
                // The check listener stores the checked state on the item, dims or restores the
                // row and makes the groups recount.
                CheckBoxObservables.checkedChanges(itemViewHolder.checkBox).subscribe(createCheckListener((ItemViewHolder)holder, position));
                // summarySubscription is overwritten on every item bind, so the field only holds
                // the last one. The previous subscription for the same item is released before
                // its row subscribes again.
                Subscription previousSummary = summarySubscriptions.get(checkItem);
                if (previousSummary != null) { previousSummary.unsubscribe(); }
                summarySubscription = selectionSubject.subscribe(createCheckStateListener((ItemViewHolder)holder, position));
                summarySubscriptions.put(checkItem, summarySubscription);
                // Shows the availability text once inventory arrives for this entry.
                inventorySubscription = items.get(position).getEntry().inventorySubject.subscribe(createInventoryLoadListener((ItemViewHolder)holder));
                // Fills the unit price and line total once pricing arrives, or shows an error.
                pricingSubscription = items.get(position).getEntry().pricingSubject.subscribe(createPricingListener((ItemViewHolder)holder, checkItem));
                // The per-row inventory and pricing subscriptions are collected in public lists so
                // that code outside the adapter can release all of them.
                inventorySubscriptions.add(inventorySubscription);
                // A second subscription to the same subject records the inventory by position for
                // the focus-loss submit.
                inventorySubscriptions.add(items.get(position).getEntry().inventorySubject.subscribe(createRowInventoryListener(position)));
                pricingSubscriptions.add(pricingSubscription);
                int nextIndex = position + 1;
                // Clamps to the last position, which is the footer, so the last item looks at the
                // footer type and never indexes past the list.
                if(nextIndex>=getItemCount()) {nextIndex = getItemCount()-1;}
                // When a group row follows, the divider under this item is hidden so the group row
                // marks the boundary instead.
                if (getItemViewType(nextIndex) == 3) {
                    ((ItemViewHolder) holder).moreView.setVisibility(View.INVISIBLE);
                }
                break;
            // A group row's separator shows only when the row directly above is a scanned item,
            // marking the start of the group.
            case 3:
                // position-1 assumes a group row never comes first. At position 0 this would read
                // index -1.
                if(items.get(position-1).getSource() == ShoppingListEntrySource.SCANLISTITEM)
                {
                    ((GroupViewHolder)holder).separatorView.setVisibility(View.VISIBLE);
                }
                // The group's state holds its item code, current quantity and original quantity.
                ShoppingItemState s = items.get(position).getItem();
                String code = s.getItemCode();
                // Example: a quantity of 3 picks the plural title with the code and 3 as
                // arguments.
                int qty = s.getQuantity();
                String text;
                // A quantity of 2 or more uses the plural title. 1, 0 and negative values use the
                // singular title.
                if(qty>1) { text = activity.getResources().getString(StringRes.groupTitleMany, code, qty); }
                else { text = activity.getResources().getString(StringRes.groupTitleOne, code, qty); }
                GroupViewHolder groupViewHolder = ((GroupViewHolder)holder);
                groupViewHolder.titleView.setText(text);
                // A group that already has a note shows it. Otherwise the field is cleared so no
                // leftover text shows.
                if(items.get(position).getItem().getLabel()!=null && !items.get(position).getItem().getLabel().isEmpty())
                {
                    groupViewHolder.noteEdit.setText(items.get(position).getItem().getLabel());
                }
                else
                {
                    // Clears the note from a zero-length char array instead of from a String.
                    char[] empty = "".toCharArray();
                    groupViewHolder.noteEdit.setText(empty, 0, empty.length);
                }
                // The badge is hidden only when nothing in the group has been picked, that is,
                // when the quantity is still the original.
                if(s.getQuantity()==s.getOriginalQuantity()) {groupViewHolder.badgeView.setVisibility(View.GONE);};
                // The previous subscriptions for the same group are released before its row
                // subscribes again.
                Subscription previousGroup = groupSubscriptions.get(s);
                if (previousGroup != null) { previousGroup.unsubscribe(); }
                // Redraws the group value whenever the state publishes a new value.
                checkSubscription = s.valueSubject.subscribe(createGroupValueListener((GroupViewHolder)holder, s));
                // Recounts the group on every check change anywhere in the list.
                quantitySubscription = itemCheckedSubject.subscribe(createGroupCountListener((GroupViewHolder)holder, position));
                // Re-sums the checked prices on every priced quantity edit.
                totalSubscription = valueChangedSubject.subscribe(createGroupTotalListener((GroupViewHolder)holder, position));
                // Storing all three together lets the next bind of the same state release them in
                // one call.
                groupSubscriptions.put(s, new CompositeSubscription(checkSubscription, quantitySubscription, totalSubscription));
                // Every note edit is written into the group's label, so the note survives a
                // rebind.
                ObservableSubscriber.textChanges(((GroupViewHolder)holder).noteEdit).subscribe(createNoteListener(position));
                // Registers the group under its item code and republishes the whole map. A second
                // group with the same code replaces the first.
                groups.put(code, s);
                groupsSubject.onNext(groups);
                break;
            case 4:
                // Every distinct checkbox event reaches the selection mode listener. There is no
                // case 4 break, so it falls through to default.
                CheckBoxObservables.checkedChanges(((FilterViewHolder) holder).checkBox).distinctUntilChanged().subscribe(selectionListener);
            default :
                break;
        }
    }

    @NonNull
    private Action1<CharSequence> createQuantityTextListener(ItemViewHolder viewHolder, int position) {
        // Position is captured at bind time and used to look up the item on every text event.
        return new Action1<CharSequence>() {
            @Override
            public void call(CharSequence text) {
                // An empty field, or text that is not a valid int (such as one too large), leaves
                // qtyOrdered unchanged.
                if(!text.toString().equals(""))
                {
                    Integer qty;
                    // Parsing goes through Integer.parseInt, so text that is not a valid int
                    // returns here without touching the item.
                    try {
                        qty = Integer.parseInt(text.toString());
                    } catch (NumberFormatException e) {
                        return;
                    }
                    ScanListItem item = items.get(position).getEntry().getLabel();
                    // Written straight into the shared label, so the group and footer totals read
                    // the new quantity the next time they are computed.
                    item.qtyOrdered = qty;
                    // The line total is refreshed only once pricing has made the details visible,
                    // because getPricing() may not be populated before that. Example: a price of
                    // 2.50 and a quantity of 4 shows 10.00.
                    if(viewHolder.detailsLayout.isShown())
                    {
                        DataPricing p = items.get(position).getEntry().getPricing();
                        float total = p.price*item.qtyOrdered;
                        String value = AppUtils.formatCurrency(total);
                        viewHolder.totalLabelView.setText(value);
                        // Tells every bound group row to re-sum its checked prices with the new
                        // quantity.
                        valueChangedSubject.onNext(true);
                    }
                    // In selection mode, a quantity outside the item's limits unchecks the row and
                    // dims it to 30% alpha. A quantity within the limits checks it at full
                    // opacity.
                    if(selectionMode)
                    {
                        // The same limit rule is applied in updateSelection and in the
                        // selection-mode branch of the check state listener.
                        if(item.isQtyWithinLimit())
                        {
                            item.setChecked(true);
                            viewHolder.checkBox.setChecked(true);
                            viewHolder.rowView.setAlpha(1f);
                        }
                        else
                        {
                            item.setChecked(false);
                            viewHolder.checkBox.setChecked(false);
                            viewHolder.rowView.setAlpha(0.3f);
                        }
                    }
                }
            }
        };
    }

    @NonNull
    private Action1<Boolean> createInventoryListener(int position) {
        // Runs on every focus change of the quantity field.
        return new Action1<Boolean>() {
            @Override
            public void call(Boolean hasFocus) {
                // Nothing is submitted while the field gains focus, or when no inventory has been
                // loaded yet.
                Object rowInventory = rowInventories.get(position);
                if (hasFocus || rowInventory==null) {
                } else {
                    // The repository is looked up through the service locator on each submit, not
                    // held by the adapter.
                    ScanInventoryRepository inventoryRepository = ServiceLocator.get(ScanInventoryRepository.class);
                    // The inventory submitted is the one last delivered for this position.
                    inventoryRepository.submitBranchInventoryItem(items.get(position).getEntry().getLabel(), (DataInventory) rowInventory, false);
                }
            }
        };
    }

    @NonNull
    private Action1<Object> createInventoryLoadListener(ItemViewHolder viewHolder) {
        return new Action1<Object>() {
            @Override
            public void call(Object d) {
                // Stores the inventory for the whole adapter, including null.
                inventory = d;
                // Null data, meaning not loaded yet, leaves the availability view untouched.
                if(inventory!=null)
                {
                    // Fills the item's extended view from the inventory data and then makes it
                    // visible.
                    AvailabilityHelper.setInventoryText(activity, (DataInventory) inventory, viewHolder.extendedView);
                    viewHolder.extendedView.setVisibility(View.VISIBLE);
                }
            }
        };
    }

    @NonNull
    private Action1<Object> createRowInventoryListener(int position) {
        return new Action1<Object>() {
            @Override
            public void call(Object d) {
                // A later value for the same position replaces the earlier one, including a null.
                rowInventories.put(position, d);
            }
        };
    }

    @NonNull
    private Action1<Boolean> createCheckListener(ItemViewHolder viewHolder, int position) {
        // The bind-time position selects the item whose checked state this checkbox controls.
        return new Action1<Boolean>() {
            @Override
            public void call(Boolean selected) {
                ScanListItem item = items.get(position).getEntry().getLabel();
                // A checked row is at full opacity and an unchecked row at 30%, the same rule used
                // across the adapter.
                if (selected) {
                    viewHolder.rowView.setAlpha(1f);
                    item.setChecked(true);
                } else {
                    viewHolder.rowView.setAlpha(0.3f);
                    item.setChecked(false);
                }
                // Every check change makes each bound group recount its picked items.
                itemCheckedSubject.onNext(selected);
            }
        };
    }

    @NonNull
    private Action1<CharSequence> createDescriptionListener(ShoppingItemState state) {
        // Runs for each footer note edit on the state that belonged to the last entry at bind
        // time.
        return new Action1<CharSequence>() {
            @Override
            public void call(CharSequence text) {
                String note = text.toString();
                state.setUnit(note);
                // The put keeps the group's place in insertion order. groupsSubject is not
                // signalled here, and holders of the published map see the change through the same
                // map object.
                groups.put(state.getItemCode(), state);
            }
        };
    }

    @NonNull
    private Action1<CharSequence> createNoteListener(int position) {
        // Looks the entry up by position on each edit rather than holding the state.
        return new Action1<CharSequence>() {
            @Override
            public void call(CharSequence text) {
                String note = text.toString();
                items.get(position).getItem().setLabel(note);
            }
        };
    }

    @NonNull
    private Action1<Float> createGroupValueListener(GroupViewHolder holder, ShoppingItemState i) {
        // The emitted amount is not read. The text comes from the state's progress or latest value
        // at the time of the call.
        return new Action1<Float>() {
            @Override
            public void call(Float amount) {
                String text;
                // While the progress value differs from the latest value, the progress is shown
                // and the footer is told to recompute.
                if(i.getLatestValue()!=i.getProgress()) {
                    text = AppUtils.formatCurrency(i.getProgress());
                    quantityChangedSubject.onNext(true);
                } else {
                    text = AppUtils.formatCurrency(i.getLatestValue());
                }
                holder.valueView.setText(text);
                holder.valueView.setVisibility(View.VISIBLE);
            }
        };
    }

    /**
     * The picked count is the number of unchecked rows of this supplier. The remaining quantity is
     * the original minus that count. Example: original 5 with 2 unchecked gives a remaining
     * quantity of 3.
     */
    private int recalculateGroup(ShoppingItemState i) {
        // Besides counting, updateRemainingCount passes the checked rows' value to the state's
        // updateValue.
        int count = updateRemainingCount(i);
        i.setPickedCount(count);
        i.setQuantity(i.getOriginalQuantity() - count);
        // Returns the updated quantity, which the count listener uses for the title.
        return i.getQuantity();
    }
        @NonNull
        private Action1<Boolean> createGroupCountListener(GroupViewHolder holder, int pos) {
            // Runs once per bound group row for each check change, so every group recounts even
            // when the changed row belongs to another supplier.
            return new Action1<Boolean>() {
                @Override
                public void call(Boolean changed) {
                    ShoppingItemState s = items.get(pos).getItem();
                    String code = s.getItemCode();
                    String text;
                    // Recounts the unchecked rows of this supplier and updates the group's picked
                    // count, quantity and value.
                    int num = recalculateGroup(s);
                    // 1 uses the singular title. 0, negative and values above 1 use the plural.
                    if(num<=1 && num!=0) {
                        text = activity.getResources().getString(StringRes.groupTitleOne, code, num);
                    }
                    else {
                        text = activity.getResources().getString(StringRes.groupTitleMany, code, num);
                    }
                    holder.titleView.setText(text);
                    String amount = AppUtils.formatCurrency(s.getProgress());
                    holder.valueView.setText(amount);
                    // The badge is refreshed only when some items are picked. With a picked count
                    // of 0 it keeps its current state.
                    if(s.getPickedCount()!=0)
                    {
                        updateGroupBadge(pos, holder);
                    }
                    // When nothing is picked the badge becomes invisible but still takes up its
                    // space, unlike the GONE set at bind.
                    if(s.getOriginalQuantity()==s.getQuantity())
                    {
                        holder.badgeView.setVisibility(View.INVISIBLE);
                    }
                    // Compares exact float values. totalAmount starts at 1f, so the first recount
                    // triggers a footer update unless the total happens to be exactly 1.
                    if(totalAmount != ItemTotals.total(items))
                    {
                        quantityChangedSubject.onNext(true);
                    }
                }
            };
        }



    @NonNull
    private Action1<Boolean> createGroupTotalListener(GroupViewHolder holder, int pos) {
        // Runs once per bound group row for each priced quantity edit.
        return new Action1<Boolean>() {
            @Override
            public void call(Boolean changed) {
                ShoppingItemState s = items.get(pos).getItem();
                // Re-sums the checked rows of this supplier before the progress is read back for
                // display.
                updateGroupPrice(s);
                String amount = AppUtils.formatCurrency(s.getProgress());
                holder.valueView.setText(amount);
            }
        };
    }

    // Returns the number of unchecked items of the group and stores the checked value
    private int updateRemainingCount(ShoppingItemState state)
    {
        // num counts unchecked rows of this supplier, select sums their value and total sums all
        // its rows. Example: a checked row of 2 at 3.00 and an unchecked row of 1 at 4.00 give num
        // 1, select 4, total 10, so updateValue receives 6.
        int num = 0;
        float select = 0f;
        float total = 0f;
        for(ShoppingListEntry item : items)
        {
            // Only scanned items carry pricing and a supplier. Headers, groups and filters are
            // skipped.
            if(item.getSource()==ShoppingListEntrySource.SCANLISTITEM) {
                DataPricing p = item.getEntry().getPricing();
                ScanListItem i = item.getEntry().getLabel();
                // Both are needed because qtyOrdered is unboxed in the multiplication, and a row
                // without them contributes no value.
                boolean priced = p != null && i.qtyOrdered != null;
                if (!i.isChecked()) {
                    // The supplier is matched to the group's item code ignoring case, so "abc" and
                    // "ABC" fall in the same group.
                    if (i.supplier.equalsIgnoreCase(state.getItemCode())) {
                        num++;
                        if (priced) { select = select + (i.qtyOrdered * p.price); }
                    }
                }
                if (priced && i.supplier.equalsIgnoreCase(state.getItemCode())) {
                    total = total + (i.qtyOrdered * p.price);
                }
            }
        }
        state.updateValue(total-select);
        return num;
    }

    /**
     * Stores the summed price times quantity of the checked rows whose supplier matches this
     * group, ignoring case. Rows with no pricing or no ordered quantity add nothing.
     */
    private void updateGroupPrice(ShoppingItemState state)
    {
        // Gives the same figure that updateRemainingCount passes as total minus select, so both
        // listeners leave the state with the same value for the same list.
        float total = 0f;
        for(ShoppingListEntry item : items)
        {
            if(item.getSource()==ShoppingListEntrySource.SCANLISTITEM) {
                DataPricing p = item.getEntry().getPricing();
                ScanListItem i = item.getEntry().getLabel();
                if (i.isChecked()) {
                    if (p != null && i.qtyOrdered != null && i.supplier.equalsIgnoreCase(state.getItemCode())) {
                        total = total + (i.qtyOrdered * p.price);
                    }
                }
            }
        }
        state.updateValue(total);
    }

    @NonNull
    private Action1 createVisibilityListener(RecyclerView.ViewHolder holder, int position) {
        // The item's subject must emit Boolean values, since the value is cast on every call.
        return new Action1() {
            @Override
            public void call(Object o) {
                ScanListItem item = items.get(position).getEntry().getLabel();
                // The expanded flag is stored on the item, so it stays with the data rather than
                // with the row.
                item.expanded = (Boolean) o;
                // A hidden row collapses to zero height
                ViewGroup.MarginLayoutParams params = (RecyclerView.LayoutParams)holder.itemView.getLayoutParams();
                // A false value sets the height to 0. True restores wrap_content.
                params.height = ((Boolean) o) ? ViewGroup.LayoutParams.WRAP_CONTENT : 0;
                // Setting the params back makes the view request a new layout, so the height
                // change takes effect.
                holder.itemView.setLayoutParams(params);
            }
        };
    }

    /**
     * Only scanned items carry a label with quantities. Headers, groups and filters are skipped.
     */
    private void syncQuantity(int position) {
        if(items.get(position).getSource()==ShoppingListEntrySource.SCANLISTITEM)
        {
            ScanListItem item = items.get(position).getEntry().getLabel();
            // Copies the Integer reference, so a null qtyOrdered leaves reservedQty null as well.
            item.reservedQty = item.qtyOrdered;
        }
    }

    @NonNull
    private TextView.OnEditorActionListener createEditorActionListener(ItemViewHolder viewHolder) {
        return new TextView.OnEditorActionListener() {
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Other editor actions are ignored and fall through to the return.
                if( actionId == EditorInfo.IME_ACTION_DONE )
                {
                    // Moves the cursor to the end, hides the keyboard and moves focus to the name
                    // view, which blurs the quantity field and lets the focus-loss submit run.
                    viewHolder.quantityEdit.setSelection(viewHolder.quantityEdit.length(), viewHolder.quantityEdit.length());
                    InputMethodManager inputManager = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
                    inputManager.hideSoftInputFromWindow(v.getWindowToken(), 0);
                    // The name view must be made focusable first, or the focus request would be
                    // ignored and the quantity field would keep focus.
                    viewHolder.nameView.setFocusable(true);
                    viewHolder.nameView.setFocusableInTouchMode(true);
                    viewHolder.nameView.requestFocus();
                }
                // Returning false lets the platform still handle the action as well.
                return false;
            }
        };
    }

    @NonNull
    private View.OnClickListener createSelectTextOnClick(ItemViewHolder viewHolder) {
        return new View.OnClickListener() {
            public void onClick(View v) {
                // Selects the full text range, from 0 to the current length.
                viewHolder.quantityEdit.setSelection(0,viewHolder.quantityEdit.length());
            };
        };
    }

    @NonNull
    private View.OnClickListener createRowClickListener(ItemViewHolder viewHolder) {
        return new View.OnClickListener() {
            public void onClick(View v) {
                // Tapping anywhere on the row toggles the checkbox, and that goes through the same
                // check listener.
                boolean check = !viewHolder.checkBox.isChecked();
                // Changing the checkbox state through setChecked runs the check listener, which
                // updates the item.
                viewHolder.checkBox.setChecked(check);
            }
        };
    }

    @NonNull
    private Action1<Boolean> selectionListener = new Action1<Boolean>() {
        public void call(Boolean check) {
            // The mode is stored before the items are updated, so quantity edits use the new mode
            // right away.
            selectionMode = check;
            // Leaving selection mode checks every scanned item. Entering it checks only those
            // within their quantity limits. Either way, bound rows are then told through
            // selectionSubject.
            if(!check)
            {
                selectAllItems();
            }
            else
            {
                updateSelection();
            }
            // Emitted after the items are updated, so each bound row reads the new checked state
            // in its check state listener.
            selectionSubject.onNext(check);
        }
    };

    @NonNull
    private Action1<Boolean> selectAllListener = new Action1<Boolean>() {
        // Only the value is stored and forwarded. No item's checked state is changed here.
        public void call(Boolean check) {
            selectAll = check;
            checkedSubject.onNext(selectAll);
        }
    };

    /**
     * Changes only the data. Bound rows update their views when selectionSubject emits false.
     */
    private void selectAllItems() {
        for(ShoppingListEntry item : items) {
            if(item.getSource()==ShoppingListEntrySource.SCANLISTITEM) {
                item.getEntry().getLabel().setChecked(true);
            }
        }
    }

    /**
     * Applies the quantity-limit rule to every scanned item, including rows not currently bound.
     */
    private void updateSelection() {
        for(ShoppingListEntry item : items) {
            if(item.getSource()==ShoppingListEntrySource.SCANLISTITEM) {
                if(item.getEntry().getLabel().isQtyWithinLimit())
                {
                    item.getEntry().getLabel().setChecked(true);
                }
                else
                {
                    item.getEntry().getLabel().setChecked(false);
                }
            }
        }
    }

    @NonNull
    private Action1<Boolean> createCheckStateListener(ItemViewHolder viewHolder, int pos) {
        return new Action1<Boolean>() {
            @Override
            public void call(Boolean aBoolean) {
                ScanListItem item = items.get(pos).getEntry().getLabel();
                // In selection mode the limit decides the checkbox. When the checkbox state
                // changes, the check listener subscribed at bind also runs and stores it on the
                // item.
                if (aBoolean) {
                    if(item.isQtyWithinLimit()) {
                        viewHolder.checkBox.setChecked(true);
                        viewHolder.rowView.setAlpha(1f);
                    } else {
                        viewHolder.rowView.setAlpha(0.3f);
                        viewHolder.checkBox.setChecked(false);
                    }
                }
                else
                {
                    // Outside selection mode the checkbox and the opacity follow the item's stored
                    // checked state.
                    viewHolder.checkBox.setChecked(item.isChecked());
                    float alpha = item.isChecked() ? 1f : 0.3f;
                    viewHolder.rowView.setAlpha(alpha);
                }
            }
        };
    }

    @NonNull
    private Action1<Boolean> createFooterValueListener(FooterViewHolder viewHolder) {
        // Subscribed once per footer bind, and the previous subscription is released first, so a
        // single footer listener is active.
        return new Action1<Boolean>() {
            @Override
            public void call(Boolean aBoolean) {
                // Stored in totalAmount so group recounts can tell whether the footer is out of
                // date.
                totalAmount = ItemTotals.total(items);
                // A zero total hides the amount and its label, so the footer never shows a zero
                // amount or an old one.
                if(totalAmount!=0)
                {
                    String text = AppUtils.formatCurrency(totalAmount);
                    viewHolder.totalView.setText(text);
                    viewHolder.countView.setVisibility(View.VISIBLE);
                    viewHolder.totalView.setVisibility(View.VISIBLE);
                }
                else
                {
                    viewHolder.countView.setVisibility(View.GONE);
                    viewHolder.totalView.setVisibility(View.GONE);
                }
            }
        };
    }

    private void updateGroupBadge(int position, GroupViewHolder holder) {
        String text;
        // Reads the picked count set by the latest recalculateGroup for this group.
        int amount = items.get(position).getItem().getPickedCount();
        // More than one picked item uses the plural text. Otherwise the singular text is used.
        if(amount>1) {
            text = activity.getResources().getString(StringRes.pickedCountMany, amount);
        } else {
            text = activity.getResources().getString(StringRes.pickedCountOne, amount);
        }
        holder.badgeView.setText(text);
        holder.badgeView.setVisibility(View.VISIBLE);
    }

    @NonNull
    private Action1<Object> createPricingListener(ItemViewHolder viewHolder, ScanListItem i) {
        // Captures the label at bind time, and its qtyOrdered is read when pricing arrives.
        return new Action1<Object>() {
            @Override
            public void call(Object data) {
                // Null data means pricing has not arrived yet, so the details stay in their
                // current state.
                if(data!=null)
                {
                    DataPricing p = (DataPricing) data;
                    // Both branches show the details layout, so the quantity listener starts
                    // updating the line total even after a pricing error.
                    if(p.isErrorFree())
                    {
                        float price = p.price;
                        // The total uses the quantity at the moment pricing arrives. Later
                        // quantity edits update it through the quantity listener.
                        float total = price * i.qtyOrdered;
                        String pr = AppUtils.formatCurrency(price);
                        String to = AppUtils.formatCurrency(total);
                        // The unit price text appends the literal " each" to the formatted price.
                        viewHolder.priceLabelView.setText(String.format("%s each", pr));
                        viewHolder.totalLabelView.setText(to);
                        viewHolder.detailsLayout.setVisibility(View.VISIBLE);
                    }
                    else
                    {
                        String error = activity.getString(StringRes.pricingUnavailable);
                        viewHolder.priceLabelView.setText(error);
                        // The error colour stays on this view, which is discarded on the next bind
                        // because rows are not recycled.
                        viewHolder.priceLabelView.setTextColor(ContextCompat.getColor(activity, ColorRes.priceErrorColor));
                        viewHolder.detailsLayout.setVisibility(View.VISIBLE);
                    }
                }
            }
        };
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflater;
        View view;
        // Each case inflates with attachToRoot false, because RecyclerView attaches the view
        // itself.
        switch (viewType) {
            case 1:
                inflater = LayoutInflater.from(parent.getContext());
                view = inflater.inflate(ViewIds.headerLayout, parent, false);
                // Headers and footers take the typeface as a parameter. The other holders read the
                // adapter's field directly.
                return new HeaderViewHolder(view, typeface);
            case 2:
                inflater = LayoutInflater.from(parent.getContext());
                view = inflater.inflate(ViewIds.itemLayout, parent, false);
                return new ItemViewHolder(view);
            case 3:
                inflater = LayoutInflater.from(parent.getContext());
                view = inflater.inflate(ViewIds.groupLayout, parent, false);
                return new GroupViewHolder(view);
            case 4:
                inflater = LayoutInflater.from(parent.getContext());
                view = inflater.inflate(ViewIds.filterLayout, parent, false);
                return new SummaryListAdapter.FilterViewHolder(view);
            // View type 0, the footer, and any unknown type inflate the footer layout.
            default:
                inflater = LayoutInflater.from(parent.getContext());
                view = inflater.inflate(ViewIds.footerLayout, parent, false);
                return new FooterViewHolder(view, typeface);
        }
    }

    /**
     * Non-static inner classes, so the holders can read the adapter's typeface, selectionMode,
     * selectAll, showCheckbox and activity.
     */
    public class HeaderViewHolder extends RecyclerView.ViewHolder {

        public TextView headerView;

        public HeaderViewHolder(View itemView, Typeface typeface) {
            super(itemView);
            headerView = (TextView) itemView.findViewById(IdRes.headerTitle);
            headerView.setTypeface(typeface);
        }
    }

    /**
     * Views of a scanned item row, looked up once when the holder is created.
     */
    public class ItemViewHolder extends RecyclerView.ViewHolder {
        public TextView codeView;
        public TextView nameView;
        public EditText quantityEdit;
        public TextView maxView;
        public TextView minView;
        public TextView noteView;
        public View moreView;
        public TextView priceView;
        public TextView extendedView;
        public CheckBox checkBox;
        public View rowView;
        public TextView priceLabelView;
        public TextView totalLabelView;
        public LinearLayoutCompat detailsLayout;

        public ItemViewHolder(View itemView) {
            super(itemView);
            nameView = itemView.findViewById(IdRes.itemName);
            codeView = itemView.findViewById(IdRes.itemCode);
            priceView = itemView.findViewById(IdRes.itemPrice);
            quantityEdit = itemView.findViewById(IdRes.quantityInput);
            noteView = itemView.findViewById(IdRes.itemNote);
            extendedView = itemView.findViewById(IdRes.itemInventory);
            minView = itemView.findViewById(IdRes.itemMin);
            maxView = itemView.findViewById(IdRes.itemMax);
            checkBox = itemView.findViewById(IdRes.itemCheckbox);
            rowView = itemView.findViewById(IdRes.itemRow);
            detailsLayout = itemView.findViewById(IdRes.itemPricingLayout);
            priceLabelView = itemView.findViewById(IdRes.itemUnitPrice);
            totalLabelView = itemView.findViewById(IdRes.itemTotalPrice);
            moreView = itemView.findViewById(IdRes.itemDivider);
            // Must run after every lookup, since it calls setTypeface on each of these views.
            applyTypeface();
        }

        private void applyTypeface() {
            nameView.setTypeface(typeface);
            codeView.setTypeface(typeface);
            quantityEdit.setTypeface(typeface);
            priceView.setTypeface(typeface);
            quantityEdit.setTypeface(typeface);
            noteView.setTypeface(typeface);
            extendedView.setTypeface(typeface);
            minView.setTypeface(typeface);
            maxView.setTypeface(typeface);
            totalLabelView.setTypeface(typeface);
            priceLabelView.setTypeface(typeface);
        }
    }

    /**
     * Views of a group row with its title, note, picked badge, value and separator.
     */
    public class GroupViewHolder extends RecyclerView.ViewHolder {
        public TextView titleView;
        public EditText noteEdit;
        public TextView badgeView;
        public TextView valueView;
        public TextView separatorView;

        public GroupViewHolder(@NonNull View itemView) {
            super(itemView);
            titleView = itemView.findViewById(IdRes.groupTitle);
            noteEdit = itemView.findViewById(IdRes.groupNote);
            badgeView = itemView.findViewById(IdRes.groupBadge);
            valueView = itemView.findViewById(IdRes.groupValue);
            separatorView = itemView.findViewById(IdRes.groupSeparator);
            // Uses the adapter's shared typeface, the same one the item rows use.
            applyTypeface();
        }

        private void applyTypeface() {
            titleView.setTypeface(typeface);
            noteEdit.setTypeface(typeface);
            valueView.setTypeface(typeface);
            separatorView.setTypeface(typeface);
        }
    }

    /**
     * Holds the checkbox that toggles selection mode.
     */
    public class FilterViewHolder extends RecyclerView.ViewHolder {

        public CheckBox checkBox;

        public FilterViewHolder(View itemView) {
            super(itemView);
            checkBox = itemView.findViewById(IdRes.selectCheckbox);
            // The filter checkbox starts from the adapter's selection mode at the time it is
            // created, since the holder is built fresh on each bind.
            if(selectionMode)
            {
                checkBox.setChecked(true);
            }
            else
            {
                checkBox.setChecked(false);
            }

        }
    }

    /**
     * Views of the footer with the note, grand total, select button and select-all checkbox.
     */
    public class FooterViewHolder extends RecyclerView.ViewHolder {

        public TextView titleView;
        public EditText noteEdit;
        public TextView totalView;
        public TextView countView;
        public Button selectButton;
        public Button secondaryButton;
        public AppCompatCheckBox checkBox;
        public View divider;

        /**
         * The typeface parameter is the adapter's own field as passed by onCreateViewHolder, so
         * applyTypeface, which reads the field, gives the same result.
         */
        public FooterViewHolder(View itemView, Typeface typeface) {
            super(itemView);
            titleView = itemView.findViewById(IdRes.footerTitle);
            titleView.setVisibility(View.VISIBLE);
            noteEdit = itemView.findViewById(IdRes.footerNote);
            noteEdit.setVisibility(View.VISIBLE);
            noteEdit.setHorizontallyScrolling(false);
            totalView = itemView.findViewById(IdRes.footerTotal);
            countView = itemView.findViewById(IdRes.footerTotalLabel);
            selectButton = itemView.findViewById(IdRes.selectButton);
            // The button text comes from resources at creation time and is not changed by binds.
            selectButton.setText(activity.getResources().getString(StringRes.selectButtonText));
            selectButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                // Temporarily makes the button focusable in touch mode so it can take focus, which
                // removes focus from any edit field before the click is published.
                selectButton.setFocusable(true);
                selectButton.setFocusableInTouchMode(true);
                selectButton.requestFocus();
                selectButton.setFocusableInTouchMode(false);
                // The clicked view is published after the focus change, so subscribers act after
                // any edit field has lost focus.
                clickSubject.onNext(view);
                }
            });
            secondaryButton = itemView.findViewById(IdRes.secondaryButton);
            // The secondary button is always hidden in this adapter.
            secondaryButton.setVisibility(View.GONE);
            checkBox = itemView.findViewById(IdRes.selectCheckbox);
            // The select-all checkbox and its divider appear only when the adapter was built with
            // showCheckbox true.
            checkBox.setVisibility(showCheckbox ? View.VISIBLE : View.GONE);
            divider = itemView.findViewById(IdRes.footerDivider);
            divider.setVisibility(showCheckbox ? View.VISIBLE : View.GONE);
            // The footer checkbox starts from the last select-all value, because the footer holder
            // is recreated on each bind.
            if(selectAll)
            {
                checkBox.setChecked(true);
            }
            else
            {
                checkBox.setChecked(false);
            }
            applyTypeface();
        }

        /**
         * The checkbox and buttons get the typeface as well as the text views.
         */
        private void applyTypeface() {
            titleView.setTypeface(typeface);
            noteEdit.setTypeface(typeface);
            selectButton.setTypeface(typeface);
            secondaryButton.setTypeface(typeface);
            checkBox.setTypeface(typeface);
            totalView.setTypeface(typeface);
            countView.setTypeface(typeface);
        }
    }
}
