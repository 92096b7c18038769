/*
 * Shows search results of one kind per adapter, chosen by the searchType string: product rows,
 * "ahri" product rows, bill-of-material items, documents or matchups. The untyped source is
 * counted in the constructor. It is cast into the typed list fields (items, bomItems, searchDocs,
 * matchups) only when onCreateViewHolder builds a holder of that kind, so binding depends on
 * creation having happened first. A Filter with the "InStore" constraint narrows items or matchups
 * in place, and any other constraint restores them from saved full copies. Product binding
 * requests further pages through loadMoreSubject; the first product goes out on headerSubject, and
 * outdoor-model clicks go to productSubject.
 */
package app.adapters;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Filter;
import android.widget.Filterable;

import androidx.recyclerview.widget.RecyclerView;

import com.selveno.domain.models.documents.DataSearchDocs;
import com.selveno.domain.models.documents.SuccessSearchDocuments;
import com.selveno.domain.models.productSearch.productSearchSuccess.DataProductSearch;

import koin.locator.ServiceLocator;
import subjects.BehaviorSubject2;
import app.resources.ViewIds;
import app.search.holders.DocumentViewHolder;
import app.search.holders.MatchupHolder;
import app.search.holders.PartsViewHolder;
import app.search.holders.ProductSearchViewHolder;
import app.search.holders.ProductSearchRowViewHolder;
import app.util.AppPreferences;

import app.productdetail.model.BomItem;
import model.product.ProductRow;
import items.ProductSearchItem;

import java.util.ArrayList;
import java.util.List;

public class SearchResultsAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> implements Filterable {
    public ArrayList<BomItem> bomItems;
    /**
     * Full copy of items. It is filled on the first "InStore" filter and used to restore the list
     * for any other constraint.
     */
    public ArrayList<ProductSearchItem> allItems = new ArrayList();
    public SuccessSearchDocuments searchDocs;
    /**
     * Assigned by the owner; while it is null, no page request is sent.
     */
    public rx.subjects.Subject<Object, Object> loadMoreSubject;
    /**
     * Page number of the last request sent, so each page is requested at most once; -1 means no
     * request yet.
     */
    private int lastRequestedPage = -1;
    private int pageNumber;
    public BehaviorSubject2<Object> headerSubject = BehaviorSubject2.create();
    public ArrayList<ProductSearchItem> items;
    public ArrayList<ProductRow> matchups;
    /**
     * Full copy of matchups, filled and used the same way as allItems.
     */
    public ArrayList<ProductRow> allMatchups = new ArrayList();
    public BehaviorSubject2<DataProductSearch> productSubject = BehaviorSubject2.create();
    // Last position passed to getItemViewType; read when creating holders.
    public int position;
    public Activity activity;
    private DocumentViewHolder documentHolder;
    private PartsViewHolder bomHolder;
    private ProductSearchRowViewHolder productRowHolder;
    private ProductSearchViewHolder listItemHolder;
    /**
     * Row count reported to RecyclerView. initItemCount sets it from source, and each filter pass
     * resets it to the filtered size.
     */
    int itemCount = 0;
    public Object source;
    private String searchType;
    public String language;
    private MatchupHolder matchupHolder;
    private boolean productSelectable;

    /**
     * With this constructor, productSelectable stays false.
     */
    public SearchResultsAdapter(Activity activity, Object source, String language, String searchType) {
        this.searchType = searchType;
        this.source = source;
        this.language = language;
        this.activity = activity;
        initItemCount();
    }

    // "InStore" drops items whose stock quantity is zero; any other constraint restores the full list.
    private ArrayList<ProductSearchItem> filterItems(String constraint) {
        if (constraint.equals("InStore")) {
            if (this.allItems.size() == 0) {
                this.allItems.addAll(this.items);
            }
            int i = 0;
            while (i < this.items.size()) {
                // A row is removed only when both its product and inventory are present and the
                // inventory is zero. Rows with a missing product or inventory are kept.
                if (this.items.get(i).getProduct() == null || this.items.get(i).getProduct().getInventory() == null || this.items.get(i).getProduct().getInventory().intValue() != 0) {
                    i++;
                } else {
                    // After a removal the next element shifts into slot i; i-- followed by i++
                    // leaves i unchanged, so that element is checked next. Example: inventories
                    // [0, 0, 5] remove index 0 twice and keep the row with 5.
                    this.items.remove(i);
                    i--;
                    i++;
                }
            }
        } else if (this.allItems.size() != 0) {
            this.items.clear();
            this.items.addAll(this.allItems);
        }
        this.itemCount = this.items.size();
        return this.items;
    }

    // "InStore" keeps only flagged matchups; any other constraint restores the full list.
    private ArrayList<ProductRow> filterMatchups(String constraint) {
        if (constraint.equals("InStore")) {
            if (this.allMatchups.size() == 0) {
                this.allMatchups.addAll(this.matchups);
            }
            int i = 0;
            while (i < this.matchups.size()) {
                // A matchup is kept when inventoryLoaded or expanded is set. onBindViewHolder sets
                // inventoryLoaded only for the row at position 0.
                if (this.matchups.get(i).inventoryLoaded || this.matchups.get(i).expanded) {
                    i++;
                } else {
                    this.matchups.remove(i);
                    i--;
                    i++;
                }
            }
        } else if (this.allMatchups.size() != 0) {
            this.matchups.clear();
            this.matchups.addAll(this.allMatchups);
        }
        this.itemCount = this.matchups.size();
        return this.matchups;
    }

    // Pages hold 15 items; the next page is requested once binding comes within 10 items of the end.
    private void maybeRequestNextPage(int i) {
        // Worked example: with pageNumber 2 the threshold is 30. Once items holds at least 30
        // rows, lastRequestedPage is below 2 and a row at position 20 or later is bound, one
        // request is sent and lastRequestedPage becomes 2. The subject receives Boolean false as
        // its signal.
        int page = this.pageNumber;
        if (this.items.size() >= page * 15 && this.lastRequestedPage < page && i + 10 >= page * 15) {
            rx.subjects.Subject<Object, Object> subject = this.loadMoreSubject;
            if (subject != null) {
                this.lastRequestedPage = page;
                subject.onNext(Boolean.valueOf(false));
            }
        }
    }

    public SearchResultsAdapter(Activity activity, Object source, String language, String searchType, boolean productSelectable) {
        this.searchType = searchType;
        this.source = source;
        this.language = language;
        this.activity = activity;
        this.productSelectable = productSelectable;
        initItemCount();
    }

    /**
     * Every listed type counts an ArrayList source, except searchDocs, which counts getData(). A
     * null source or an unlisted type leaves itemCount at 0. searchType must be non-null.
     */
    private void initItemCount() {
        if (this.searchType.equals("searchProducts") || this.searchType.equals("searchOutdoorModel")) {
            this.itemCount = this.source != null ? ((ArrayList) this.source).size() : 0;
        } else if (this.searchType.equals("ahri")) {
            this.itemCount = this.source != null ? ((ArrayList) this.source).size() : 0;
        } else if (this.searchType.equals("searchBom")) {
            this.itemCount = this.source != null ? ((ArrayList) this.source).size() : 0;
        } else if (this.searchType.equals("searchDocs")) {
            this.itemCount = this.source != null ? ((SuccessSearchDocuments) this.source).getData().size() : 0;
        } else if (this.searchType.equals("ahriMatchups")) {
            this.itemCount = this.source != null ? ((ArrayList) this.source).size() : 0;
        }
    }

    public Filter getFilter() {
        return new Filter() {
            protected FilterResults performFiltering(CharSequence charSequence) {
                FilterResults filterResults = new FilterResults();
                // Product and matchup lists are filtered in publishResults, on the main thread that
                // binds them, and searchBom and searchDocs filter nothing, so values stays null.
                return filterResults;
            }

            protected void publishResults(CharSequence charSequence, FilterResults filterResults) {
                // performFiltering never sets values, so this starts as null. For searchBom and
                // searchDocs nothing is filtered, and only notifyDataSetChanged runs.
                List list = (List) filterResults.values;
                String type = SearchResultsAdapter.this.searchType;
                if (type.equals("searchProducts") || type.equals("ahri") || type.equals("searchOutdoorModel")) {
                    list = SearchResultsAdapter.this.filterItems(charSequence.toString());
                } else if (type.equals("ahriMatchups")) {
                    list = SearchResultsAdapter.this.filterMatchups(charSequence.toString());
                }
                // For "InStore", the filtered list is stored back into items.
                if (charSequence.toString().equals("InStore")) {
                    SearchResultsAdapter.this.items = (ArrayList) list;
                }
                SearchResultsAdapter.this.notifyDataSetChanged();
            }
        };
    }

    public int getItemCount() {
        return this.itemCount;
    }

    /**
     * Ids equal positions, so an id follows the slot rather than the result in it.
     */
    public long getItemId(int position) {
        return (long) position;
    }

    /**
     * The type depends only on searchType, so every row in one adapter has the same type. Products
     * and outdoor models give 0, ahri gives 3, searchBom gives 1, ahriMatchups gives 4, and any
     * other value, such as searchDocs, gives 2.
     */
    public int getItemViewType(int position) {
        this.position = position;
        if (this.searchType.equals("searchProducts") || this.searchType.equals("searchOutdoorModel")) {
            return 0;
        }

        if (this.searchType.equals("ahri")) {
            return 3;
        }

        if (this.searchType.equals("searchBom")) {
            return 1;
        }

        return this.searchType.equals("ahriMatchups") ? 4 : 2;
    }

    public int viewTypeOf(RecyclerView.ViewHolder viewHolder) {
        return viewHolder.getItemViewType();
    }

    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
        // Every bound row view is marked selected.
        viewHolder.itemView.setSelected(true);
        // Dispatch uses the holder's own view type and reads data at getAdapterPosition(). The
        // position argument is used only for page requests.
        int viewTypeOf = viewTypeOf(viewHolder);
        if (viewTypeOf != 0) {
            if (viewTypeOf != 1) {
                if (viewTypeOf != 2) {
                    if (viewTypeOf != 3) {
                        if (viewTypeOf == 4) {
                            this.matchupHolder = (MatchupHolder) viewHolder;
                            int adapterPosition = this.matchupHolder.getAdapterPosition();
                            // Resets inventoryLoaded so that only the row at position 0 counts as
                            // loaded. This flag also decides what the "InStore" matchup filter
                            // keeps.
                            this.matchups.get(adapterPosition).inventoryLoaded = adapterPosition == 0;
                            this.matchupHolder.bind(this.matchups.get(adapterPosition));
                        }
                    } else {
                        this.listItemHolder = (ProductSearchViewHolder) viewHolder;
                        this.listItemHolder.bind(this.items.get(this.listItemHolder.getAdapterPosition()));
                        maybeRequestNextPage(position);
                    }
                } else {
                    this.documentHolder = (DocumentViewHolder) viewHolder;
                    this.documentHolder.bind((DataSearchDocs) this.searchDocs.getData().get(this.documentHolder.getAdapterPosition()));
                }
            } else {
                this.bomHolder = (PartsViewHolder) viewHolder;
                this.bomHolder.bind(this.bomItems.get(this.bomHolder.getAdapterPosition()));
            }
        } else {
            this.productRowHolder = (ProductSearchRowViewHolder) viewHolder;
            this.productRowHolder.bind(this.items.get(this.productRowHolder.getAdapterPosition()));
            maybeRequestNextPage(position);
        }
    }

    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        // The LayoutInflater is obtained through the "layout_inflater" system service.
        LayoutInflater layoutInflater = (LayoutInflater) this.activity.getSystemService("layout_inflater");
        RecyclerView.ViewHolder viewHolder = null;
        if (viewType == 0) {
            // Binds the typed list to source. headerSubject then receives the first item, so the
            // source must hold at least one item.
            this.items = (ArrayList) this.source;
            this.headerSubject.onNext(this.items.get(0));
            ProductSearchRowViewHolder productSearchRowViewHolder = new ProductSearchRowViewHolder(layoutInflater.inflate(ViewIds.product_search_row, viewGroup, false), this.language, this.activity);
            viewHolder = productSearchRowViewHolder;
            // Outdoor-model rows always show images, disable details and send clicks to
            // productSubject. Selectable product searches take image visibility from
            // AppPreferences.
            if (this.searchType.equals("searchOutdoorModel")) {
                productSearchRowViewHolder.setForceImages(true);
                productSearchRowViewHolder.setDetailsEnabled(false);
                productSearchRowViewHolder.setClickSubject(this.productSubject);
            } else if (this.searchType.equals("searchProducts") && this.productSelectable) {
                productSearchRowViewHolder.setImageVisibilityOverride(ServiceLocator.get(AppPreferences.class).isShowProdImageForDeeplink(this.activity));
            }
        } else if (viewType == 1) {
            this.bomItems = (ArrayList) this.source;
            // Uses this.position, the last position seen by getItemViewType, to pick the item
            // passed to the holder.
            viewHolder = new PartsViewHolder(layoutInflater.inflate(ViewIds.search_result_row, viewGroup, false), this.bomItems.get(this.position), this.searchType, this.activity);
        } else if (viewType == 2) {
            this.searchDocs = (SuccessSearchDocuments) this.source;
            viewHolder = new DocumentViewHolder(layoutInflater.inflate(ViewIds.search_result_row, viewGroup, false), this.searchType, this.activity);
        } else if (viewType == 3) {
            this.items = (ArrayList) this.source;
            viewHolder = new ProductSearchViewHolder(layoutInflater.inflate(ViewIds.search_result_row, viewGroup, false), this.language, this.activity);
        } else if (viewType == 4) {
            this.matchups = (ArrayList) this.source;
            View inflate = layoutInflater.inflate(ViewIds.ahri_matchup_row, viewGroup, false);
            // Same rule as in binding: only the row at position 0 starts with inventory loaded,
            // and the holder is told whether it is that first row.
            this.matchups.get(this.position).inventoryLoaded = this.position == 0;
            viewHolder = new MatchupHolder(inflate, this.activity, this.position == 0);
        }
        // Stays null for a view type outside 0 to 4; getItemViewType returns only those values.
        return viewHolder;
    }

    public void onViewAttachedToWindow(RecyclerView.ViewHolder viewHolder) {
        super.onViewAttachedToWindow(viewHolder);
        viewTypeOf(viewHolder);
    }

    public void onViewDetachedFromWindow(RecyclerView.ViewHolder viewHolder) {
        super.onViewDetachedFromWindow(viewHolder);
        viewTypeOf(viewHolder);
    }

    /**
     * Sets the page count used by maybeRequestNextPage, whose threshold is pageNumber times 15
     * rows.
     */
    public void setPageNumber(int i) {
        this.pageNumber = i;
    }
}
