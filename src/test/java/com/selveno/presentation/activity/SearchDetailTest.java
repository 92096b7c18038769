/*
 * Opens the search screen in parts or documents mode, submits a model number, and builds the
 * detail screen from the intent submit returns. The tests then wait until the server's replies
 * fill the list view. rows rebuilds every adapter row to read its texts, while the stock test
 * reads only the rows actually drawn. openServiceFacts expands a documents category and returns
 * the viewer intent, whose extras the last test checks.
 */
package com.selveno.presentation.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;

import com.selveno.presentation.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;

import testsupport.AppTestRunner;

/** A model's parts list, and its documents grouped by category, from the search screen. */
@RunWith(AppTestRunner.class)
public class SearchDetailTest {

    static String rows(ListView list) {
        StringBuilder all = new StringBuilder();
        // Each row comes from getView with no recycled view, so it shows the adapter's current
        // data; rows are separated by newlines.
        for (int i = 0; i < list.getAdapter().getCount(); i++) all.append(Screens.texts(list.getAdapter().getView(i, null, list))).append('\n');
        return all.toString();
    }

    @Test
    public void theModelsPartsAreListed() {
        Intent intent = Screens.submit(Screens.openSearch("searchBom"), "AC13-24");
        SearchDetailFragmentActivity parts = Robolectric.buildActivity(SearchDetailFragmentActivity.class, intent).setup().get();
        ListView list = parts.findViewById(R.id.partsListView);
        // The wait is on FM-825 alone. The other parts are checked after it, with the full text as
        // the failure message.
        assertTrue(Screens.until(() -> list.getAdapter() != null && rows(list).contains("FM-825")));
        String shown = rows(list);
        assertTrue(shown, shown.contains("CAP-45-5") && shown.contains("CON-2P30"));
        assertTrue(Screens.texts(parts.getWindow().getDecorView()).contains("Part number: AC13-24|"));
    }

    @Test
    public void thePartsOnScreenShowTheirStockOnceItArrives() {
        Screens.preferBranch("101");
        Intent intent = Screens.submit(Screens.openSearch("searchBom"), "AC13-24");
        SearchDetailFragmentActivity parts = Robolectric.buildActivity(SearchDetailFragmentActivity.class, intent).setup().get();
        ListView list = parts.findViewById(R.id.partsListView);
        // the rows drawn on screen (not rows built anew) carry the stock the inventory reply brought
        assertTrue(Screens.until(() -> list.getAdapter() != null && list.getAdapter().getCount() > 3));
        list.setSelection(2);
        boolean shown = Screens.until(() -> Screens.texts(list).contains(" available|"));
        assertTrue(Screens.texts(list), shown);
    }

    /** The documents list of a model, its "Service Facts" row opened; the viewer's intent. */
    static Intent openServiceFacts() {
        Intent intent = Screens.submit(Screens.openSearch("searchDocs"), "GF96-80");
        SearchDetailFragmentActivity docs = Robolectric.buildActivity(SearchDetailFragmentActivity.class, intent).setup().get();
        ListView list = docs.findViewById(R.id.documents_list);
        // Three rows before expanding. Clicking row 2 adds one row, and the new fourth row is the
        // Service Facts document.
        assertTrue(Screens.until(() -> list.getAdapter() != null && list.getAdapter().getCount() == 3));
        assertTrue(rows(list), rows(list).contains("GF96_install.pdf|1|") && rows(list).contains("GF96_service.pdf|1|"));

        list.getAdapter().getView(2, null, list).performClick();
        assertEquals(4, list.getAdapter().getCount());
        View document = list.getAdapter().getView(3, null, list);
        assertEquals("Service Facts", Screens.text(document, R.id.document_title));
        document.findViewById(R.id.document_container).performClick();
        // Clicking the document's container starts the viewer, and the intent it started is
        // returned.
        return Screens.started(docs);
    }

    @Test
    public void aCategoryOpensToItsDocuments() {
        Intent viewer = openServiceFacts();
        assertEquals(DocumentViewingActivity.class.getName(), viewer.getComponent().getClassName());
        assertEquals("Service Facts", viewer.getStringExtra("documentViewPageTitle"));
        // The document URI is the server's base URL followed by the docs/ path of the file.
        assertEquals(testsupport.AppTestRunner.server().baseUrl() + "docs/GF96_service.pdf", viewer.getStringExtra("documentUri"));
    }
}
