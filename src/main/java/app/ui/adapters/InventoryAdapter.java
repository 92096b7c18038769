/*
 * Builds each row in code as a vertical stack of title, number, price, stock and action views,
 * then binds one DetailItem per position with text fallbacks when fields are null. Stock text
 * comes from the inventory map, which is looked up first by itemId and then by itemNumber. The map
 * is never null, and setInventory can replace it; bind reads it each time, so new counts appear as
 * rows are bound again. Taps and action presses are forwarded through two PublishSubjects, each
 * also reachable under a second field name.
 */
package app.ui.adapters;

import android.app.Activity;
import android.graphics.Typeface;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.selveno.domain.models.productDetail.inventorySuccess.DataInventory;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import com.selveno.presentation.R;
import items.DetailItem;
import rx.subjects.PublishSubject;

/**
 * Related products (alternatives, kit items, associated and similar products) with their stock.
 * A tap on a row emits its item on itemClicks (also named itemClickSubject); the row's action
 * button emits the item on infoClicks (also named itemActionSubject). Kit items are listed
 * without the action button.
 */
public class InventoryAdapter extends RecyclerView.Adapter<InventoryAdapter.ItemHolder> {
    public final PublishSubject<DetailItem> itemClicks = PublishSubject.create();
    /**
     * Same subject instance as itemClicks, so a subscriber to either field sees every row tap.
     */
    public final PublishSubject<DetailItem> itemClickSubject = itemClicks;
    public final PublishSubject<Object> infoClicks = PublishSubject.create();
    /**
     * Same subject instance as infoClicks, so both names carry the same action-button events.
     */
    public final PublishSubject<Object> itemActionSubject = infoClicks;

    private final List<DetailItem> items;
    private final boolean kitItems;
    /**
     * Stock keyed by item id or item number; it is never null, because the constructor and
     * setInventory both turn null into an empty LinkedHashMap.
     */
    private Map<String, DataInventory> inventory;

    public InventoryAdapter(Activity activity, List<DetailItem> items) {
        // Delegates with kitItems false and no inventory, so a row's stock text stays empty unless
        // its item is unavailable.
        this(activity, items, false, null);
    }

    public InventoryAdapter(Activity activity, List<DetailItem> items, Map<String, DataInventory> inventory) {
        this(activity, items, false, inventory);
    }

    public InventoryAdapter(Activity activity, List<DetailItem> items, boolean kitItems, Map<String, DataInventory> inventory) {
        // The caller's list is kept by reference, not copied, so changes the caller makes to it
        // show up on the next bind.
        this.items = items;
        this.kitItems = kitItems;
        this.inventory = inventory == null ? new LinkedHashMap<>() : inventory;
    }

    /**
     * Only swaps the map that stockText reads; it does not refresh rows itself.
     */
    public void setInventory(Map<String, DataInventory> inventory) {
        this.inventory = inventory == null ? new LinkedHashMap<>() : inventory;
    }

    @NonNull
    @Override
    public ItemHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        LinearLayout row = new LinearLayout(parent.getContext());
        row.setOrientation(LinearLayout.VERTICAL);
        // Converts 12dp to pixels for the display density, e.g. 24px at density 2.0, and uses it
        // as padding on all four sides.
        int padding = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 12, parent.getResources().getDisplayMetrics());
        row.setPadding(padding, padding, padding, padding);
        row.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        return new ItemHolder(row);
    }

    @Override
    public void onBindViewHolder(@NonNull ItemHolder holder, int position) {
        final DetailItem item = items.get(position);
        // The title falls back to mpn when description is null; the number line prefers mpn, then
        // itemNumber.
        holder.title.setText(item.description != null ? item.description : item.mpn);
        holder.number.setText(item.mpn != null ? item.mpn : item.itemNumber);
        holder.price.setText(item.priceText != null ? item.priceText : "");
        // A null priceText sets the price view to GONE rather than leaving it blank, so it takes
        // no space in the row.
        holder.price.setVisibility(item.priceText != null ? View.VISIBLE : View.GONE);
        holder.stock.setText(stockText(holder.itemView.getContext(), item));
        // Listeners are set again on every bind because holders are recycled; each lambda captures
        // the item for this position.
        holder.itemView.setOnClickListener(v -> itemClicks.onNext(item));
        // The action is hidden in kit lists and for unavailable items; otherwise branch items get
        // a branch-details label and others an add-to-cart label, and both emit on infoClicks.
        holder.action.setVisibility(kitItems || item.unavailable ? View.GONE : View.VISIBLE);
        holder.action.setText(item.isBranch ? R.string.inventory_branch_details : R.string.add_to_cart);
        holder.action.setOnClickListener(v -> infoClicks.onNext(item));
    }

    private String stockText(android.content.Context context, DetailItem item) {
        // Unavailable items show the unavailable text without consulting the inventory map.
        if (item.unavailable) {
            return context.getString(R.string.inventory_unavailable);
        }
        // itemNumber is tried only when the itemId lookup misses, e.g. an entry stored only under
        // the item number is found by the second get.
        DataInventory stock = inventory.get(item.itemId);
        if (stock == null && item.itemNumber != null) {
            stock = inventory.get(item.itemNumber);
        }
        // Missing stock, a null count or a negative count all give an empty string; a count of
        // zero is still shown.
        if (stock == null || stock.totalQtyAvailable == null || stock.totalQtyAvailable < 0) {
            return "";
        }
        return context.getString(R.string.inventory_available_count, stock.totalQtyAvailable);
    }

    @Override
    public int getItemCount() {
        // A null list is treated as empty.
        return items == null ? 0 : items.size();
    }

    /**
     * Keeps the five child views created once per row, so binding sets them directly without
     * searching the view tree.
     */
    static class ItemHolder extends RecyclerView.ViewHolder {
        final TextView title;
        final TextView number;
        final TextView price;
        final TextView stock;
        final Button action;

        ItemHolder(LinearLayout row) {
            super(row);
            title = new TextView(row.getContext());
            // Keeps the current typeface family and changes only its style to bold.
            title.setTypeface(title.getTypeface(), Typeface.BOLD);
            number = new TextView(row.getContext());
            price = new TextView(row.getContext());
            stock = new TextView(row.getContext());
            action = new Button(row.getContext());
            row.addView(title);
            row.addView(number);
            row.addView(price);
            row.addView(stock);
            row.addView(action);
        }
    }
}
