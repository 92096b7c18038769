/*
 * Lists stock lists by name, each with a checkbox that starts checked and writes its state back to
 * the item's selected field. Every item is marked selected when the adapter is built, and each
 * bind shows the item's current selected value.
 */
package app.adapters;

import android.app.Activity;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.selveno.presentation.R;
import app.util.FontLoader;

import com.selveno.domain.models.stock.stockCardList.StockListItem;

import java.util.ArrayList;

public class StockListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private ArrayList<StockListItem> items;
    private Typeface typeface;

    public StockListAdapter(Activity activity, ArrayList<StockListItem> items) {
        // Marks every item selected in the caller's own list, so all boxes start checked.
        for (StockListItem item : items) {
            item.selected = true;
        }
        this.items = items;
        typeface = FontLoader.getTypeface(activity);
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        StockListItem listItem = items.get(position);
        StockListAdapter.StockItemHolder itemHolder = ((StockListAdapter.StockItemHolder) holder);
        itemHolder.bind(listItem);
        // The listener is attached after bind. Because of that order, setting the checked state in
        // bind never fires this item's listener. bind clears the previous item's listener first, so
        // a recycled holder does not fire it either.
        itemHolder.bindCheckListener(listItem);
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.app_stock_list_row, parent, false);
        return new StockListAdapter.StockItemHolder(itemView);
    }

    public class StockItemHolder extends RecyclerView.ViewHolder {

        CheckBox checkBox;
        TextView nameView;

        public StockItemHolder(@NonNull View itemView) {
            super(itemView);
            checkBox = itemView.findViewById(R.id.list_check_box);
            nameView = itemView.findViewById(R.id.name_tv);
            applyTypeface();
        }

        /**
         * Drops the listener left over from the item this holder showed before. Without this,
         * setting the checked state below would write into that old item.
         */
        private void bind(StockListItem stockListItem) {
            checkBox.setOnCheckedChangeListener(null);
            checkBox.setChecked(stockListItem.selected);
            nameView.setText(stockListItem.listName);
        }

        private void applyTypeface() {
            nameView.setTypeface(typeface);
        }

        /**
         * The listener captures this item. Each later toggle by the user updates its selected
         * field, and the next bind shows that value.
         */
        private void bindCheckListener(final StockListItem stockListItem) {
            checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    stockListItem.selected = isChecked;
                }
            });
        }
    }
}
