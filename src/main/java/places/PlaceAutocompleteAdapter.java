/*
 * Feeds a filterable dropdown with address lines that a Geocoder lookup finds for the typed text.
 * Typed text reaches the Filter from getFilter. Its performFiltering queries the geocoder off the
 * main thread, and its publishResults swaps the results into suggestions and refreshes the list.
 * getCount, getItem and getView read only suggestions, never the ArrayAdapter's own list, and a
 * tap on a row pushes that row's text to selectionSubject.
 */
package places;

import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Filter;
import android.widget.TextView;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import rx.subjects.PublishSubject;

/**
 * Place suggestions for the branch search box: the addresses the platform geocoder finds for the
 * typed text. Tapping a suggestion emits its text on selectionSubject.
 */
public class PlaceAutocompleteAdapter extends ArrayAdapter<String> {
    /**
     * A PublishSubject gives subscribers only the taps made after they subscribe, and replays
     * nothing earlier.
     */
    public final PublishSubject<String> selectionSubject = PublishSubject.create();
    private final Geocoder geocoder;
    /**
     * Changed only in publishResults, right before notifyDataSetChanged, so the count and rows the
     * list reads stay in step.
     */
    private final List<String> suggestions = new ArrayList<>();

    public PlaceAutocompleteAdapter(Context context, Geocoder geocoder) {
        super(context, android.R.layout.simple_dropdown_item_1line);
        this.geocoder = geocoder;
    }

    @Override
    public int getCount() {
        return suggestions.size();
    }

    @Override
    public String getItem(int position) {
        return suggestions.get(position);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = super.getView(position, convertView, parent);
        final String text = getItem(position);
        ((TextView) view.findViewById(android.R.id.text1)).setText(text);
        // A recycled row gets a fresh listener here, so it always emits the text it now shows.
        view.setOnClickListener(v -> selectionSubject.onNext(text));
        return view;
    }

    @Override
    public Filter getFilter() {
        return new Filter() {
            @Override
            protected FilterResults performFiltering(CharSequence constraint) {
                List<String> found = new ArrayList<>();
                // Queries need at least three characters: "ab" gives an empty list and "abc" asks
                // the geocoder. A device without a geocoder also gets an empty list.
                if (constraint != null && constraint.length() > 2 && Geocoder.isPresent()) {
                    try {
                        List<Address> addresses = geocoder.getFromLocationName(constraint.toString(), 5);
                        if (addresses != null) {
                            for (Address address : addresses) {
                                // An address with no lines reports a max index of -1 and is
                                // skipped.
                                if (address.getMaxAddressLineIndex() >= 0) {
                                    found.add(address.getAddressLine(0));
                                }
                            }
                        }
                    } catch (IOException | IllegalArgumentException e) {
                        // A failed lookup shows no suggestions rather than a partial list.
                        found.clear();
                    }
                }
                FilterResults results = new FilterResults();
                results.values = found;
                results.count = found.size();
                return results;
            }

            @Override
            @SuppressWarnings("unchecked")
            protected void publishResults(CharSequence constraint, FilterResults results) {
                suggestions.clear();
                if (results != null && results.values != null) {
                    suggestions.addAll((List<String>) results.values);
                }
                notifyDataSetChanged();
            }
        };
    }
}
