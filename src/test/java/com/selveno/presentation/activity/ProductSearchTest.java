/*
 * Drives the search screen in its product, parts-list and document modes, checking which screen
 * each query opens and with which extras. The Screens helpers open the search, submit queries and
 * find started activities. Queries go to the test server, whose request log also shows which
 * searches ran. Tests that tap an option after a typeahead first wait for the field's own
 * typeahead reply, counted through the search controller's streams, so the reply cannot land after
 * the tap.
 */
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

import testsupport.AppTestRunner;

/** Search products, parts lists or documents from the landing page's search bar. */
@RunWith(AppTestRunner.class)
public class ProductSearchTest {

    /**
     * History, suggestions and results are all read from this one list.
     */
    private static ListView list(Activity search) {
        return search.findViewById(R.id.resultsList);
    }

    @Test
    public void aQueryWithSeveralHitsOpensTheResults() {
        Intent results = Screens.submit(Screens.openSearch("searchProducts"), "capacitor");

        assertEquals(SearchResultsActivity.class.getName(), results.getComponent().getClassName());
        assertEquals("searchProducts", results.getStringExtra("searchModeKey"));
        // The results title is the query upper-cased.
        assertEquals("CAPACITOR", results.getStringExtra("searchTitleKey"));
    }

    @Test
    public void theSearchOpensAfterOnboardingClearedTheUnreadCount() {
        // onboarding clears the message count before home; the search's badge waits for its menu
        koin.locator.ServiceLocator.get(app.services.UAShipController.class).reset();
        Intent results = Screens.submit(Screens.openSearch("searchProducts"), "capacitor");
        assertEquals(SearchResultsActivity.class.getName(), results.getComponent().getClassName());
    }

    @Test
    public void aSingleHitOpensItsDetailsAndTheQueryIsKeptInHistory() {
        SearchActivity search = Screens.openSearch("searchProducts");
        Intent details = Screens.submit(search, "thermostat");

        assertEquals(ProductDetailsFragmentActivity.class.getName(), details.getComponent().getClassName());
        // A single hit opens its details directly, carrying that product's number.
        assertEquals("5012", details.getStringExtra("productDetailsHeilerNum"));
        assertEquals("productDetails", details.getStringExtra("currentFragment"));

        // A second search screen lists the earlier query among its rows.
        SearchActivity again = Screens.openSearch("searchProducts");
        ListView history = list(again);
        // More than one row is required, because the test reads row 1.
        assertTrue(Screens.until(() -> history.getAdapter() != null && history.getAdapter().getCount() > 1));
        // The row is built straight from the adapter, so the list does not need to be laid out.
        View row = history.getAdapter().getView(1, null, history);
        assertEquals("THERMOSTAT", ((TextView) row.findViewById(R.id.selectable_item_label)).getText().toString());
        row.findViewById(R.id.selectable_item_select).performClick();
        assertEquals(ProductDetailsFragmentActivity.class.getName(), Screens.started(again).getComponent().getClassName());
    }

    @Test
    public void backFromASingleHitsDetailsDoesNotSearchAgain() {
        SearchActivity search = Screens.openSearch("searchProducts");
        Screens.submit(search, "thermostat");
        // The count after the submit is the baseline; going back must not add a search request or
        // start a screen.
        long searches = Screens.requests("GET /api/product/search");

        Screens.back(search);
        testsupport.Await.settle();
        assertEquals(searches, Screens.requests("GET /api/product/search"));
        assertEquals(null, shadowOf(search).peekNextStartedActivity());
    }

    @Test
    public void typingShowsSuggestionsThatOpenTheProduct() {
        SearchActivity search = Screens.openSearch("searchProducts");
        // The false argument types the query without submitting it, so only suggestions are
        // requested.
        Screens.searchField(search).setQuery("IGN", false);
        ListView suggestions = list(search);
        assertTrue(Screens.until(() -> Screens.requests("GET /api/product/typeahead?q=IGN") > 0
                && suggestions.getAdapter().getCount() > 1));

        View row = suggestions.getAdapter().getView(1, null, suggestions);
        assertEquals("Hot Surface Igniter", ((TextView) row.findViewById(R.id.search_result_secondary_text)).getText().toString());
        row.performClick();
        // Product 5010 is the one behind the tapped suggestion.
        assertEquals("5010", Screens.started(search).getStringExtra("productDetailsHeilerNum"));
    }

    @Test
    public void noHitsShowTheEmptyStateAndOtherSearches() {
        SearchActivity search = Screens.openSearch("searchProducts");
        // Here the query is submitted; with no hits, the empty state shows instead of a new
        // screen.
        Screens.searchField(search).setQuery("zzzz", true);

        TextView message = search.findViewById(R.id.emptyMessage);
        assertTrue(Screens.until(() -> search.findViewById(R.id.emptyStateLayout).getVisibility() == View.VISIBLE
                && message.getText().toString().contains("ZZZZ")));
        ListView others = search.findViewById(R.id.moreOptionsList);
        // Four other searches are offered beside the empty message.
        assertEquals(4, others.getAdapter().getCount());
        assertEquals(null, shadowOf(search).peekNextStartedActivity());

        // a finger on "Parts list" reaches the tile, not the suggestion list the empty state shows again
        testsupport.Views.touch(testsupport.Views.await(search, "Parts list"), 50);
        testsupport.Await.settle();
        assertEquals(View.GONE, search.findViewById(R.id.emptyStateLayout).getVisibility());
        // Touching the tile hides the empty state and clears the query.
        assertEquals("", Screens.searchField(search).getQuery().toString());
    }

    @Test
    public void theDocumentsTileAsksForDocuments() {
        // the field's own typeahead reply lands before the tile is tapped, as for a user
        java.util.concurrent.atomic.AtomicInteger typeaheads = new java.util.concurrent.atomic.AtomicInteger();
        app.services.SearchController searches = koin.locator.ServiceLocator.get(app.services.SearchController.class);
        // Both the reply and its error are counted, so the wait ends whichever way the typeahead
        // answers.
        rx.Subscription counted = searches.productSuggestions.subscribe(reply -> typeaheads.incrementAndGet());
        rx.Subscription failed = searches.productSuggestionsError.subscribe(reply -> typeaheads.incrementAndGet());
        SearchActivity search = Screens.openSearch("searchProducts");
        Screens.searchField(search).setQuery("zzzz", true);
        assertTrue(Screens.until(() -> search.findViewById(R.id.emptyStateLayout).getVisibility() == View.VISIBLE));
        assertTrue(Screens.until(() -> typeaheads.get() == 1));
        testsupport.Await.settle();
        // Unsubscribed so the counters stop with this test.
        counted.unsubscribe();
        failed.unsubscribe();

        testsupport.Views.touch(testsupport.Views.await(search, "Documents"), 50);
        testsupport.Await.settle();
        // The documents tile switches the field to document search, which shows in its hint.
        assertEquals("Search documents", Screens.searchField(search).getQueryHint().toString());
    }

    @Test
    public void theNoResultsFilterCardOpensTheFilters() {
        SearchActivity search = Screens.openSearch("searchProducts");
        Screens.searchField(search).setQuery("zzzz", true);
        assertTrue(Screens.until(() -> search.findViewById(R.id.emptyStateLayout).getVisibility() == View.VISIBLE));

        search.findViewById(R.id.filterCard).performClick();
        assertEquals(com.selveno.presentation.productSearch.ProductFiltersActivity.class.getName(),
                Screens.started(search).getComponent().getClassName());
    }

    @Test
    public void partsListAndDocumentModesOpenTheModelsList() {
        // each parts-list screen's own typeahead reply lands before the documents search opens, as for a user
        java.util.concurrent.atomic.AtomicInteger typeaheads = new java.util.concurrent.atomic.AtomicInteger();
        rx.Subscription counted = koin.locator.ServiceLocator.get(app.services.SearchController.class)
                .partsListTypeahead.subscribe(reply -> typeaheads.incrementAndGet());
        // A full model number opens its parts list directly; a partial one, submitted next, opens
        // the list of matching models.
        Intent parts = Screens.submit(Screens.openSearch("searchBom"), "AC13-24");
        assertEquals(SearchDetailFragmentActivity.class.getName(), parts.getComponent().getClassName());
        assertEquals("productDetailsParts", parts.getStringExtra("currentFragment"));
        assertEquals("AC13-24", parts.getStringExtra("partsListCriteriaKey"));

        Intent models = Screens.submit(Screens.openSearch("searchBom"), "AC13");
        assertEquals(SearchResultsActivity.class.getName(), models.getComponent().getClassName());
        assertEquals("searchBom", models.getStringExtra("searchModeKey"));
        // One typeahead reply per parts-list screen, two in all, must land before the documents
        // search opens.
        assertTrue(Screens.until(() -> typeaheads.get() == 2));
        counted.unsubscribe();

        Intent docs = Screens.submit(Screens.openSearch("searchDocs"), "GF96-80");
        assertEquals(SearchDetailFragmentActivity.class.getName(), docs.getComponent().getClassName());
        // A document query opens the detail screen on its documents.
        assertEquals("productDetailsDocs", docs.getStringExtra("currentFragment"));
    }
}
