/*
 * Drives a RecyclerView for one pending job's scan list. The constructor inserts two placeholder
 * entries into the caller's list, and visibleItems, which is either that list or a filtered copy,
 * is what every count, type and bind reads. Typing in the search row runs filterAction, which
 * calls getFilter to swap visibleItems and tells the buttons row through emptyFilterSubject
 * whether to show. Item rows send quantity edits out through quantityValiditySubject and
 * itemEditSubject, the confirm button emits on addButtonSubject, and row taps or the truck job
 * button open ScanAndStockFragmentActivity with a bundle. The itemClicked flag links a row tap to
 * the next focus change of a quantity field.
 */
package app.adapters;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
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
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.selveno.domain.models.stock.inventoryListItem.ScanListItem;
import com.selveno.domain.models.stock.scanAndStockTruck.PendingJob;
import com.selveno.domain.models.stock.stockCardList.SupplierForConduit;
import com.selveno.presentation.activity.ScanAndStockFragmentActivity;

import java.util.ArrayList;
import java.util.List;

import rx.functions.Action1;

import viewevents.FocusObservables;

import bindings.ObservableSubscriber;

import rx.subjects.BehaviorSubject;
import subjects.BehaviorSubject2;

import app.util.FontLoader;
import app.util.StockListHelper;

import resources.IdRes;
import resources.StringRes;
import app.resources.ViewIds;

/**
 * Adapter for the scan list, built on one shared list whose first two entries are placeholder
 * rows. Position 0 is the "Top_Item" buttons row (view type 0), position 1 is the "Filter_Item"
 * search row (view type 1), and every later entry is a real item (view type 2). Filtering keeps
 * that layout, so positions 0 and 1 never hold real items.
 */
public class PendingJobScanListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> implements Filterable {
    /**
     * The full list with both placeholders. It is the caller's own list object, so entries edited
     * here are the caller's entries too.
     */
    private List<ScanListItem> stockItems;
    /**
     * What the RecyclerView shows: either stockItems itself or the newest filtered list built by
     * getFilter.
     */
    private List<ScanListItem> visibleItems;
    private Activity activity;
    /**
     * The single search row holder, which stays null until onCreateViewHolder first builds view
     * type 1.
     */
    private RecyclerView.ViewHolder filterHolder;
    /**
     * A public flag that ScanItemViewHolder.onClick sets and the next focus event of a quantity
     * field clears.
     */
    public boolean itemClicked;
    /**
     * Emits true when the search text is blank and false otherwise. The buttons row subscribes to
     * it, so the buttons show only while no filter is active.
     */
    public BehaviorSubject2<Object> emptyFilterSubject = BehaviorSubject2.create();
    /**
     * Emits true each time the confirm button in the buttons row is pressed.
     */
    public BehaviorSubject2<Object> addButtonSubject = BehaviorSubject2.create();
    /**
     * Emits the ScanListItem whose jobOrderQty was just saved from its quantity field.
     */
    public BehaviorSubject2<Object> itemEditSubject = BehaviorSubject2.create();
    /**
     * Emits whether the focused quantity differs from the item's stored job quantity. It fires on
     * every focus change that is not caused by a row tap.
     */
    public BehaviorSubject<Boolean> quantityValiditySubject = BehaviorSubject.create();
    /**
     * pendingJob, stockListType and suppliers are only passed on, in the intents started by row
     * taps and by the truck job button.
     */
    private PendingJob pendingJob;
    private String stockListType;
    /**
     * Loaded once in the constructor and applied to the text views of every holder.
     */
    private Typeface typeface;
    private ArrayList<SupplierForConduit> suppliers;

    /**
     * item must be non-null and must support insertion at an index, because both placeholders are
     * inserted into it. A list of three items ends up with five entries, with Top_Item and
     * Filter_Item first.
     */
    public PendingJobScanListAdapter(
        Activity activity,
        PendingJob pendingJob,
        List<ScanListItem> item,
        String stockListType,
        ArrayList<SupplierForConduit> suppliers
    ) {
        this.activity = activity;
        this.pendingJob = pendingJob;
        this.stockItems = item;
        this.stockListType = stockListType;
        // The list passed in is changed in place: the top row goes in before the filter row, so
        // the filter row lands at index 1. A caller holding the same list sees both placeholders.
        this.stockItems = addTopItem(this.stockItems);
        this.stockItems = addFilterItem(this.stockItems);
        // The unfiltered view is this same list object, not a copy. Filtering only reassigns the
        // reference, so stockItems keeps both placeholders for later filters.
        this.visibleItems = stockItems;
        this.suppliers = suppliers;
        typeface = FontLoader.loadTypeface(this.activity);
    }

    /**
     * Inserts the buttons placeholder at index 0. Because size() is never negative, this runs for
     * any non-null list, including an empty one. A null list is returned unchanged.
     */
    private List<ScanListItem> addTopItem(List<ScanListItem> item) {
        if (item != null && item.size() >= 0) {
            // create top item
            ScanListItem topItem = new ScanListItem("Top_Item", false);
            item.add(0, topItem);
        }

        return item;
    }

    /**
     * Inserts the search placeholder at index 1. It needs at least one entry already present, so
     * it must run after addTopItem. An empty or null list is returned unchanged.
     */
    private List<ScanListItem> addFilterItem(List<ScanListItem> item) {
        if (item != null && item.size() >= 1) {
            // create filter item
            ScanListItem filterItem = new ScanListItem("Filter_Item", false);
            item.add(1, filterItem);
        }

        return item;
    }

    /**
     * Casts the cached filter holder. This assumes onCreateViewHolder has already built it for
     * view type 1.
     */
    public void focusFilterField(boolean showKeyboard) {
        ((ScanFilterViewHolder) filterHolder).searchField.requestFocus();

        // Posting, even with a zero delay, runs the keyboard request on a later pass of the UI
        // thread's message queue, after the focus request above.
        if (showKeyboard) {
            ((ScanFilterViewHolder) filterHolder).searchField.postDelayed(new Runnable() {
                @Override
                public void run() {
                    InputMethodManager imm =
                        (InputMethodManager) PendingJobScanListAdapter.this.activity.getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.showSoftInput(((ScanFilterViewHolder) filterHolder).searchField, 0);
                }
            }, 0);
        }
    }

    @Override
    public Filter getFilter() {
        // A new Filter is created on each call. All of them write the shared visibleItems field.
        return new Filter() {
            @Override
            protected FilterResults performFiltering(CharSequence charSequence) {
                // This runs on the Filter's worker thread, so it only reads stockItems and leaves
                // all changes to visibleItems to publishResults.
                String charString = charSequence.toString();
                FilterResults results = new FilterResults();
                // An empty query restores the full list, placeholders included. A query of only
                // spaces counts as non-empty here, but the search row sends "" for blank text, so
                // that case does not reach this point from the field.
                if (charString.isEmpty()) {
                    results.values = stockItems;
                } else {
                    // Example: with items A and B, where only A matches "ab" and neither
                    // placeholder matches, the result is [Top_Item, Filter_Item, A], so
                    // getItemCount becomes 3.
                    List<ScanListItem> filteredList = new ArrayList<>();
                    // The filtered list is rebuilt with both placeholders first, in the same order
                    // the constructor uses, so positions 0 and 1 keep their row types.
                    addTopItem(filteredList);
                    addFilterItem(filteredList);
                    // stockItems also holds the two placeholders. Whether they match the query
                    // depends on StockListHelper.matchesQuery. If they do, they appear again later
                    // in the list and render as extra top or filter rows.
                    for (ScanListItem item : stockItems) {
                        if (StockListHelper.matchesQuery(item, charString)) {
                            filteredList.add(item);
                        }
                    }

                    results.values = filteredList;
                }

                return results;
            }

            @Override
            protected void publishResults(CharSequence charSequence, FilterResults results) {
                // The unchecked cast holds because performFiltering only ever stores a
                // List<ScanListItem> in the results.
                List<ScanListItem> filteredList = (List<ScanListItem>) results.values;

                // The list is chosen again from the query text on the UI thread.
                if (!charSequence.toString().isEmpty()) {
                    // A filtered list shares the same ScanListItem objects as stockItems, so
                    // quantity edits made while a filter is active are still there after it is
                    // cleared.
                    visibleItems = filteredList;
                    notifyDataSetChanged();
                } else {
                    // For an empty query results.values is also stockItems, so both branches show
                    // the same list.
                    visibleItems = stockItems;
                    notifyDataSetChanged();
                }
            }
        };
    }

    @Override
    public int getItemViewType(int position) {
        // The row type depends only on itemKey. Any real item whose key equals one of the
        // placeholder keys is drawn as that placeholder.
        if (visibleItems.get(position).itemKey.equals("Top_Item")) {
            // The numbers 0, 1 and 2 must match the switch in onCreateViewHolder, which builds the
            // holder for each type.
            return 0;
        } else if (visibleItems.get(position).itemKey.equals("Filter_Item")) {
            return 1;
        } else {
            return 2;
        }
    }

    @Override
    public int getItemCount() {
        // The placeholders are counted too, so an empty scan list still shows two rows.
        return visibleItems.size();
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder viewHolder, final int position) {
        // Only item rows and the search row are bound here; the buttons row gets its visibility
        // from its emptyFilterSubject subscription.
        int viewType = getItemViewType(position);
        if (viewType == 2) {
            // Item rows are not recycled. Each bind adds new focus and text subscriptions to the
            // field, and reusing a holder would stack them onto an item it no longer shows.
            viewHolder.setIsRecyclable(false);
            final ScanItemViewHolder itemHolder = (ScanItemViewHolder) viewHolder;
            // The listeners below capture item and itemHolder, so every later event edits this
            // ScanListItem object directly.
            final ScanListItem item = visibleItems.get(position);
            itemHolder.bind(item);
            // skip(1) drops the value emitted when subscribing, so only real focus changes act.
            FocusObservables.focusChanges(itemHolder.quantityField)
                .skip(1)
                .subscribe(
                    new Action1<Boolean>() {
                        @Override
                        public void call(final Boolean focused) {
                            // The field text is read when the focus event arrives, not when the
                            // row was bound.
                            String qty = itemHolder.quantityField.getText().toString();
                            // For an item already on a job, an empty field means a quantity of 0.
                            // For a new item, an empty field stays empty, and isQuantityChanged
                            // reports no change.
                            if (item.jobItemId != null && qty.isEmpty()) {
                                qty = "0";
                            }

                            // A row tap sets itemClicked before focus moves. The first focus event
                            // after a tap is therefore ignored and the flag is cleared, so opening
                            // the detail screen does not also save an edit.
                            if (!itemClicked) {
                                // This emits on both focus gain and focus loss. Example: with 3
                                // stored and 5 typed, it emits true and saves 5 when focus leaves,
                                // and focusing the row again later with 5 emits false.
                                quantityValiditySubject.onNext(isQuantityChanged(item, qty));
                                if (!focused) {
                                    if (isQuantityChanged(item, qty)) {
                                        // The edit is saved only when the field loses focus. For
                                        // example, stored quantity 3 and a typed 5 give
                                        // jobOrderQty = 5, which is then emitted on
                                        // itemEditSubject.
                                        item.jobOrderQty = Integer.valueOf(qty);
                                        itemEditSubject.onNext(item);
                                    }
                                }
                            }

                            if (itemClicked) {
                                itemClicked = false;
                            }
                        }
                    }
                );

            // overrideQty tracks raw typing, while jobOrderQty changes only when the focus handler
            // saves, so the two can differ until the field loses focus.
            ObservableSubscriber.textChanges(itemHolder.quantityField)
                .skip(1)
                .subscribe(
                    new Action1<CharSequence>() {
                        @Override
                        public void call(CharSequence charSequence) {
                            if (!charSequence.toString().isEmpty()) {
                                // overrideQty follows the raw text on every keystroke. An empty
                                // field clears it to null.
                                item.overrideQty = charSequence.toString();
                            } else {
                                item.overrideQty = null;
                            }
                        }
                    }
                );

            // setOnEditorActionListener holds a single listener, so each bind replaces the earlier
            // one rather than adding another.
            attachEditorAction(itemHolder, item);
        } else if (viewType == 1) {
            // Each bind of the search row moves focus into its field but does not open the
            // keyboard.
            focusFilterField(false);
        }
    }

    private void attachEditorAction(final ScanItemViewHolder itemHolder, final ScanListItem item) {
        itemHolder.quantityField.setOnEditorActionListener(
            new TextView.OnEditorActionListener() {
                @Override
                public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                    // Other editor actions, such as Next, are ignored here and go on to the
                    // default handling.
                    if (actionId == EditorInfo.IME_ACTION_DONE) {
                        // Collapses the selection to a caret at the end of the text.
                        itemHolder.quantityField.setSelection(
                            itemHolder.quantityField.length(),
                            itemHolder.quantityField.length()
                        );
                        InputMethodManager modManager =
                            (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
                        modManager.hideSoftInputFromWindow(v.getWindowToken(), 0);

                        // Moving focus to the name view makes the quantity field lose focus. That
                        // runs the focus handler, which saves the change.
                        if (isQuantityChanged(item, itemHolder.quantityField.getText().toString())) {
                            // Put focus on a different field
                            itemHolder.nameView.setFocusable(true);
                            itemHolder.nameView.setFocusableInTouchMode(true);
                            itemHolder.nameView.requestFocus();
                        }
                    }
                    // Returning false lets the default Done handling continue.
                    return false;
                }
            }
        );
    }

    /**
     * Compares typed text with the stored job quantity, where null counts as 0. Example:
     * jobOrderQty null and text "0" on a job item gives false, while text "2" gives true. For a
     * new item, empty text always gives false, and so does text that is not a valid int, such as
     * one too large.
     */
    private boolean isQuantityChanged(ScanListItem item, String qty) {
        Integer jobQty = item.jobOrderQty != null ? item.jobOrderQty : 0;
        // The Done handler passes the raw field text, so the focus handler's rule that empty means
        // 0 is applied here as well.
        if (item.jobItemId != null && qty.isEmpty()) {
            qty = "0";
        }

        try {
            return qty != null && !qty.isEmpty() && !jobQty.equals(Integer.valueOf(qty));
        } catch (NumberFormatException e) {
            return false;
        }
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View row;
        switch (viewType) {
            case 1:
                // Only one filter holder is ever built and it is reused on every request. Its
                // search field and subscriptions therefore live for the whole adapter.
                if (filterHolder == null) {
                    row = LayoutInflater.from(parent.getContext()).inflate(ViewIds.filterRow, parent, false);
                    filterHolder = new ScanFilterViewHolder(row, typeface);
                }

                return filterHolder;
            case 2:
                // Each item row gets a new holder, whose views are looked up once in its
                // constructor.
                row = LayoutInflater.from(parent.getContext()).inflate(ViewIds.itemRow, parent, false);
                return new ScanItemViewHolder(row);
            // View type 0 and any unknown type inflate the buttons row.
            default:
                row = LayoutInflater.from(parent.getContext()).inflate(ViewIds.scanButtonsRow, parent, false);
                return new ScanButtonsViewHolder(row, typeface);
        }
    }

    /**
     * One item row: the display number and name, an editable quantity and an optional
     * purchase-unit note. Tapping the row opens the item's detail screen.
     */
    public class ScanItemViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        TextView nameView;
        TextView codeView;
        EditText quantityField;
        TextView noteView;

        /**
         * All four ids must exist in the item row layout, because three of the views get the
         * typeface at once and bind uses the note view.
         */
        public ScanItemViewHolder(@NonNull View itemView) {
            super(itemView);
            this.nameView = itemView.findViewById(IdRes.nameViewId);
            this.codeView = itemView.findViewById(IdRes.codeViewId);
            this.quantityField = itemView.findViewById(IdRes.quantityFieldId);
            this.noteView = itemView.findViewById(IdRes.noteViewId);
            applyTypefaces();
            itemView.setOnClickListener(this);
        }

        /**
         * bind only fills the views. The listeners are attached in onBindViewHolder after bind
         * returns, so setting the text here is not treated as an edit.
         */
        private void bind(ScanListItem item) {
            nameView.setText(item.getDisplayNumber());
            codeView.setText(item.getDisplayName());
            String qty = "";
            // A stored quantity of 0 shows as an empty field, the same as null.
            if (item.jobOrderQty != null && item.jobOrderQty != 0) {
                qty = String.valueOf(item.jobOrderQty);
            }

            quantityField.setText(qty);

            // The note view is never hidden here, and recycling is off, so each holder shows it
            // only for items that have a purchase unit.
            if (item.hasPurchaseUnit()) {
                String orderQty = item.purchaseUnitQty;
                // The purchase unit quantity fills in the argument of the itemNoteFormat string.
                noteView.setText(activity.getString(StringRes.itemNoteFormat, orderQty));
                noteView.setVisibility(View.VISIBLE);
            }
        }

        private void applyTypefaces() {
            this.nameView.setTypeface(typeface);
            this.codeView.setTypeface(typeface);
            this.quantityField.setTypeface(typeface);
        }

        @Override
        public void onClick(View view) {
            itemClicked = true;
            // Uses the adapter position at tap time to read from visibleItems, which is the
            // filtered list when a filter is active.
            int itemPosition = getAdapterPosition();
            // The item tap and the truck job button start the same activity, and the
            // currentFragment extra chooses which screen it shows.
            Intent intent = new Intent(activity, ScanAndStockFragmentActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.putExtra("currentFragment", "scanConfirmation");
            intent.putExtra("stockListTypeKey", stockListType);

            ScanListItem item = visibleItems.get(itemPosition);

            Bundle bundleOfItem = new Bundle();
            bundleOfItem.putParcelableArrayList("stockConduitSupplierBranchInfo", suppliers);
            // The tapped item, the pending job and the suppliers travel together in one nested
            // bundle.
            bundleOfItem.putParcelable("scanItemList", item);
            bundleOfItem.putParcelable("stockListPendingJobKey", pendingJob);
            // The detail screen reads these extras by the exact key strings used here.
            intent.putExtra("commonBundleForAllScanAndStockItems", bundleOfItem);

            activity.startActivity(intent);
        }
    }

    /**
     * The search row, which is built only once per adapter. Its text field drives the filtering,
     * and its clear button and search icon swap places as the text becomes blank or not blank.
     */
    public class ScanFilterViewHolder extends RecyclerView.ViewHolder {
        public TextView searchField;
        public ImageView clearButton;
        public ImageView searchIcon;

        public ScanFilterViewHolder(View itemView, Typeface typeface) {
            super(itemView);
            itemView.setVisibility(View.VISIBLE);
            searchField = itemView.findViewById(IdRes.searchFieldId);
            searchField.setHint(activity.getResources().getString(StringRes.searchHint));
            searchField.setTypeface(typeface);
            // clearFocus keeps the field from holding focus when the row is first built;
            // focusFilterField is what takes focus later.
            searchField.clearFocus();

            clearButton = (ImageView) itemView.findViewById(IdRes.clearButtonId);
            // clearClickListener and filterAction are field initializers, which Java runs before
            // this constructor body, so both are already set when used here.
            clearButton.setOnClickListener(clearClickListener);

            searchIcon = (ImageView) itemView.findViewById(IdRes.searchIconId);

            // This matches the blank-text state, which filterAction restores whenever the text
            // becomes blank again.
            clearButton.setVisibility(View.GONE);
            searchIcon.setVisibility(View.VISIBLE);

            // Every change in search text, including the first emission on subscribe, reruns the
            // filter and updates the buttons row through emptyFilterSubject.
            ObservableSubscriber.textChanges(searchField).subscribe(filterAction);
        }

        private View.OnClickListener clearClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Clearing the text also goes through the text subscription to filterAction, which
                // shows the buttons row again and swaps the icons back.
                searchField.setText("");
                getFilter().filter("");
                InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
            }
        };

        private Action1<CharSequence> filterAction = new Action1<CharSequence>() {
            @Override
            public void call(CharSequence charSequence) {
                // Text that is only spaces is treated as blank. It sends true on
                // emptyFilterSubject and clears the filter.
                if (charSequence.toString().trim().length() > 0) {
                    // Only the blank test trims the text, so a query such as "abc " reaches the
                    // filter with its trailing space.
                    getFilter().filter(charSequence.toString());
                    clearButton.setVisibility(View.VISIBLE);
                    searchIcon.setVisibility(View.GONE);
                    emptyFilterSubject.onNext(false);
                } else {
                    clearButton.setVisibility(View.GONE);
                    searchIcon.setVisibility(View.VISIBLE);
                    emptyFilterSubject.onNext(true);
                    getFilter().filter("");
                }
            }
        };
    }

    /**
     * The buttons row. The confirm button emits on addButtonSubject, the truck job button opens
     * ScanAndStockFragmentActivity for the pending job, and the whole row shows only while the
     * search text is blank.
     */
    public class ScanButtonsViewHolder extends RecyclerView.ViewHolder {
        private Button confirmButton;
        private Button truckJobButton;

        public ScanButtonsViewHolder(View itemView, Typeface typeface) {
            super(itemView);
            this.confirmButton = (Button) itemView.findViewById(IdRes.confirmButtonId);
            this.truckJobButton = (Button) itemView.findViewById(IdRes.truckJobButtonId);

            // These listeners are also field initializers that run before this constructor body,
            // so they are non-null here.
            this.confirmButton.setOnClickListener(confirmClickListener);
            this.truckJobButton.setOnClickListener(truckJobClickListener);

            // Each buttons holder subscribes to the shared subject. Being a behavior subject, it
            // likely replays the latest value, which sets the holder's visibility at creation.
            emptyFilterSubject.subscribe(pendingChangeListener);

            applyTypeface(typeface);
        }

        private View.OnClickListener truckJobClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Unlike a row tap, this intent carries no item and no stockListType, only the
                // pending job and the suppliers.
                Intent intent = new Intent(activity, ScanAndStockFragmentActivity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                intent.putExtra("currentFragment", "scanTruckJobInformation");

                Bundle bundleOfItem = new Bundle();
                bundleOfItem.putParcelable("stockListPendingJobKey", pendingJob);
                bundleOfItem.putParcelableArrayList("stockConduitSupplierBranchInfo", suppliers);
                intent.putExtra("commonBundleForAllScanAndStockItems", bundleOfItem);
                activity.startActivity(intent);
            }
        };

        private View.OnClickListener confirmClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only true is ever emitted, and the subscribers carry out the confirm action.
                addButtonSubject.onNext(true);
            }
        };

        private Action1<Object> pendingChangeListener = new Action1<Object>() {
            @Override
            public void call(Object object) {
                // The cast assumes only Booleans are emitted on emptyFilterSubject.
                setVisible((Boolean) object);
            }
        };

        /**
         * Hiding also sets the size to 0×0. A GONE row inside a RecyclerView otherwise keeps its
         * layout space.
         */
        public void setVisible(boolean isVisible) {
            // The row was inflated with the RecyclerView as its parent, so its params are
            // RecyclerView.LayoutParams and this cast holds.
            RecyclerView.LayoutParams param = (RecyclerView.LayoutParams) itemView.getLayoutParams();
            if (isVisible) {
                // Showing restores full width and natural height, which undoes the 0×0 size set
                // when the row was hidden.
                param.height = RecyclerView.LayoutParams.WRAP_CONTENT;
                param.width = RecyclerView.LayoutParams.MATCH_PARENT;
                itemView.setVisibility(View.VISIBLE);
            } else {
                itemView.setVisibility(View.GONE);
                param.height = 0;
                param.width = 0;
            }
            // Setting the params again is what makes the new size take effect on the next layout.
            itemView.setLayoutParams(param);
        }

        private void applyTypeface(Typeface typeface) {
            confirmButton.setTypeface(typeface);
            truckJobButton.setTypeface(typeface);
        }
    }
}
