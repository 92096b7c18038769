package com.selveno.presentation.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.lornelix.presentation.activity.ProductDetailsFragmentActivity;
import com.selveno.presentation.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import app.navigation2.NavigationIntents;
import koin.locator.ServiceLocator;
import testsupport.AppTestRunner;

/** Job 13: search products, parts lists or documents from the landing page's search bar. */
@RunWith(AppTestRunner.class)
public class ProductSearchTest {

    /** The search screen as the landing page's search bar opens it (LandingPageActivity.launch*Search). */
    static SearchActivity openSearch(String mode) {
        Intent intent = ServiceLocator.get(NavigationIntents.class).createCallIntent(RuntimeEnvironment.getApplication());
        intent.putExtra("searchModeKey", mode);
        intent.putExtra("fromBarcodeScanner", false);
        SearchActivity search = Robolectric.buildActivity(SearchActivity.class, intent).setup().get();
        Screens.until(() -> Screens.searchField(search) != null);
        return search;
    }

    static Intent submit(SearchActivity search, String query) {
        Screens.searchField(search).setQuery(query, true);
        return Screens.started(search);
    }

    private static ListView list(Activity search) {
        return search.findViewById(R.id.resultsList);
    }

    @Test
    public void aQueryWithSeveralHitsOpensTheResults() {
        Intent results = submit(openSearch("searchProducts"), "capacitor");

        assertEquals(SearchResultsActivity.class.getName(), results.getComponent().getClassName());
        assertEquals("searchProducts", results.getStringExtra("searchModeKey"));
        assertEquals("CAPACITOR", results.getStringExtra("searchTitleKey"));
    }

    @Test
    public void aSingleHitOpensItsDetailsAndTheQueryIsKeptInHistory() {
        SearchActivity search = openSearch("searchProducts");
        Intent details = submit(search, "thermostat");

        assertEquals(ProductDetailsFragmentActivity.class.getName(), details.getComponent().getClassName());
        assertEquals("5012", details.getStringExtra("productDetailsHeilerNum"));
        assertEquals("productDetails", details.getStringExtra("currentFragment"));

        SearchActivity again = openSearch("searchProducts");
        ListView history = list(again);
        assertTrue(Screens.until(() -> history.getAdapter() != null && history.getAdapter().getCount() > 1));
        View row = history.getAdapter().getView(1, null, history);
        assertEquals("THERMOSTAT", ((TextView) row.findViewById(R.id.selectable_item_label)).getText().toString());
        row.findViewById(R.id.selectable_item_select).performClick();
        assertEquals(ProductDetailsFragmentActivity.class.getName(), Screens.started(again).getComponent().getClassName());
    }

    @Test
    public void typingShowsSuggestionsThatOpenTheProduct() {
        SearchActivity search = openSearch("searchProducts");
        Screens.searchField(search).setQuery("IGN", false);
        ListView suggestions = list(search);
        assertTrue(Screens.until(() -> Screens.requests("GET /api/product/typeahead?q=IGN") > 0
                && suggestions.getAdapter().getCount() > 1));

        View row = suggestions.getAdapter().getView(1, null, suggestions);
        assertEquals("Hot Surface Igniter", ((TextView) row.findViewById(R.id.search_result_secondary_text)).getText().toString());
        row.performClick();
        assertEquals("5010", Screens.started(search).getStringExtra("productDetailsHeilerNum"));
    }

    @Test
    public void noHitsShowTheEmptyStateAndOtherSearches() {
        SearchActivity search = openSearch("searchProducts");
        Screens.searchField(search).setQuery("zzzz", true);

        TextView message = search.findViewById(R.id.emptyMessage);
        assertTrue(Screens.until(() -> search.findViewById(R.id.emptyStateLayout).getVisibility() == View.VISIBLE
                && message.getText().toString().contains("ZZZZ")));
        ListView others = search.findViewById(R.id.moreOptionsList);
        assertEquals(4, others.getAdapter().getCount());
        assertEquals(null, shadowOf(search).peekNextStartedActivity());
    }

    @Test
    public void partsListAndDocumentModesOpenTheModelsList() {
        Intent parts = submit(openSearch("searchBom"), "AC13-24");
        assertEquals(SearchDetailFragmentActivity.class.getName(), parts.getComponent().getClassName());
        assertEquals("productDetailsParts", parts.getStringExtra("currentFragment"));
        assertEquals("AC13-24", parts.getStringExtra("partsListCriteriaKey"));

        Intent models = submit(openSearch("searchBom"), "AC13");
        assertEquals(SearchResultsActivity.class.getName(), models.getComponent().getClassName());
        assertEquals("searchBom", models.getStringExtra("searchModeKey"));

        Intent docs = submit(openSearch("searchDocs"), "GF96-80");
        assertEquals(SearchDetailFragmentActivity.class.getName(), docs.getComponent().getClassName());
        assertEquals("productDetailsDocs", docs.getStringExtra("currentFragment"));
    }
}
