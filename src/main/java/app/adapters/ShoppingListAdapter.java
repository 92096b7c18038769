/*
 * Renders a mixed list of shopping-list entries in a RecyclerView. An entry whose getPosition is
 * non-null becomes a header row that shows a string resource, and any other entry becomes an item
 * row with date, count and status colours. getItemViewType picks the row kind, and
 * onCreateViewHolder inflates the matching layout. onBindViewHolder casts the holder back and
 * calls its bind, which reads the entry from the shared items list at the holder's adapter
 * position. Clicks on item rows are pushed to the public itemClicks subject.
 */
package app.adapters;

import android.app.Activity;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import resources.ColorRes;
import resources.IdRes;
import app.resources.ViewIds;

import com.selveno.domain.models.stock.scanAndStockTruck.ShoppingListItem;
import com.selveno.domain.models.stock.stockCardList.StockListItem;

import java.util.List;
import java.util.Locale;

import events.EventSubject;

import app.util.AppStringProvider;
import app.util.AppUtils;
import app.util.FontLoader;

public class ShoppingListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * Both holder types index into this list by adapter position, so its contents and order must
     * match what the RecyclerView was last notified of.
     */
    private List<ShoppingListItem> items;
    private Activity activity;
    private Typeface typeface;
    /**
     * Each tap on an item row emits that row's entry. Header rows register no listener and emit
     * nothing.
     */
    public EventSubject<ShoppingListItem> itemClicks;

    public ShoppingListAdapter(Activity activity, List<ShoppingListItem> items, StockListItem list) {
        this.activity = activity;
        this.items = items;
        // The font is loaded once here and shared by every item holder the adapter creates.
        this.typeface = FontLoader.load(activity);
        this.itemClicks = EventSubject.create();
    }

    @Override
    public int getItemCount() {
        return (items).size();
    }

    // Return the view type based on the position in the list
    @Override
    public int getItemViewType(int position) {
        // A non-null getPosition marks a header, and HeaderViewHolder later uses that value as a
        // string resource id. For example, an entry with a resource id there yields type 2, while
        // an entry with null yields type 1.
        if (items.get(position).getPosition() != null) {
            return 2;
        }
        return 1;
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {

        // The casts rely on onCreateViewHolder having built the matching holder: type 2 gives a
        // HeaderViewHolder, and every other type gives a ShoppingItemViewHolder.
        if (getItemViewType(position) == 1) {
            final ShoppingItemViewHolder viewHolder = (ShoppingItemViewHolder) holder;
            viewHolder.bind();
        } else {
            final HeaderViewHolder headerViewHolder = (HeaderViewHolder) holder;
            headerViewHolder.bind();
        }
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder holder;
        // Check the viewType and inflate the layout accordingly
        if (viewType == 2) {
            // Views are inflated without attaching them to the parent, because the RecyclerView
            // adds them itself.
            View view = LayoutInflater.from(parent.getContext())
                    .inflate(ViewIds.shopping_list_header_row, parent, false);
            holder = new HeaderViewHolder(view);
        } else {
            View view = LayoutInflater.from(parent.getContext())
                    .inflate(ViewIds.shopping_list_item_row, parent, false);
            holder = new ShoppingItemViewHolder(view);
        }
        // Return the newly created ViewHolder
        return holder;
    }

    public class ShoppingItemViewHolder extends RecyclerView.ViewHolder {
        TextView name;
        TextView date;
        TextView quantity;
        ConstraintLayout container;

        public ShoppingItemViewHolder(@NonNull View itemView) {
            super(itemView);
            name = (TextView) itemView.findViewById(IdRes.shopping_name_text);
            date = (TextView) itemView.findViewById(IdRes.shopping_date_text);
            quantity = (TextView) itemView.findViewById(IdRes.shopping_quantity_text);
            container = (ConstraintLayout) itemView.findViewById(IdRes.shopping_container);
            // Fonts are set once at creation because they never vary per entry, unlike the text
            // and colours set in bind.
            applyTypeface();
        }

        /**
         * Maps the status code to name, badge and count colours. Codes a, p and w each get their
         * own badge colour; m uses the highlight colour for both name and badge; o, r, x, 3 and t
         * use neutral colours. Any other code sets no colours, so the row keeps whatever colours
         * its views already had.
         */
        private void applyStatusStyle(com.selveno.domain.models.stock.scanAndStockTruck.ShoppingListItem item) {
            // The badge is the quantity view's background drawable, which is tinted in place.
            Drawable backgroundShape = quantity.getBackground();
            Locale en = Locale.getDefault();
            // Lowercasing with the default locale makes "A" and "a" hit the same case. The status
            // must be non-null here.
            switch (item.status.toLowerCase(en)) {
                case "a":
                    applyStatusColors(backgroundShape, ColorRes.status_name_text, ColorRes.status_a_badge, ColorRes.status_count_text);
                    break;
                case "p":
                    applyStatusColors(backgroundShape, ColorRes.status_name_text, ColorRes.status_p_badge, ColorRes.status_count_text);
                    break;
                case "w":
                    applyStatusColors(backgroundShape, ColorRes.status_name_text, ColorRes.status_highlight, ColorRes.status_count_text);
                    break;
                case "m":
                    final int purple = ColorRes.status_highlight;
                    applyStatusColors(backgroundShape, purple, purple, ColorRes.status_count_text);
                    break;
                case "o": applyNeutralStyle(backgroundShape);
                    break;
                case "r":  applyNeutralStyle(backgroundShape);
                    break;
                case "x": applyNeutralStyle(backgroundShape);
                    break;
                case "3": applyNeutralStyle(backgroundShape);
                    break;
                case "t": applyNeutralStyle(backgroundShape);
                    break;
                default:
                    break;
            }
        }

        private void applyTypeface() {
            date.setTypeface(typeface);
            name.setTypeface(typeface);
            quantity.setTypeface(typeface);
        }

        private void applyNeutralStyle(Drawable backgroundShape) {
            name.setTextColor(ContextCompat.getColor(activity, ColorRes.neutral_name_text));
            AppUtils.tintDrawable(activity, backgroundShape, ColorRes.neutral_badge);
            quantity.setTextColor(ContextCompat.getColor(activity, ColorRes.neutral_count_text));
        }

        /**
         * All three arguments are colour resource ids, which are resolved against the activity
         * before use.
         */
        private void applyStatusColors(Drawable backgroundShape, int nameColor,
                                       int statusColor, int textColor) {
            name.setTextColor(ContextCompat.getColor(activity, nameColor));
            AppUtils.tintDrawable(activity, backgroundShape, statusColor);
            quantity.setTextColor(ContextCompat.getColor(activity, textColor));
        }

        public void bind() {
            // The position is read from the holder at bind time rather than passed in by
            // onBindViewHolder.
            int position = getAdapterPosition();
            ShoppingListItem item = (items).get(position);
            String expected = AppUtils.formatApiDateTimeGmt(activity, item.requestDate);
            date.setText(expected);
            // The count is shown as a plain decimal, so 12 is displayed as "12".
            quantity.setText(Integer.toString(item.itemCount));

            // Status label and styling
            AppStringProvider provider = new AppStringProvider(activity);
            name.setText(item.describeStatus(provider));
            applyStatusStyle(item);

            // Item click handler
            container.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // This emits the entry captured in this bind call. Because the listener is
                    // replaced on every bind, a recycled row reports its current entry.
                    itemClicks.onNext(item);
                }
            });
        }
    }

    public class HeaderViewHolder extends RecyclerView.ViewHolder {
        private TextView date;

        public HeaderViewHolder(@NonNull View itemView) {
            super(itemView);
            date = (TextView) itemView.findViewById(IdRes.shopping_header_text);
        }

        public void bind() {
            int position = getAdapterPosition();
            ShoppingListItem item = (items).get(position);
            // The type check guarantees a non-null value here, so unboxing is safe. The value is
            // then looked up as a string resource id.
            int header = item.getPosition();
            date.setText(activity.getString(header));
        }
    }
}
