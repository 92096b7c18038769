/*
 * Shows a list of strings in rows inflated from the given layout and turns taps into events on two
 * PublishSubjects. getView binds each row's text view, and the first ImageView found in the row as
 * a delete control, so subscribers to selectEvents or removeEvents receive that row's string.
 * setItems replaces the whole list through ArrayAdapter's own storage, which is a private copy
 * made at construction.
 */
package adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;

import java.util.ArrayList;
import java.util.List;

import rx.subjects.PublishSubject;

/**
 * Search-history suggestions of a search field. Tapping an entry emits it on selectEvents
 * (itemClicks); tapping the row's delete icon emits it on removeEvents (deleteClicks).
 */
public class SerialNumberAdapter extends ArrayAdapter<String> {

    public final PublishSubject<Object> selectEvents = PublishSubject.create();
    public final PublishSubject<Object> removeEvents = PublishSubject.create();
    /**
     * These aliases point at the same subject objects, so subscribing under either name gives the
     * same events.
     */
    public final PublishSubject<Object> itemClicks = selectEvents;
    public final PublishSubject<Object> deleteClicks = removeEvents;

    private final int layoutRes;
    private final int textViewRes;

    public SerialNumberAdapter(Context context, int layoutRes, int textViewRes, List<String> items) {
        // The copy means clear and addAll in setItems change only this adapter's list and never
        // the caller's, and they work even if the caller passed a fixed-size list.
        super(context, layoutRes, textViewRes, new ArrayList<>(items));
        this.layoutRes = layoutRes;
        this.textViewRes = textViewRes;
    }

    public void setItems(List<String> items) {
        clear();
        addAll(items);
        notifyDataSetChanged();
    }

    public void updateItems(List<String> items) {
        setItems(items);
    }

    @NonNull
    @Override
    public View getView(int position, View convertView, @NonNull ViewGroup parent) {
        View row = convertView != null ? convertView
                : LayoutInflater.from(getContext()).inflate(layoutRes, parent, false);
        final String item = getItem(position);
        TextView text = row.findViewById(textViewRes);
        text.setText(item);
        // Listeners are set again on every bind, so a reused row emits the item it currently
        // shows, not the one it showed before.
        text.setOnClickListener(v -> selectEvents.onNext(item));
        ImageView delete = findImage(row);
        if (delete != null) {
            delete.setOnClickListener(v -> removeEvents.onNext(item));
        }
        return row;
    }

    /**
     * Searches depth-first in child order, and the row itself counts if it is an ImageView; a null
     * result means the row gets no delete listener.
     */
    private static ImageView findImage(View view) {
        if (view instanceof ImageView) {
            return (ImageView) view;
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                ImageView found = findImage(group.getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
