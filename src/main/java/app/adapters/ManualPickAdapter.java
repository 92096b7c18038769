/*
 * Backs a RecyclerView for manual picking: a search row sits above one row per stock item, and
 * each item row has a quantity field for the pick quantity. The item list gets a sentinel entry at
 * index 0 that getItemViewType maps to view type 1 (the search row); every other entry is type 2.
 * Typing in the search row runs the adapter's Filter, which swaps visibleItems between the full
 * list and a filtered copy that also starts with a sentinel. A quantity edit is committed when its
 * field loses focus: it stores manualPickQty and emits a QuantityChange on quantityChangeSubject,
 * unless a row click has set itemClicked first. A row click opens ScanAndStockFragmentActivity for
 * that item.
 */
package app.adapters;

import app.services.ScanInventoryRepository;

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
import android.widget.EditText;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.selveno.domain.models.stock.inventoryListItem.ScanListItem;
import com.selveno.domain.models.stock.stockCardList.SupplierForConduit;
import com.selveno.presentation.activity.ScanAndStockFragmentActivity;

import rx.functions.Action1;

import viewevents.FocusObservables;

import java.util.ArrayList;
import java.util.List;

import bindings.ObservableSubscriber;

import subjects.BehaviorSubject2;

import app.util.FontLoader;
import app.util.ScanItemMapper;
import app.util.StockListHelper;

import koin.locator.ServiceLocator;

import stock.QuantityChange;

import resources.IdRes;
import resources.StringRes;
import app.resources.ViewIds;

public class ManualPickAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> implements Filterable {
    /**
     * Full list with the sentinel at index 0; it is the caller's list itself, not a copy.
     */
    private List<ScanListItem> stockItems;
    /**
     * Rows currently shown: either stockItems itself or a filtered list built by getFilter.
     */
    private List<ScanListItem> visibleItems;
    private Activity activity;
    /**
     * The one search-row holder, created lazily in onCreateViewHolder and returned for every type
     * 1 row.
     */
    private RecyclerView.ViewHolder filterHolder;
    private Integer stockListId;
    /**
     * Set by a row click and cleared by the next focus event from a quantity field; while it is
     * set, that focus event commits nothing.
     */
    public boolean itemClicked;
    private String stockListType;
    public BehaviorSubject2<Object> emptyFilterSubject = BehaviorSubject2.create();
    /**
     * Receives one QuantityChange for each quantity commit made on focus loss.
     */
    public BehaviorSubject2<QuantityChange> quantityChangeSubject = BehaviorSubject2.create();
    private Typeface typeface;
    private ArrayList<SupplierForConduit> suppliers;

    public ManualPickAdapter(
        Activity activity,
        List<ScanListItem> item,
        Integer stockListId,
        String stockListType,
        ArrayList<SupplierForConduit> suppliers
    ) {
        this.activity = activity;
        this.stockListId = stockListId;
        this.stockItems = item;
        this.stockListType = stockListType;
        // The sentinel is inserted into the caller's own list, so the caller, stockItems and
        // visibleItems all share one list whose index 0 is the search row.
        item = addFilterItem(item);
        this.stockItems = item;
        this.visibleItems = stockItems;
        this.suppliers = suppliers;
        typeface = FontLoader.loadTypeface(activity);

        ScanInventoryRepository inventoryRepository = ServiceLocator.getService(
            ScanInventoryRepository.class
        );
    }

    /**
     * Inserts a new sentinel at index 0 and returns the same list; a null list is returned as
     * null, untouched. The sentinel is built with the same "Filter_Item" string that
     * getItemViewType compares itemKey against.
     */
    private List<ScanListItem> addFilterItem(List<ScanListItem> item) {
        if (item != null) {
            // create filter item
            ScanListItem filterItem = new ScanListItem("Filter_Item", false);
            item.add(0, filterItem);
        }

        return item;
    }

    /**
     * Focuses the search field and, if asked, opens the keyboard for it. It casts filterHolder, so
     * it may only be called once onCreateViewHolder has built the search row.
     */
    public void focusFilterField(boolean showKeyboard) {
        ((ManualFilterViewHolder) filterHolder).searchField.requestFocus();

        // The keyboard request is posted to the field's message queue with zero delay, so it runs
        // after the current work on the UI thread finishes.
        if (showKeyboard) {
            ((ManualFilterViewHolder) filterHolder).searchField.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        InputMethodManager imm =
                            (InputMethodManager) ManualPickAdapter.this.activity.getSystemService(
                                    Context.INPUT_METHOD_SERVICE
                                );
                        imm.showSoftInput(((ManualFilterViewHolder) filterHolder).searchField, 0);
                    }
                }, 0);
        }
    }

    @Override
    public Filter getFilter() {
        return new Filter() {
            // Filter runs performFiltering off the UI thread, so this method only builds a list
            // and leaves visibleItems to publishResults.
            @Override
            protected FilterResults performFiltering(CharSequence charSequence) {
                String charString = charSequence.toString();
                List<ScanListItem> resultList;
                // An empty query yields stockItems itself, not a copy, so the full list keeps its
                // original sentinel at index 0.
                if (charString.isEmpty()) {
                    resultList = stockItems;
                } else {
                    List<ScanListItem> filteredList = new ArrayList<>();
                    // A fresh sentinel goes first so the filtered list also opens with the search
                    // row, and matching items keep their order from stockItems. For example, if
                    // among items A, B and C only B matches, the result is sentinel then B.
                    addFilterItem(filteredList);
                    for (ScanListItem item : stockItems) {
                        if (StockListHelper.matchesQuery(item, charString)) {
                            filteredList.add(item);
                        }
                    }

                    resultList = filteredList;
                }

                FilterResults results = new FilterResults();
                results.values = resultList;
                return results;
            }

            @Override
            protected void publishResults(CharSequence charSequence, FilterResults results) {
                // Both branches replace visibleItems wholesale and redraw every row. The filtered
                // list holds the same item objects as stockItems, so quantities edited while
                // filtered still show after the query is cleared.
                List<ScanListItem> filteredList = (List<ScanListItem>) results.values;

                // The list is chosen on the UI thread from the query, using the result that
                // performFiltering built.
                if (!charSequence.toString().isEmpty()) {
                    visibleItems = filteredList;
                    notifyDataSetChanged();
                } else {
                    visibleItems = stockItems;
                    notifyDataSetChanged();
                }
            }
        };
    }

    @Override
    public int getItemViewType(int position) {
        // Only the sentinel's key selects type 1, the shared search row; every other item is type
        // 2. onCreateViewHolder and onBindViewHolder branch on these same two numbers.
        return visibleItems.get(position).itemKey.equals("Filter_Item") ? 1 : 2;
    }

    @Override
    public int getItemCount() {
        return visibleItems.size();
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder viewHolder, final int position) {
        int viewType = getItemViewType(position);
        if (viewType == 2) {
            // Each bind subscribes new focus and text observers and a new editor listener on
            // quantityField, so the holder is kept out of the recycle pool instead of being handed
            // to other items.
            viewHolder.setIsRecyclable(false);
            final ManualItemViewHolder itemHolder = (ManualItemViewHolder) viewHolder;
            final ScanListItem item = visibleItems.get(position);
            itemHolder.bind(item);
            // skip(1) drops the first focus event delivered after subscribing, so only later focus
            // changes are acted on.
            FocusObservables.focusChanges(itemHolder.quantityField)
                .skip(1)
                .subscribe(
                    new Action1<Boolean>() {
                        @Override
                        public void call(final Boolean focused) {
                            String qty = itemHolder.quantityField.getText().toString();
                            // An empty field is read as 0, matching isQuantityChanged.
                            if (qty.isEmpty()) {
                                qty = "0";
                            }

                            // A commit happens only on focus loss while no row click is pending.
                            // For example, with manualPickQty null and the field reading "5",
                            // isQuantityChanged compares 0 with 5, so 5 is stored and a
                            // QuantityChange built by ScanItemMapper with stockListId is emitted.
                            if (!itemClicked) {
                                if (!focused) {
                                    if (isQuantityChanged(item, qty)) {
                                        // Integer.valueOf cannot throw here, because
                                        // isQuantityChanged returns false for any text it cannot
                                        // parse.
                                        item.manualPickQty = Integer.valueOf(qty);
                                        QuantityChange quantityChange = ScanItemMapper.toScanItem(item, stockListId);
                                        quantityChangeSubject.onNext(quantityChange);
                                    }
                                }
                            }

                            // The click flag is cleared after one focus event, so the focus loss
                            // caused by a row click is skipped once and later edits commit again.
                            if (itemClicked) {
                                itemClicked = false;
                            }
                        }
                    }
                );

            // overrideQty follows the raw text on every change after the first event and becomes
            // null when the field is emptied. manualPickQty, by contrast, only changes on commit.
            ObservableSubscriber.textChanges(itemHolder.quantityField)
                .skip(1)
                .subscribe(
                    new Action1<CharSequence>() {
                        @Override
                        public void call(CharSequence charSequence) {
                            if (!charSequence.toString().isEmpty()) {
                                item.overrideQty = charSequence.toString();
                            } else {
                                item.overrideQty = null;
                            }
                        }
                    }
                );

            attachEditorAction(itemHolder, item);
        } else if (viewType == 1) {
            // Binding the search row focuses its field without opening the keyboard.
            focusFilterField(false);
        }
    }

    /**
     * On the keyboard's Done action, the cursor moves to the end and the keyboard closes. When the
     * value differs from the stored one, focus moves to nameView, the quantity field loses focus,
     * and the focus subscriber in onBindViewHolder does the commit; an unchanged value leaves
     * focus in place, so nothing is emitted.
     */
    private void attachEditorAction(final ManualItemViewHolder itemHolder, final ScanListItem item) {
        itemHolder.quantityField.setOnEditorActionListener(
            new TextView.OnEditorActionListener() {
                @Override
                public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                    if (actionId == EditorInfo.IME_ACTION_DONE) {
                        itemHolder.quantityField.setSelection(
                            itemHolder.quantityField.length(),
                            itemHolder.quantityField.length()
                        );
                        InputMethodManager modManager =
                            (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
                        modManager.hideSoftInputFromWindow(v.getWindowToken(), 0);

                        if (isQuantityChanged(item, itemHolder.quantityField.getText().toString())) {
                            // Put focus on a different field
                            itemHolder.nameView.setFocusable(true);
                            itemHolder.nameView.setFocusableInTouchMode(true);
                            itemHolder.nameView.requestFocus();
                        }
                    }
                    // Returning false leaves the action unconsumed, so the EditText's default Done
                    // handling still runs.
                    return false;
                }
            }
        );
    }

    /**
     * A null manualPickQty counts as 0 and empty text counts as "0", so an untouched empty row
     * reports no change. Text that is not a valid int, such as one too large, is no change either.
     */
    private boolean isQuantityChanged(ScanListItem item, String qty) {
        if (qty.isEmpty()) {
            qty = "0";
        }

        Integer jobQty = item.manualPickQty != null ? item.manualPickQty : 0;

        try {
            // Integer equality compares values, so a stored 3 and the text "03" count as
            // unchanged, while a stored 3 and "4" count as changed.
            if (!jobQty.equals(Integer.valueOf(qty))) {
                return true;
            }
        } catch (NumberFormatException e) {
            return false;
        }

        return false;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View row;
        if (viewType == 2) {
            row = LayoutInflater.from(parent.getContext()).inflate(ViewIds.itemRow, parent, false);
            return new ManualItemViewHolder(row);
        } else if (viewType == 1) {
            // The search row is inflated once and the same holder is returned for every type 1
            // request. The search field therefore keeps its text across notifyDataSetChanged
            // calls, and focusFilterField reaches the field in use.
            if (filterHolder == null) {
                row = LayoutInflater.from(parent.getContext()).inflate(ViewIds.filterRow, parent, false);
                filterHolder = new ManualFilterViewHolder(row, typeface);
            }

            return filterHolder;
        } else {
            return filterHolder;
        }
    }

    public class ManualItemViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        TextView nameView;
        TextView codeView;
        EditText quantityField;
        TextView noteView;
        TextView headerView;

        public ManualItemViewHolder(@NonNull View itemView) {
            super(itemView);
            this.nameView = itemView.findViewById(IdRes.nameViewId);
            this.codeView = itemView.findViewById(IdRes.codeViewId);
            this.quantityField = itemView.findViewById(IdRes.quantityFieldId);
            this.headerView = itemView.findViewById(IdRes.headerViewId);
            this.headerView.setText(activity.getString(StringRes.manualHeader));
            this.noteView = itemView.findViewById(IdRes.noteViewId);
            applyTypefaces();
            itemView.setOnClickListener(this);
        }

        /**
         * Shows an empty quantity field for a null manualPickQty, so an untouched row reads blank
         * rather than 0.
         */
        private void bind(ScanListItem item) {
            nameView.setText(item.getDisplayNumber());
            codeView.setText(item.getDisplayName());
            String qty = "";
            if (item.manualPickQty != null) {
                qty = String.valueOf(item.manualPickQty);
            }

            quantityField.setText(qty);

            // Both visibility branches are set on each bind, so the note shows only for items with
            // a purchase unit: the prefix string, a space, then purchaseUnitQty.
            if (item.hasPurchaseUnit()) {
                String dispText = activity.getResources().getString(StringRes.itemNotePrefix);
                dispText += " ";
                dispText += item.purchaseUnitQty;
                noteView.setText(dispText);
                noteView.setVisibility(View.VISIBLE);
            } else {
                noteView.setVisibility(View.GONE);
            }
        }

        private void applyTypefaces() {
            this.nameView.setTypeface(typeface);
            this.codeView.setTypeface(typeface);
            this.quantityField.setTypeface(typeface);
        }

        @Override
        public void onClick(View view) {
            // The flag is set before the new activity starts, so the focus loss that follows is
            // not taken as a quantity commit.
            itemClicked = true;
            int itemPosition = getAdapterPosition();
            Intent intent = new Intent(activity, ScanAndStockFragmentActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.putExtra("currentFragment", "scanConfirmation");
            intent.putExtra("stockListTypeKey", stockListType);
            intent.putExtra("fromManualPick", true);
            intent.putExtra("stockListIdKey", stockListId);

            // The position is read against visibleItems, so a click while filtered opens the item
            // shown in that row, not the one at the same index of the full list.
            ScanListItem item = visibleItems.get(itemPosition);

            Bundle bundleOfItem = new Bundle();
            bundleOfItem.putParcelableArrayList("stockConduitSupplierBranchInfo", suppliers);
            bundleOfItem.putParcelable("scanItemList", item);
            intent.putExtra("commonBundleForAllScanAndStockItems", bundleOfItem);

            activity.startActivity(intent);
        }
    }

    public class ManualFilterViewHolder extends RecyclerView.ViewHolder {
        public TextView searchField;
        public ImageView clearButton;
        public ImageView searchIcon;

        /**
         * Built once per adapter by onCreateViewHolder. The clear button and search icon swap
         * places depending on whether the query holds non-blank text.
         */
        public ManualFilterViewHolder(View itemView, Typeface typeface) {
            super(itemView);
            itemView.setVisibility(View.VISIBLE);
            searchField = itemView.findViewById(IdRes.searchFieldId);
            searchField.setHint(activity.getResources().getString(StringRes.searchHint));
            searchField.setTypeface(typeface);
            searchField.clearFocus();

            clearButton = (ImageView) itemView.findViewById(IdRes.clearButtonId);
            clearButton.setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Clearing the text resets the filter to the full list and closes the
                        // keyboard.
                        searchField.setText("");
                        getFilter().filter("");
                        InputMethodManager imm =
                            (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
                        imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
                    }
                }
            );

            searchIcon = (ImageView) itemView.findViewById(IdRes.searchIconId);

            clearButton.setVisibility(View.GONE);
            searchIcon.setVisibility(View.VISIBLE);

            ObservableSubscriber.textChanges(searchField)
                .subscribe(
                    new Action1<CharSequence>() {
                        @Override
                        public void call(CharSequence charSequence) {
                            // A blank query such as "   " hides the clear button and restores the
                            // full list. A non-blank query is passed untrimmed, so its spaces
                            // reach matchesQuery.
                            if (charSequence.toString().trim().length() > 0) {
                                getFilter().filter(charSequence.toString());
                                clearButton.setVisibility(View.VISIBLE);
                                searchIcon.setVisibility(View.GONE);
                            } else {
                                clearButton.setVisibility(View.GONE);
                                searchIcon.setVisibility(View.VISIBLE);
                                getFilter().filter("");
                            }
                        }
                    }
                );

            searchField.setOnEditorActionListener(
                new TextView.OnEditorActionListener() {
                    @Override
                    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                        // Search only closes the keyboard, since filtering has already run as the
                        // text changed.
                        if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                            InputMethodManager imm =
                                (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
                            imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
                        }

                        return false; // don't consume the action
                    }
                }
            );
        }
    }
}
