/*
 * Turns a mixed list of search results into list rows, choosing how to read each element from the
 * search type given at construction. The types are product or outdoor-model, bill of materials,
 * superseded, and anything else read as documents. Every row is freshly inflated in getView, and
 * the recycled view is ignored. Tapping a selectable row pushes the underlying result object to
 * selectSubject for subscribers. A document flagged selected becomes a row whose button opens
 * document search. Product, bill-of-materials and superseded rows carry an accessibility
 * description with their one-based position.
 */
package app.giveaway.ui;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.selveno.domain.models.documents.DataTypeaheadDocs;
import com.selveno.domain.models.partsList.typeahead.TypeaheadData;
import com.selveno.domain.models.productSearch.productSearchSuccess.DataProductSearch;

import java.util.ArrayList;

import koin.locator.ServiceLocator;
import app.navigation2.NavigationIntents;
import resources.IdRes;
import resources.StringRes;
import app.resources.ViewIds;
import app.search.SupersededSearch;
import app.util.FontLoader;
import rx.subjects.PublishSubject;

public class SearchResultAdapter extends BaseAdapter {

    /**
     * Emits the raw result object of a selectable row when it is tapped. Rows marked with -1 and
     * search-more rows never emit.
     */
    public PublishSubject<Object> selectSubject;

    private Context context;
    /**
     * Elements must match the search type. getView casts each one, so a mismatched element throws
     * ClassCastException.
     */
    private ArrayList<Object> results;
    private String searchType;

    public SearchResultAdapter(Context context, ArrayList<Object> results, String type) {
        super();
        this.context = context;
        this.searchType = type;
        this.results = results;
        selectSubject = PublishSubject.create();
    }

    /**
     * A document flagged selected is shown as a search-more row for its family name instead of a
     * result row. Otherwise the family name is the primary text and the manufacturer the secondary
     * text.
     */
    private View documentView(final DataTypeaheadDocs doc, LayoutInflater inflater) {
        View convertView;
        ResultHolder holder = new ResultHolder();

        if (doc.selected) {
            convertView = searchMoreView(doc.getFamilyName(), inflater);
        } else {
            convertView = inflater.inflate(ViewIds.search_result_item, null);
            holder.secondaryText = convertView.findViewById(IdRes.search_result_secondary_text);
            holder.primaryText = convertView.findViewById(IdRes.search_result_primary_text);
            holder.primaryText.setText(doc.getFamilyName());
            holder.primaryText.setTypeface(FontLoader.getRegularTypeface(context));
            holder.secondaryText.setTypeface(FontLoader.getRegularTypeface(context));

            // "-1" marks an entry that cannot be selected
            if (!doc.getManufacturer().equals("-1")) {
                String brand = doc.getManufacturer();
                holder.secondaryText.setText(brand);
                convertView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        selectSubject.onNext(doc);
                    }
                });
            } else {
                // A row whose manufacturer is -1 keeps its family name but gets blank secondary
                // text and no click listener.
                holder.secondaryText.setText("");
            }
        }

        return convertView;
    }

    /**
     * num is the one-based position text from getView, which is substituted into the content
     * description format.
     */
    private View bomView(final TypeaheadData bom, LayoutInflater inflater, String num) {

        ResultHolder holder = new ResultHolder();

        View convertView = inflater.inflate(ViewIds.search_result_item, null);
        num = String.valueOf(num);
        String resultNumberStr = String.format(context.getString(StringRes.bom_result_content_description), num);
        holder.container = convertView.findViewById(IdRes.search_result_container);
        holder.container.setContentDescription(resultNumberStr);
        holder.secondaryText = convertView.findViewById(IdRes.search_result_secondary_text);
        holder.primaryText = convertView.findViewById(IdRes.search_result_primary_text);
        holder.primaryText.setText(bom.modelNum);
        holder.primaryText.setTypeface(FontLoader.getRegularTypeface(context));
        // The brand is compared without being dereferenced, so a null brand passes this check.
        if (!"-1".equalsIgnoreCase(bom.brand)) {

            // When the description already contains the brand, the description is shown alone so
            // the brand is not repeated. For example, with brand X, description "X 200 unit" shows
            // "X 200 unit", while description "200 unit" also shows "X 200 unit".
            if (bom.modelDescription != null && bom.brand != null && bom.modelDescription.contains(bom.brand)) {
                holder.secondaryText.setText(bom.modelDescription);
            } else {
                holder.secondaryText.setText(bom.brand + " " + bom.modelDescription);
            }

            holder.secondaryText.setTypeface(FontLoader.getRegularTypeface(context));
            convertView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    selectSubject.onNext(bom);
                }
            });
        } else {
            // A row whose brand is -1 shows only the description and has no click listener.
            holder.secondaryText.setText(bom.modelDescription);
        }

        return convertView;
    }

    private View productView(final DataProductSearch product, LayoutInflater inflater, String num) {

        ResultHolder holder = new ResultHolder();
        View convertView = inflater.inflate(ViewIds.search_result_item, null);
        num = String.valueOf(num);
        String resultNumberStr = String.format(context.getString(StringRes.product_result_content_description), num);
        holder.container = convertView.findViewById(IdRes.search_result_container);
        holder.container.setContentDescription(resultNumberStr);

        holder.primaryText = convertView.findViewById(IdRes.search_result_primary_text);
        holder.primaryText.setTypeface(FontLoader.getRegularTypeface(context));

        holder.secondaryText = convertView.findViewById(IdRes.search_result_secondary_text);
        holder.secondaryText.setTypeface(FontLoader.getRegularTypeface(context));

        // A product whose number is -1 shows its title as primary text, leaves the secondary text
        // as inflated, and cannot be tapped. A normal product shows its display id over its title.
        if (!product.getProductNum().equalsIgnoreCase("-1")) {

            holder.secondaryText.setText(product.getTitle());

            holder.primaryText.setText(product.getDisplayId());
            convertView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    selectSubject.onNext(product);
                }
            });

        } else {
            holder.primaryText.setText(product.getTitle());
        }

        return convertView;
    }

    private View supersededView(final SupersededSearch.Item item, LayoutInflater inflater, String num) {

        ResultHolder holder = new ResultHolder();
        View convertView = inflater.inflate(ViewIds.search_result_item, null);
        holder.container = convertView.findViewById(IdRes.search_result_container);

        // Here the number is passed as a format argument to getString rather than through
        // String.format. Both apply the same substitution.
        String resultNumberStr = context.getString(StringRes.superseded_result_content_description, num);
        holder.container.setContentDescription(resultNumberStr);

        holder.secondaryText = convertView.findViewById(IdRes.search_result_secondary_text);
        holder.primaryText = convertView.findViewById(IdRes.search_result_primary_text);
        holder.primaryText.setText(item.title);
        holder.primaryText.setTypeface(FontLoader.getRegularTypeface(context));
        holder.secondaryText.setText(item.subtitle);
        // Superseded items have no -1 check, so every superseded row is selectable.
        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selectSubject.onNext(item);
            }
        });

        return convertView;
    }

    /**
     * The search term is the document's family name. The intent carries it together with a
     * source-page extra of Documents and is started from the adapter's context.
     */
    private View searchMoreView(final String searchTerm, LayoutInflater inflater) {
        View result = inflater.inflate(ViewIds.search_more_item, null);

        Button button = result.findViewById(IdRes.search_more_button);
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = ServiceLocator.get(NavigationIntents.class).createDocumentSearchIntent(context);
                intent.putExtra("pageComingFromName", "Documents");
                intent.putExtra("searchTerm", searchTerm);
                context.startActivity(intent);
            }
        });

        return result;
    }

    /**
     * Stores the given list itself rather than a copy and redraws the rows, so later reads go
     * straight to the caller's list.
     */
    public void setResults(ArrayList<Object> results) {
        this.results = results;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return results.size();
    }

    @Override
    public Object getItem(int position) {
        return results.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Every position reports the same id, -1.
        return -1;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        LayoutInflater inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Positions are zero-based but shown one-based, so position 0 becomes "1".
        String num = String.valueOf(position + 1);

        View result;

        // Type strings are matched exactly. Any type that does not match, including one with
        // different casing, falls through to the document branch.
        if (searchType.equals("searchProducts") || searchType.equals("searchOutdoorModel")) {
            result = productView((DataProductSearch) results.get(position), inflater, num);
        } else if (searchType.equals("searchBom")) {
            result = bomView((TypeaheadData) results.get(position), inflater, num);
        } else if (searchType.equals("searchSuperseded")) {
            result = supersededView((SupersededSearch.Item) results.get(position), inflater, num);
        } else {
            result = documentView((DataTypeaheadDocs) results.get(position), inflater);
        }

        return result;
    }

    class ResultHolder {
        TextView primaryText;
        TextView secondaryText;
        LinearLayout container;
    }
}
