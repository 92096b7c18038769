/*
 * Covers search results and stock display. A query is submitted through the search screen and the
 * results screen is built from the resulting intent. Rows are then awaited until the server's
 * search and inventory replies fill them. The filter test opens the filters screen, picks one
 * brand value from a nested list and applies it, then expects the results narrowed and the facets
 * search repeated. The last test inflates a single row and runs the app's availability logic on
 * hand-built inventory to trace the stock text.
 */
package com.selveno.presentation.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.selveno.domain.models.productDetail.inventorySuccess.BranchInventory;
import com.selveno.domain.models.productDetail.inventorySuccess.DataInventory;
import com.selveno.presentation.R;
import com.selveno.presentation.productSearch.ProductFiltersActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import app.util.AvailabilityHelper;
import testsupport.AppTestRunner;

/** The results of a product search, with stock per row, and the product filters. */
@RunWith(AppTestRunner.class)
public class SearchResultsTest {

    /**
     * The results screen is built from the intent that submit returns, so it receives exactly what
     * the search screen sent.
     */
    static SearchResultsActivity openResults(String mode, String query) {
        Intent intent = Screens.submit(Screens.openSearch(mode), query);
        return Robolectric.buildActivity(SearchResultsActivity.class, intent).setup().get();
    }

    @Test
    public void rowsShowTheStockAtTheBranchAndTheFiltersNarrowThem() {
        Screens.preferBranch("101");
        SearchResultsActivity results = openResults("searchProducts", "3 ton");
        RecyclerView list = results.findViewById(R.id.item_list);
        // Waits for four results for "3 ton". The first row is laid out, and its stock text is
        // awaited because it changes when the inventory reply arrives after the row is shown.
        assertTrue(Screens.until(() -> list.getAdapter() != null && list.getAdapter().getItemCount() == 4));
        View first = Screens.shown(list, 0);
        assertEquals("AC13-24", Screens.text(first, R.id.searchItemBrand));
        assertTrue(Screens.until(() -> Screens.text(first, R.id.searchItemStock).equals("6 in stock")));

        results.findViewById(R.id.layout_product_result_filters).performClick();
        Intent open = Screens.started(results);
        assertEquals(ProductFiltersActivity.class.getName(), open.getComponent().getClassName());
        ProductFiltersActivity filters = Robolectric.buildActivity(ProductFiltersActivity.class, open).setup().get();
        RecyclerView types = filters.findViewById(R.id.filtersList);
        // Scans the filter types for the "Brand" row. Each row is bound afresh, and if several
        // match, the last one is kept.
        int brand = -1;
        for (int i = 0; i < types.getAdapter().getItemCount(); i++) {
            if (Screens.text(Screens.row(types, i), R.id.tv_filter_type_title).equals("Brand")) brand = i;
        }
        // Each filter type row holds its own nested list of values. Clicking the wanted brand
        // value selects it before applyButton is pressed.
        RecyclerView brands = Screens.row(types, brand).findViewById(R.id.lv_filter_items);
        for (int i = 0; i < brands.getAdapter().getItemCount(); i++) {
            View value = Screens.row(brands, i);
            if (Screens.text(value, R.id.tv_filter_item_title).equals("Northwind Air")) value.performClick();
        }
        filters.findViewById(R.id.applyButton).performClick();

        assertTrue(filters.isFinishing());
        // Applying finishes the filters screen, and the results narrow to a single row.
        assertTrue(Screens.until(() -> list.getAdapter().getItemCount() == 1));
        assertEquals("HP15-36", Screens.text(Screens.shown(list, 0), R.id.searchItemBrand));
        // More than one facets request for the uppercased query shows that the search ran again
        // with the filter.
        assertTrue(Screens.requests("GET /api/product/search/facets?q=3%20TON") > 1);
    }

    @Test
    public void theStockOnlySwitchRepeatsTheSameQuery() {
        Screens.preferBranch("101");
        SearchResultsActivity results = openResults("searchProducts", "capacitor");
        RecyclerView list = results.findViewById(R.id.item_list);
        assertTrue(Screens.until(() -> list.getAdapter() != null && list.getAdapter().getItemCount() == 2));

        // Taken before the switch, so only requests caused by the switch are counted.
        java.util.function.ToLongFunction<String> since = Screens.from();
        ((android.widget.CompoundButton) results.findViewById(R.id.product_list_btn_switch)).setChecked(true);
        assertTrue(Screens.until(() -> since.applyAsLong("GET /api/product/search/facets?q=CAPACITOR") > 0));
        // settle lets the repeated search's reply land before the rows are read. At most the
        // original two rows remain, and each must be a CAP- part.
        testsupport.Await.settle();
        assertTrue(list.getAdapter().getItemCount() <= 2);
        for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
            assertTrue(Screens.text(Screens.shown(list, i), R.id.searchItemBrand).startsWith("CAP-"));
        }
    }

    /**
     * online is stored in isHidden, which the availability logic treats as a ship-from-vendor
     * item.
     */
    private static DataInventory stock(int atBranch, int nearby, int total, boolean online) {
        DataInventory inventory = new DataInventory();
        inventory.preferredBranch = new BranchInventory();
        inventory.preferredBranch.qtyAvailable = atBranch;
        inventory.nearbyQtyAvailable = nearby;
        inventory.totalQtyAvailable = total;
        inventory.isHidden = online;
        return inventory;
    }

    /**
     * Inflates a bare search row, runs AvailabilityHelper on it, and returns the stock line it
     * wrote.
     */
    private static String status(DataInventory inventory) {
        View row = View.inflate(RuntimeEnvironment.getApplication(), R.layout.product_search_row, null);
        TextView stock = row.findViewById(R.id.searchItemStock);
        AvailabilityHelper.setupAvailability(RuntimeEnvironment.getApplication(), inventory, false, stock,
                (LinearLayout) row.findViewById(R.id.badgeContainer), false, row);
        return stock.getText().toString();
    }

    @Test
    public void stockStatusComesFromTheBranchThenNearbyThenAllBranches() {
        // Traces the fallback order. 4 at the branch gives "4 in stock". 0 at the branch with 9
        // nearby gives "0 in stock, 9 available". With 0 nearby as well, the text falls to the
        // total of 20. A hidden item shows the ship-from-vendor text even when stock exists.
        assertEquals("4 in stock", status(stock(4, 9, 20, false)));
        assertEquals("0 in stock, 9 available", status(stock(0, 9, 20, false)));
        assertTrue(status(stock(0, 0, 20, false)).startsWith("0 in stock, 20 "));
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.ship_from_vendor), status(stock(4, 9, 20, true)));
    }
}
