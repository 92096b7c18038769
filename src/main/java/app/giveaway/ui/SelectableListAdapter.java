/*
 * Shows a list of strings in which each row offers two choice targets and a row tap, all reported
 * through public subjects. The icon and the select area each emit the row's label text on
 * checkSubject, paired with false for the icon and true for the select area. Tapping the row emits
 * the item string on itemSubject. Rows are inflated fresh on every getView call.
 */
package app.giveaway.ui;

import android.content.Context;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.ArrayList;

import resources.IdRes;
import app.resources.ViewIds;
import app.util.FontLoader;
import rx.subjects.PublishSubject;

public class SelectableListAdapter extends BaseAdapter {

    private ArrayList<String> items = new ArrayList<>();
    private Context context;

    public PublishSubject<Pair<CharSequence, Boolean>> checkSubject;
    public PublishSubject<Object> itemSubject;

    public SelectableListAdapter(Context context, ArrayList<String> items) {
        this.context = context;
        // The caller's list becomes the backing list, so setItems later clears and refills that
        // same list object.
        this.items = items;
        checkSubject = PublishSubject.create();
        checkSubject = PublishSubject.create();
        itemSubject = PublishSubject.create();
    }

    public void setItems(ArrayList<String> items) {
        // The copy is taken before clearing because the argument may be the backing list itself.
        // Clearing first would then empty both and lose the items.
        ArrayList<String> newItems = new ArrayList<>(items);
        this.items.clear();
        this.items.addAll(newItems);
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int i) {
        return items.get(i);
    }

    @Override
    public long getItemId(int i) {
        // The position doubles as the id, so a row's id changes when items move.
        return i;
    }

    @Override
    public View getView(final int i, View view, ViewGroup parent) {

        final ItemHolder holder = new ItemHolder();
        LayoutInflater inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        view = inflater.inflate(ViewIds.selectable_list_item, null);

        holder.label = view.findViewById(IdRes.selectable_item_label);
        holder.iconView = view.findViewById(IdRes.selectable_item_icon);

        holder.label.setText(items.get(i));
        holder.label.setTypeface(FontLoader.getRegularTypeface(context));

        holder.selectYes = view.findViewById(IdRes.selectable_item_select);

        holder.rowView = view.findViewById(IdRes.selectable_item_row);

        holder.iconView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                checkSubject.onNext(new Pair<CharSequence, Boolean>(holder.label.getText(), false));
            }
        });

        holder.selectYes.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                checkSubject.onNext(new Pair<CharSequence, Boolean>(holder.label.getText(), true));
            }
        });

        holder.rowView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The string is read from the list by the captured position when the row is
                // tapped, not when it is drawn.
                itemSubject.onNext(items.get(i));
            }
        });

        return view;
    }

    class ItemHolder {
        TextView label;
        ImageView iconView;
        RelativeLayout selectYes;
        RelativeLayout rowView;
    }
}
