/*
 * A BaseAdapter over raw objects: getView reuses a recycled row or inflates the platform's
 * one-line text layout, then sets its text from describe. describe prints a Map item as one key:
 * value pair per line and anything else with String.valueOf.
 */
package listing;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * List adapter of an entitlement's service history: one row per service record, each field of
 * the record on its own line.
 */
public class CaseDetailsResponse extends BaseAdapter {

    private final Context context;
    private final List<Object> items;

    public CaseDetailsResponse(Context context, ArrayList<Object> items) {
        this.context = context;
        // A null list becomes empty, so getCount returns 0 instead of failing.
        this.items = items != null ? items : new ArrayList<>();
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The row id is only its position, so ids change when items move.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View row = convertView != null ? convertView
                : LayoutInflater.from(context).inflate(android.R.layout.simple_list_item_1, parent, false);
        ((TextView) row.findViewById(android.R.id.text1)).setText(describe(items.get(position)));
        return row;
    }

    private static String describe(Object item) {
        if (!(item instanceof Map)) {
            return String.valueOf(item);
        }
        StringBuilder text = new StringBuilder();
        for (Map.Entry<?, ?> entry : ((Map<?, ?>) item).entrySet()) {
            // Null values are skipped, so a record never shows a key: null line.
            if (entry.getValue() == null) {
                continue;
            }
            // Newlines go only between entries: {a=1, b=null, c=2} gives a: 1, a newline, then c:
            // 2, in the map's iteration order.
            if (text.length() > 0) {
                text.append('\n');
            }
            text.append(entry.getKey()).append(": ").append(entry.getValue());
        }
        return text.toString();
    }
}
