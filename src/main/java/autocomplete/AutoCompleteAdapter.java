/*
 * Keeps the suggestion list of an AutoCompleteTextView filled from a shared SearchController
 * stream rather than by local filtering. attachTo ties three things to one view: a subscription
 * that rewrites the list from each published result, a detach listener that ends that
 * subscription, and a text watcher that starts searches. getCount and getItem read the list
 * directly, and the Filter passes it through unchanged.
 */
package autocomplete;

import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.Filter;

import java.util.ArrayList;
import java.util.List;

import app.services.SearchController;
import koin.locator.ServiceLocator;
import partmodels.PartModelsTypeaheadResult;
import rx.Subscription;

/**
 * Part-number suggestions for the where-used search box: once attached, every text of three or
 * more characters asks SearchController for suggestions, and the ones it publishes replace the
 * list.
 */
public class AutoCompleteAdapter extends ArrayAdapter<String> {
    private final List<String> suggestions;
    private Subscription subscription;

    /**
     * The caller's list becomes the backing store and is cleared and refilled in place, so the
     * caller sees every change. The superclass gets no items because getCount and getItem are
     * overridden.
     */
    public AutoCompleteAdapter(Context context, int layoutResId, ArrayList<String> items) {
        super(context, layoutResId);
        this.suggestions = items;
    }

    public void attachTo(final AutoCompleteTextView view) {
        final SearchController searchController = ServiceLocator.get(SearchController.class);
        // Calling attachTo again drops the earlier subscription, so only one callback rewrites the
        // list.
        if (subscription != null) {
            subscription.unsubscribe();
        }
        // Every published result clears the list first, so a result that is not a
        // PartModelsTypeaheadResult leaves it empty. Suggestions without a part number are
        // dropped.
        subscription = searchController.whereUsedSuggestions.subscribe(result -> {
            suggestions.clear();
            if (result instanceof PartModelsTypeaheadResult) {
                for (PartModelsTypeaheadResult.Suggestion suggestion : ((PartModelsTypeaheadResult) result).items) {
                    if (suggestion.partNum != null) {
                        suggestions.add(suggestion.partNum);
                    }
                }
            }
            notifyDataSetChanged();
        });
        // Detaching the view from its window ends the subscription and nulls the field, so a later
        // attachTo does not unsubscribe it a second time.
        view.addOnAttachStateChangeListener(new View.OnAttachStateChangeListener() {
            @Override
            public void onViewAttachedToWindow(View v) {
            }

            @Override
            public void onViewDetachedFromWindow(View v) {
                if (subscription != null) {
                    subscription.unsubscribe();
                    subscription = null;
                }
            }
        });
        view.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // The text is trimmed before both the length check and the search. "  ab " trims
                // to "ab", two characters, and sends nothing, while " abc" sends "abc". Shorter
                // input leaves the current list in place.
                if (s.toString().trim().length() >= 3) {
                    searchController.searchWhereUsedSuggestions(s.toString().trim());
                }
            }
        });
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
    public Filter getFilter() {
        // The list already holds the matches that SearchController published, so filtering returns
        // it unchanged and publishing only refreshes the view.
        return new Filter() {
            @Override
            protected FilterResults performFiltering(CharSequence constraint) {
                FilterResults results = new FilterResults();
                results.values = suggestions;
                results.count = suggestions.size();
                return results;
            }

            @Override
            protected void publishResults(CharSequence constraint, FilterResults results) {
                notifyDataSetChanged();
            }
        };
    }
}
