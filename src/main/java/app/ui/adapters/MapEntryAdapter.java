/*
 * Copies the map's entries into a list once at construction, so later additions or removals in the
 * map do not appear, and positions index into that list. getView builds a new horizontal row on
 * every call and ignores convertView. A row's tick state is kept in checkedKeys, not in its views,
 * so each rebuilt row reads its tick from there and its listener writes changes back.
 * setCheckboxesVisible switches the mode, clears the selection when hiding, and triggers a redraw.
 */
package app.ui.adapters;

import android.content.Context;
import android.graphics.Typeface;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;

/**
 * The rows of a key/value map (a product's specifications), in the map's order. When checkboxes
 * are shown the user can tick rows; the ticked keys are in checkedKeys. With alternateRows set,
 * every other row is shaded. Rows are built in code, so the row layout id is not needed.
 */
public class MapEntryAdapter extends BaseAdapter {
    /**
     * Public and writable, but writing it directly skips the clearing and redraw that
     * setCheckboxesVisible does.
     */
    public boolean showCheckboxes;
    /**
     * Insertion-ordered, so callers iterate keys in the order they were ticked; a key that is
     * unticked and ticked again moves to the end.
     */
    public final LinkedHashSet<String> checkedKeys = new LinkedHashSet<>();

    private final Context context;
    private final List<Map.Entry<String, String>> entries;
    private final boolean alternateRows;

    public MapEntryAdapter(Context context, int rowLayoutId, LinkedHashMap<String, String> map,
                           boolean showCheckboxes, boolean alternateRows) {
        this.context = context;
        this.entries = new ArrayList<>(map.entrySet());
        this.showCheckboxes = showCheckboxes;
        this.alternateRows = alternateRows;
    }

    /**
     * Hiding drops every selection, so showing the boxes again starts with nothing ticked;
     * notifyDataSetChanged makes the visible rows rebuild.
     */
    public void setCheckboxesVisible(boolean visible) {
        showCheckboxes = visible;
        if (!visible) {
            checkedKeys.clear();
        }
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return entries.size();
    }

    @Override
    public Object getItem(int position) {
        return entries.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position serves as the id because the entry list never changes after construction.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        LinearLayout row = new LinearLayout(context);
        row.setOrientation(LinearLayout.HORIZONTAL);
        int padding = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 8, context.getResources().getDisplayMetrics());
        row.setPadding(padding, padding, padding, padding);
        // Odd positions (1, 3, 5, ...) get a faint translucent black tint when alternateRows is
        // set; even rows keep the default background.
        if (alternateRows && position % 2 == 1) {
            row.setBackgroundColor(0x11000000);
        }
        final Map.Entry<String, String> entry = entries.get(position);
        // Rows with an empty key get no checkbox, so their key can never enter checkedKeys.
        if (showCheckboxes && !entry.getKey().isEmpty()) {
            CheckBox check = new CheckBox(context);
            // The stored tick is applied before the listener is attached, so restoring the state
            // does not fire the listener.
            check.setChecked(checkedKeys.contains(entry.getKey()));
            check.setOnCheckedChangeListener((button, checked) -> {
                if (checked) {
                    checkedKeys.add(entry.getKey());
                } else {
                    checkedKeys.remove(entry.getKey());
                }
            });
            row.addView(check);
        }
        TextView key = new TextView(context);
        key.setTypeface(key.getTypeface(), Typeface.BOLD);
        key.setText(entry.getKey());
        // Zero width with weight 1 on both text views splits the width left after any checkbox
        // evenly between key and value.
        row.addView(key, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
        TextView value = new TextView(context);
        value.setText(entry.getValue());
        row.addView(value, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
        return row;
    }
}
