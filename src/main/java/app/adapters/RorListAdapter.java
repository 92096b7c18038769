/*
 * Shows a searchable, checkable list of stock rows. A search header sits at position 0 and, when
 * special instructions exist, an instructions row sits at position 1; both are placeholder items
 * inserted into the item list itself. Text typed in the header runs getFilter, which builds the
 * visible list off the main thread and swaps it in on publish. In mode "w", the checkbox, a row
 * tap and the quantity field write checked state and pickQty to the item and emit it on
 * selectionSubject. In "p" and "r" rows are read-only. Each bind re-emits the map filled from
 * checkbox events.
 */
package app.adapters;

import android.app.Activity;
import android.content.Context;
import android.graphics.Typeface;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;

import com.selveno.presentation.R;
import app.util.FontLoader;

import com.selveno.domain.models.stock.RorListItem;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;

import bindings.ObservableSubscriber;

public class RorListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> implements Filterable {
    public rx.subjects.PublishSubject<Object> clickSubject = rx.subjects.PublishSubject.create();
    /**
     * Emits itemsById after every onBindViewHolder call. The map is assigned once in the
     * constructor, so the same instance is sent each time and later puts show up in it.
     */
    public rx.subjects.PublishSubject<LinkedHashMap<Integer, RorListItem>> itemsSubject = rx.subjects.PublishSubject.create();
    /**
     * Emits an item after its checked state or pickQty is updated from the row controls. Those
     * listeners are only attached in mode "w".
     */
    public rx.subjects.PublishSubject<RorListItem> selectionSubject = rx.subjects.PublishSubject.create();
    /**
     * Full list including the placeholder rows. The constructor inserts the placeholders into the
     * caller's list, not into a copy.
     */
    private List<RorListItem> allItems;
    /**
     * Either allItems itself or a filtered list. getItemCount and every position lookup read this
     * list.
     */
    private List<RorListItem> visibleItems;
    private Activity activity;
    private Typeface typeface;
    /**
     * Only one header holder is ever created; onCreateViewHolder returns this same instance for
     * every header request. requestHeaderFocus casts it, so it must exist before that call.
     */
    private RecyclerView.ViewHolder headerHolder;
    /**
     * Keyed by itemLineNumber in first-insert order. A repeated key replaces the item, and entries
     * stay when a box is unchecked because the put happens for both states.
     */
    private LinkedHashMap<Integer, RorListItem> itemsById;
    /**
     * Order type, compared ignoring case. "w" makes rows editable; "p" or "r" dims rows without a
     * pick quantity; any other value adds no row behaviour.
     */
    private String mode;
    private String specialInstructions;

    public RorListAdapter(
            Activity activity,
            List<RorListItem> allItems,
            String orderType,
            String specialInstructions
    ) {
        this.specialInstructions = specialInstructions;
        this.activity = activity;
        // The filter placeholder must go in first so the instructions placeholder lands at index 1
        // behind it, matching the positions getItemViewType assumes.
        this.allItems = addFilterItem(allItems);
        this.allItems = addInstructionsItem(this.allItems);
        visibleItems = this.allItems;
        typeface = FontLoader.getTypeface(activity);
        itemsById = new LinkedHashMap<>();
        mode = orderType;
    }

    /**
     * Tapping anywhere on the row flips the checkbox. The flip goes through the checkbox's change
     * listener, so state updates and emissions happen there, not here.
     */
    private void bindRowClickListener(final RorListAdapter.RorItemHolder holder, final RorListItem listItem) {
        holder.rowLayout.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                boolean checked = (!holder.checkBox.isChecked());
                holder.checkBox.setChecked(checked);
            }

        });
    }

    /**
     * Commits a typed quantity when the field loses focus and keeps the checkbox in step. A
     * positive value on an unchecked row checks it, and zero on a checked row unchecks it. Those
     * two cases return early because toggling the box makes the listener from bindCheckListener
     * re-read the field, store pickQty and emit. Example: pickQty is null, the user types 3 on an
     * unchecked row and leaves the field; 3 differs from 0, so the box is checked and the check
     * listener sets pickQty to 3.
     */
    private void bindQuantityListener(final RorListAdapter.RorItemHolder holder, final RorListItem listItem) {
        // skip the initial focus state, react only to focus changes
        viewevents.FocusObservables.focusChanges(holder.quantityEdit)
                .skip(1)
                .subscribe(new rx.functions.Action1<Boolean>() {
                    @Override
                    public void call(Boolean isFocusGained) {
                        // Reading an empty field puts "0" back into it and counts it as 0. Text
                        // that is not a valid int reads as null.
                        Integer curValue = readQuantity(holder);
                        // Nothing happens on focus gain, on unparseable text, or when the value
                        // equals the stored one. isQuantityChanged is false for null, which also
                        // keeps the unboxing of curValue below from failing.
                        if (!isFocusGained && isQuantityChanged(listItem, curValue)) {
                            if (curValue > 0 && !holder.checkBox.isChecked()) {
                                listItem.setChecked(true);
                                holder.checkBox.setChecked(true);
                                return;
                            } else if (curValue == 0 && holder.checkBox.isChecked()) {
                                listItem.setChecked(false);
                                holder.checkBox.setChecked(false);
                                return;
                            } else {
                                // Reached when the box already matches the value, for example a
                                // checked row changing from 3 to 5.
                                listItem.pickQty = curValue;
                                holder.bindPendingQty(listItem);
                                selectionSubject.onNext(listItem);
                            }
                        }

                    }
                });

    }

    /**
     * A null pickQty counts as 0, so a zero or emptied field on an untouched item is no change. A
     * null curValue, from unparseable text, is never a change.
     */
    private boolean isQuantityChanged(RorListItem listItem, Integer curValue) {
        Integer origValue;
        if (listItem.pickQty != null) {
            origValue = listItem.pickQty;
        } else {
            origValue = 0;
        }
        return (curValue != null && !origValue.equals(curValue));
    }


    /**
     * Every toggle copies the field's current number into pickQty, whether it comes from the user,
     * a row tap or the quantity handler. Unparseable text stores null there.
     */
    private void bindCheckListener(final RorListAdapter.RorItemHolder holder, final RorListItem listItem) {

        holder.checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                listItem.setChecked(isChecked);
                listItem.pickQty = readQuantity(holder);
                holder.bindPendingQty(listItem);
                selectionSubject.onNext(listItem);
            }
        });

    }

    @Override
    public Filter getFilter() {
        // A new Filter is built on each call, and the header calls this for every text change.
        return new Filter() {
            @Override
            protected FilterResults performFiltering(CharSequence charSequence) {
                // Filtering runs off the main thread and only builds the result list.
                // publishResults assigns visibleItems on the main thread before notifying.
                String sTriggerWord = charSequence.toString();
                List<RorListItem> resultList;
                // Empty text returns the full list. The header sends "" for whitespace-only text
                // because it trims before deciding.
                if (sTriggerWord.isEmpty()) {
                    resultList = allItems;
                } else {
                    List<RorListItem> filteredList = new ArrayList<>();

                    // The placeholders are re-added first so the filtered list keeps the header at
                    // 0 and the instructions at 1. When instructions are present, getItemViewType
                    // decides by position alone.
                    addFilterItem(filteredList);
                    addInstructionsItem(filteredList);

                    for (RorListItem item : allItems) {
                        if (matchesFilter(item, sTriggerWord)) {
                            filteredList.add(item);
                        }
                    }
                    resultList = filteredList;
                }
                FilterResults filterResults = new FilterResults();
                filterResults.values = resultList;
                return filterResults;
            }

            @Override
            protected void publishResults(CharSequence charSequence, FilterResults filterResults) {

                List<RorListItem> filteredItems = (List<RorListItem>) filterResults.values;
                // The query is checked again here, so an empty query shows allItems itself.
                if (charSequence.toString().isEmpty()) {
                    visibleItems = allItems;
                    notifyDataSetChanged();
                } else {
                    visibleItems = filteredItems;
                    notifyDataSetChanged();
                }
            }
        };
    }

    /**
     * Case-insensitive substring match in the default locale against product number, product name,
     * customer number and customer name; null fields never match. Example: "cab" matches a
     * productName of "Cable".
     */
    private boolean matchesFilter(RorListItem item, String sTriggerWord) {
        boolean stockNum = item.productNum != null && item.productNum.toLowerCase(Locale.getDefault()).contains(sTriggerWord.toLowerCase(Locale.getDefault()));
        boolean stockName = item.productName != null && item.productName.toLowerCase(Locale.getDefault()).contains(sTriggerWord.toLowerCase(Locale.getDefault()));
        boolean custStockNum = item.customerProductNum != null && item.customerProductNum.toLowerCase(Locale.getDefault()).contains(sTriggerWord.toLowerCase(Locale.getDefault()));
        boolean custStockName = item.customerProductName != null && item.customerProductName.toLowerCase(Locale.getDefault()).contains(sTriggerWord.toLowerCase(Locale.getDefault()));
        return stockNum || stockName || custStockNum || custStockName;
    }

    @Override
    public int getItemCount() {
        return visibleItems.size();
    }

    private void resetQuantity(RorListAdapter.RorItemHolder holder) {
        holder.quantityEdit.setText("0");
    }

    /**
     * Returns the parsed int, 0 for an empty field, or null for text that is not an int such as
     * "1a".
     */
    private Integer readQuantity(RorListAdapter.RorItemHolder holder) {
        String qty = holder.quantityEdit.getText().toString();
        if (qty.isEmpty()) {
            resetQuantity(holder);
            return 0;
        } else {
            // parseInt also rejects numbers beyond int range, so those read as null too.
            try {
                return Integer.parseInt(holder.quantityEdit.getText().toString());
            } catch (NumberFormatException e) {
                return null;
            }
        }
    }

    /**
     * With instructions present, the type depends on position alone: 0 for the header, 1 for the
     * instructions, 2 for item rows. Without them, only an item keyed "Filter_Item" is a header.
     */
    @Override
    public int getItemViewType(int position) {
        if (specialInstructions != null && !specialInstructions.isEmpty()) {
            if (position == 0) {
                return 0;
            } else if (position == 1) {
                return 1;
            } else {
                return 2;
            }
        } else {
            return !visibleItems.get(position).key.equals("Filter_Item") ? 2 : 0;
        }
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        int viewType = getItemViewType(position);
        if (viewType == 2) {
            // Item holders are kept out of recycling because each bind attaches new listeners that
            // capture this specific item.
            holder.setIsRecyclable(false);
            RorListAdapter.RorItemHolder itemHolder = (RorListAdapter.RorItemHolder) holder;

            RorListItem listItem = visibleItems.get(position);
            itemHolder.bind(listItem);
            // Records each check change of this row in itemsById under its line number.
            bindings.CheckBoxObservables.checkedChanges(itemHolder.checkBox)
                    .subscribe(new rx.functions.Action1<Boolean>() {
                        @Override
                        public void call(Boolean isChecked) {
                            listItem.setChecked(isChecked);
                            itemsById.put(listItem.itemLineNumber, listItem);
                        }
                    });

            // Only "w" rows get editing listeners. "p" and "r" rows are only disabled and faded
            // when pickQty is null or 0.
            if (mode.equalsIgnoreCase("w")) {
                bindQuantityListener(itemHolder, listItem);
                bindRowClickListener(itemHolder, listItem);
                bindCheckListener(itemHolder, listItem);
            } else if (mode.equalsIgnoreCase("p") || mode.equalsIgnoreCase("r")) {
                itemHolder.updateEnabled(listItem);
            }

        } else {
            if(viewType == 0) {
                // Binding the header re-focuses the search field without raising the keyboard.
                requestHeaderFocus(false);
            } else if (viewType == 1) {
                ((InstructionsHolder)holder).bindText(specialInstructions);
            }

        }
        //notify all items selections
        itemsSubject.onNext(itemsById);

    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {

        if (viewType == 2) {
            View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.app_ror_search_row, parent, false);
            return new RorListAdapter.RorItemHolder(itemView);
        } else if (viewType == 1) {
            View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.app_ror_instructions_row, parent, false);
            return new RorListAdapter.InstructionsHolder(itemView, typeface);
        }
        else {
            // The header view is inflated once and then reused; every later header request gets
            // the cached holder.
            if (viewType == 0 && headerHolder == null) {
                View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.app_search_header, parent, false);
                headerHolder = new RorListAdapter.SearchHeaderHolder(itemView, typeface);
            }
            return headerHolder;
        }
    }

    /**
     * Needs the header holder to have been created by onCreateViewHolder. The keyboard call is
     * posted to the field with no delay, so it runs on a later main-thread pass after the focus
     * request.
     */
    public void requestHeaderFocus(boolean raiseSoftKeyboard) {
        ((RorListAdapter.SearchHeaderHolder)headerHolder).searchField.requestFocus();
        if (raiseSoftKeyboard) {
            ((RorListAdapter.SearchHeaderHolder)headerHolder).searchField.postDelayed(new Runnable() {
                @Override
                public void run() {
                    InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.showSoftInput(((RorListAdapter.SearchHeaderHolder) headerHolder).searchField, 0);
                }
            }, 0);
        }
    }

    /**
     * Inserts the header placeholder at index 0 of the given list in place and returns that same
     * list. A null list is returned as null.
     */
    private List<RorListItem> addFilterItem(List<RorListItem> allItems) {
        if (allItems != null) {
            RorListItem filter = new RorListItem("Filter_Item");
            allItems.add(0, filter);
        }
        return allItems;
    }

    /**
     * Inserts the instructions placeholder at index 1 only when instructions are non-empty. The
     * list must already hold the header placeholder at index 0.
     */
    private List<RorListItem> addInstructionsItem(List<RorListItem> allItems) {
        if (specialInstructions != null && !specialInstructions.isEmpty()) {
            RorListItem instructions = new RorListItem("Special_Instructions");
            allItems.add(1, instructions);
        }
        return allItems;
    }

    /**
     * Search row whose text drives the adapter filter. It shows a clear button instead of the
     * search icon while the trimmed text is non-empty.
     */
    public class SearchHeaderHolder extends RecyclerView.ViewHolder {

        public TextView searchField;
        public ImageView searchIcon;
        public ImageView clearButton;

        public SearchHeaderHolder(View itemView, Typeface typeface) {
            super(itemView);
            itemView.setVisibility(View.VISIBLE);
            searchField = this.itemView.findViewById(R.id.tv_header);
            searchField.setHint(activity.getResources().getString(R.string.StockSearchHeader_SearchHintText));
            searchField.setTypeface(typeface);
            searchField.clearFocus();
            clearButton = itemView.findViewById(R.id.clear_btn);

            // The clear button empties the field, shows the full list and hides the keyboard.
            clearButton.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    searchField.setText("");
                    getFilter().filter("");

                    InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
                }
            });

            searchIcon = itemView.findViewById(R.id.search_icon);
            clearButton.setVisibility(View.GONE);
            searchIcon.setVisibility(View.VISIBLE);

            ObservableSubscriber.textChanges(searchField)
                    .subscribe(new rx.functions.Action1<CharSequence>() {
                        @Override
                        public void call(CharSequence sTriggerWord) {
                            // Text made only of spaces counts as empty. Other text is passed
                            // untrimmed to the filter, so surrounding spaces are part of the
                            // match.
                            if (sTriggerWord.toString().trim().length() > 0) {

                                getFilter().filter(sTriggerWord.toString());
                                //show Icon Button
                                clearButton.setVisibility(View.VISIBLE);
                                searchIcon.setVisibility(View.GONE);
                            } else {
                                clearButton.setVisibility(View.GONE);
                                searchIcon.setVisibility(View.VISIBLE);
                                getFilter().filter("");
                            }
                        }
                    });
            // The search key only hides the keyboard. Returning false leaves the default editor
            // handling in place.
            searchField.setOnEditorActionListener(new TextView.OnEditorActionListener() {
                @Override
                public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                    if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                        InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
                        imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
                    }
                    return false;
                }
            });

        }
    }

    /**
     * Row for one stock item. checkable is true only in mode "w"; otherwise the quantity field is
     * disabled and the checkbox hidden.
     */
    public class RorItemHolder extends RecyclerView.ViewHolder {

        TextView codeView;
        TextView nameView;
        TextView infoView;
        EditText quantityEdit;
        CheckBox checkBox;
        ConstraintLayout rowLayout;
        TextView noteView;
        TextView pendingView;
        boolean checkable;

        /**
         * Fills the row from the item, and the field shows getPickOrOrderedQty. The checkbox is
         * only ever set to checked here, when the row is checkable and the item is checked or has
         * a pick quantity; it is never cleared.
         */
        private void bind(RorListItem stockListItem) {
            String stockCode = stockListItem.getDisplayNumber();
            String stockName = stockListItem.getDisplayName();
            nameView.setText(stockCode);
            codeView.setText(stockName);
            bindNote(stockListItem);
            bindPendingQty(stockListItem);
            String curVal = String.valueOf(stockListItem.getPickOrOrderedQty());
            quantityEdit.setText(curVal);

            if (stockListItem.hasPurchaseUnit()) {
                String qty = activity.getString(R.string.purchase_qty_3, stockListItem.purchaseUnitQty);
                infoView.setText(qty);
                infoView.setVisibility(View.VISIBLE);
            } else {
                infoView.setVisibility(View.GONE);
            }

            if ((stockListItem.isChecked() || stockListItem.hasPickQty()) && checkable) {
                checkBox.setChecked(true);
            }
        }

        /**
         * Shows the bin location through the note label when it is non-empty. Otherwise the note
         * view is hidden, and nothing here makes it visible again.
         */
        private void bindNote(RorListItem stockListItem) {
            //set bin numbers if available
            String stockNote = stockListItem.binLocation;
            if (stockNote != null && !stockNote.isEmpty()) {
                String qty = activity.getString(R.string.note_qty_3, stockNote);
                noteView.setText(qty);
            } else {
                noteView.setVisibility(View.GONE);
            }
        }

        /**
         * Disables a row with no pick quantity (null or 0) and fades it to 35% opacity. Rows with
         * a quantity are left unchanged.
         */
        private void updateEnabled(RorListItem stockListItem) {
            if(stockListItem.pickQty == null || stockListItem.pickQty == 0) {
                rowLayout.setEnabled(false); // disables the layout
                rowLayout.setAlpha(0.35f);
            }
        }

        public RorItemHolder(@NonNull View itemView) {
            super(itemView);
            checkBox = itemView.findViewById(R.id.check_box);
            nameView = itemView.findViewById(R.id.tv_STOCK_NUMBER);
            codeView = itemView.findViewById(R.id.tv_STOCK_NAME);
            infoView = itemView.findViewById(R.id.tv_PURCHASE_UNIT);
            quantityEdit = itemView.findViewById(R.id.qty_field);
            quantityEdit.setSelectAllOnFocus(true);

            // mode is read from the enclosing adapter, so it must be set before holders are
            // created.
            checkable = mode.equalsIgnoreCase("w");
            rowLayout = itemView.findViewById(R.id.rorRowlayout);
            if (checkable) {
                setupEditorAction();
                setupClickSelect();
            } else {
                quantityEdit.setEnabled(false);
                checkBox.setVisibility(View.GONE);
            }

            // These two views are looked up before applyTypeface, which sets fonts on them.
            pendingView = itemView.findViewById(R.id.pending_tv);
            noteView = itemView.findViewById(R.id.note_tv);
            applyTypeface();
        }

        private void applyTypeface() {
            nameView.setTypeface(typeface);
            codeView.setTypeface(typeface);
            quantityEdit.setTypeface(typeface);
            pendingView.setTypeface(typeface);
            noteView.setTypeface(typeface);
            infoView.setTypeface(typeface);

        }

        /**
         * The pending amount is qtyOrdered when the item reports a quantity change, and 0
         * otherwise. The label is hidden when that amount is 0 or equals getPickOrOrderedQty.
         * Example: qtyOrdered 4 while getPickOrOrderedQty returns 6 shows the label with 4; an
         * item with no change shows nothing.
         */
        private void bindPendingQty(RorListItem listItem) {

            boolean pending = listItem.hasQtyChange();
            int pendingQty = (pending && listItem.qtyOrdered != null) ? listItem.qtyOrdered : 0;
            String pendingStr = String.valueOf(pendingQty);
            String pendingTxt = activity.getString(R.string.rpQtyPending_lbl, pendingStr);
            pendingView.setText(pendingTxt);

            int visibility = listItem.getPickOrOrderedQty() == pendingQty || pendingQty == 0 ? View.GONE : View.VISIBLE;
            pendingView.setVisibility(visibility);
        }


        /**
         * On Done, the cursor moves to the end and the keyboard hides. Focus then moves to the
         * name view, which must first be made focusable. That focus loss makes the quantity
         * field's focus handler commit the typed value.
         */
        private void setupEditorAction() {
            quantityEdit.setOnEditorActionListener(new TextView.OnEditorActionListener() {
                @Override
                public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                    if (actionId == EditorInfo.IME_ACTION_DONE) {
                        quantityEdit.setSelection(quantityEdit.length(), quantityEdit.length());
                        InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
                        imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
                        nameView.setFocusable(true);
                        nameView.setFocusableInTouchMode(true);
                        nameView.requestFocus();
                    }
                    return false;
                }
            });
        }

        /**
         * Selects all the text on every tap, not only when the field first gains focus.
         */
        private void setupClickSelect() {
            quantityEdit.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    quantityEdit.setSelection(0, quantityEdit.length());
                }
            });

        }

    }

    /**
     * Row that shows the special instructions text in the shared typeface.
     */
    public class InstructionsHolder extends RecyclerView.ViewHolder {
        private TextView label;

        public InstructionsHolder(@NonNull View itemView, Typeface typeface) {
            super(itemView);
            label = itemView.findViewById(R.id.special_instruction_text);
            applyTypeface(typeface);
        }

        private void applyTypeface(Typeface typeface) {
            label.setTypeface(typeface);
        }

        public void bindText(String specialInstructions) {
            label.setText(specialInstructions);
        }
    }

}
