/*
 * Adapts a flat list of category and part items for a ListView. The constructor sets each
 * category's starting expanded flag and icon, and subscribes so that every stock or price update
 * redraws the list. It then copies every category and every enabled part into visibleItems, which
 * all adapter queries read. getView builds category rows and part rows on recycled LinearLayouts
 * and wires their taps to the public subjects. The Filter replaces visibleItems with matching
 * parts only and records filterText, which later decides whether a category tap rebuilds the full
 * list. allItems is the caller's list itself, not a copy.
 */
package app.ui.adapters;

import android.content.Context;
import android.graphics.Typeface;
import android.util.Pair;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.selveno.domain.models.partsList.PartsList;
import com.selveno.presentation.R;

import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import app.productdetail.model.CategoryItem;
import app.productdetail.model.ListItem;
import app.productdetail.model.ProductItem;
import rx.subjects.PublishSubject;

/**
 * The parts list of a model: category rows, each followed by its parts, then the parts without a
 * category. A tap on a category shows or hides its parts (their enabled flag) and asks for the
 * stock and price of the parts it opened (selectionChanges: the category's position and its part
 * count). A tap on a part emits its position on categoryClicks, its add-to-cart button on
 * detailClicks. The filter keeps the parts whose number or description contains the text and
 * emits them on filteredResults.
 */
public class PricingListAdapter extends BaseAdapter implements Filterable {
    /**
     * Emits the position of a tapped part row, never of a category row; the position indexes
     * visibleItems as it was when the row was drawn.
     */
    public final PublishSubject<Integer> categoryClicks = PublishSubject.create();
    public final PublishSubject<Integer> detailClicks = PublishSubject.create();
    /**
     * First is the category's position in visibleItems, second the number of part rows directly
     * after it, capped at the category's count.
     */
    public final PublishSubject<Pair<Integer, Integer>> selectionChanges = PublishSubject.create();
    /**
     * Receives a copy of visibleItems after each filter pass, so subscribers cannot change the
     * adapter's own list.
     */
    public final PublishSubject<Object> filteredResults = PublishSubject.create();
    /**
     * Backs getCount, getItem and getView; restoreAllItems and publishResults replace this list
     * rather than editing it.
     */
    public List<ListItem> visibleItems = new ArrayList<>();

    private final Context context;
    private final ArrayList<ListItem> allItems;
    /**
     * Null means no filter is applied; publishResults sets it from the constraint, and
     * beginFiltering and clearFilter reset it.
     */
    private String filterText;
    /**
     * Always US currency format whatever the device locale, e.g. 12.5 is shown as $12.50.
     */
    private final NumberFormat currency = NumberFormat.getCurrencyInstance(Locale.US);

    public PricingListAdapter(Context context, ArrayList<ListItem> items) {
        this.context = context;
        this.allItems = items;
        for (int i = 0; i < items.size(); i++) {
            if (items.get(i) instanceof CategoryItem) {
                CategoryItem category = (CategoryItem) items.get(i);
                // A category starts expanded only when the very next item is an enabled part; a
                // category that is last, or is followed by another category, starts collapsed.
                category.expanded = i + 1 < items.size() && items.get(i + 1) instanceof ProductItem && items.get(i + 1).enabled;
                category.iconResId = category.expanded ? R.drawable.ic_expanded : R.drawable.ic_collapsed;
            } else if (items.get(i) instanceof ProductItem) {
                // A part's stock and price come after the list shows: its row is drawn again then.
                ProductItem part = (ProductItem) items.get(i);
                // observeOn moves each redraw to the main thread, where notifyDataSetChanged has
                // to run; every stock or price emission causes one full redraw.
                part.inventorySubject.observeOn(rx.android.schedulers.AndroidSchedulers.mainThread()).subscribe(value -> notifyDataSetChanged());
                part.pricingSubject.observeOn(rx.android.schedulers.AndroidSchedulers.mainThread()).subscribe(value -> notifyDataSetChanged());
            }
        }
        // Fills visibleItems so getCount is valid before the list first asks for rows.
        restoreAllItems();
    }

    /**
     * Shows every category and every enabled part, as before any filter.
     */
    public void restoreAllItems() {
        // Keeps allItems order; categories are always kept, and parts only when enabled.
        visibleItems = new ArrayList<>();
        for (ListItem item : allItems) {
            if (item instanceof CategoryItem || item.enabled) {
                visibleItems.add(item);
            }
        }
    }

    /**
     * Only resets filterText; visibleItems keeps the last filter result until restoreAllItems or
     * another filter pass replaces it.
     */
    public void beginFiltering() {
        filterText = null;
    }

    /**
     * Resets every item's hidden flag, but visibleItems stays as the last filter left it until
     * restoreAllItems rebuilds it.
     */
    public void clearFilter() {
        filterText = null;
        for (ListItem item : allItems) {
            item.hidden = false;
        }
    }

    @Override
    public Filter getFilter() {
        // A new Filter on each call; performFiltering runs on a worker thread and reads allItems,
        // while publishResults runs on the main thread and swaps visibleItems.
        return new Filter() {
            @Override
            protected FilterResults performFiltering(CharSequence constraint) {
                // A null constraint becomes an empty string, and every non-null part contains an
                // empty string, so a blank query returns every such part, disabled ones included,
                // and no categories.
                String text = constraint == null ? "" : constraint.toString().trim().toLowerCase(Locale.getDefault());
                List<ListItem> matches = new ArrayList<>();
                for (ListItem item : allItems) {
                    // Categories never match, so a filter result holds only parts, in allItems
                    // order.
                    if (item instanceof ProductItem && matches(((ProductItem) item).part, text)) {
                        matches.add(item);
                    }
                }
                FilterResults results = new FilterResults();
                results.values = matches;
                results.count = matches.size();
                return results;
            }

            @Override
            @SuppressWarnings("unchecked")
            protected void publishResults(CharSequence constraint, FilterResults results) {
                // Stores the untrimmed constraint; a null constraint brings filterText back to
                // null, so category taps rebuild the full list again.
                filterText = constraint == null ? null : constraint.toString();
                visibleItems = new ArrayList<>((List<ListItem>) results.values);
                notifyDataSetChanged();
                filteredResults.onNext(new ArrayList<>(visibleItems));
            }
        };
    }

    /**
     * Case-insensitive substring test against the number or description, using the default locale;
     * a null field counts as empty, e.g. the text 45 matches the part number AB-4512.
     */
    private static boolean matches(PartsList part, String text) {
        if (part == null) {
            return false;
        }
        String number = part.partNum == null ? "" : part.partNum.toLowerCase(Locale.getDefault());
        String description = part.partDescription == null ? "" : part.partDescription.toLowerCase(Locale.getDefault());
        return number.contains(text) || description.contains(text);
    }

    @Override
    public int getCount() {
        return visibleItems.size();
    }

    @Override
    public Object getItem(int position) {
        return visibleItems.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Ids are positions, so they change whenever visibleItems is replaced.
        return position;
    }

    @Override
    public int getViewTypeCount() {
        // Two view types make the ListView hand categoryRow only recycled category rows and
        // partRow only part rows, so a reused row already has the right orientation.
        return 2;
    }

    @Override
    public int getItemViewType(int position) {
        return visibleItems.get(position) instanceof CategoryItem ? 0 : 1;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ListItem item = visibleItems.get(position);
        if (item instanceof CategoryItem) {
            return categoryRow(position, (CategoryItem) item, convertView);
        }
        return partRow(position, (ProductItem) item, convertView);
    }

    private View categoryRow(final int position, final CategoryItem category, View convertView) {
        // Reuses a recycled row; otherwise it makes a new horizontal one.
        LinearLayout row = convertView instanceof LinearLayout ? (LinearLayout) convertView : newRow(LinearLayout.HORIZONTAL);
        // A recycled row still holds the previous category's views, so they are dropped before the
        // row is rebuilt.
        row.removeAllViews();
        row.setGravity(Gravity.CENTER_VERTICAL);
        TextView title = new TextView(context);
        title.setTypeface(title.getTypeface(), Typeface.BOLD);
        title.setText(category.title + " (" + category.count + ")");
        // Zero width with weight 1 lets the title take the space the icon leaves, which keeps the
        // icon at the end of the row.
        row.addView(title, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
        ImageView icon = new ImageView(context);
        icon.setImageResource(category.iconResId);
        row.addView(icon);
        // Holds the last row drawn for this category; recycling may later give that row to another
        // category.
        category.view = row;
        row.setOnClickListener(v -> toggleCategory(category));
        return row;
    }

    /**
     * Flips expanded and its icon, and rebuilds visibleItems only when no filter is set, then
     * redraws. On expand it counts the part rows after the category up to the next category or
     * category.count. For example, a category at position 3 with count 4, followed by three parts
     * and then another category, emits (3, 3). While a filter is set visibleItems has no
     * categories, so indexOf gives -1 and only itemClicks fires.
     */
    private void toggleCategory(CategoryItem category) {
        category.itemClicks.onNext(category);
        category.expanded = !category.expanded;
        category.iconResId = category.expanded ? R.drawable.ic_expanded : R.drawable.ic_collapsed;
        if (filterText == null) {
            restoreAllItems();
        }
        notifyDataSetChanged();
        int position = visibleItems.indexOf(category);
        if (category.expanded && position >= 0) {
            int children = 0;
            for (int i = position + 1; i < visibleItems.size() && visibleItems.get(i) instanceof ProductItem
                    && children < category.count; i++) {
                children++;
            }
            if (children > 0) {
                selectionChanges.onNext(new Pair<>(position, children));
            }
            // loadMore receives the position even when no part rows follow.
            category.loadMore.onNext(position);
        }
    }

    private View partRow(final int position, final ProductItem item, View convertView) {
        LinearLayout row = convertView instanceof LinearLayout ? (LinearLayout) convertView : newRow(LinearLayout.VERTICAL);
        row.removeAllViews();
        PartsList part = item.part;
        TextView number = new TextView(context);
        number.setTypeface(number.getTypeface(), Typeface.BOLD);
        number.setText(part == null ? "" : part.partNum);
        row.addView(number);
        TextView description = new TextView(context);
        description.setText(part == null ? "" : part.partDescription);
        row.addView(description);
        TextView stock = new TextView(context);
        // Stock shows only for a non-negative quantity; otherwise the empty view is still added,
        // so every part row has the same children.
        if (item.inventory != null && item.inventory.totalQtyAvailable != null && item.inventory.totalQtyAvailable >= 0) {
            stock.setText(context.getString(R.string.inventory_available_count, item.inventory.totalQtyAvailable));
        }
        row.addView(stock);
        TextView price = new TextView(context);
        // A missing price, or one of zero or less, leaves the price view blank.
        if (item.pricing != null && item.pricing.price != null && item.pricing.price > 0) {
            price.setText(currency.format(item.pricing.price));
        }
        row.addView(price);
        Button addToCart = new Button(context);
        addToCart.setText(R.string.add_to_cart);
        // Captures the position from this draw, so the tap reports where the row was at that time.
        addToCart.setOnClickListener(v -> detailClicks.onNext(position));
        row.addView(addToCart);
        item.view = row;
        row.setOnClickListener(v -> categoryClicks.onNext(position));
        return row;
    }

    private LinearLayout newRow(int orientation) {
        LinearLayout row = new LinearLayout(context);
        row.setOrientation(orientation);
        // 12dp converted to pixels and truncated, e.g. 24 px at density 2.0.
        int padding = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 12, context.getResources().getDisplayMetrics());
        row.setPadding(padding, padding, padding, padding);
        return row;
    }
}
