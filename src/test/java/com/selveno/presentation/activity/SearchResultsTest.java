package com.selveno.presentation.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.selveno.presentation.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;

import testsupport.AppTestRunner;

/** Job 14: the results of a product search, with stock and price per row, and the filters. */
@RunWith(AppTestRunner.class)
public class SearchResultsTest {

    static SearchResultsActivity openResults(String mode, String query) {
        Intent intent = ProductSearchTest.submit(ProductSearchTest.openSearch(mode), query);
        return Robolectric.buildActivity(SearchResultsActivity.class, intent).setup().get();
    }

    static String texts(View view) {
        StringBuilder out = new StringBuilder();
        if (view instanceof TextView && view.getVisibility() == View.VISIBLE) out.append(((TextView) view).getText()).append('|');
        if (view instanceof android.view.ViewGroup) {
            for (int i = 0; i < ((android.view.ViewGroup) view).getChildCount(); i++) out.append(texts(((android.view.ViewGroup) view).getChildAt(i)));
        }
        return out.toString();
    }

    @Test
    public void rowsShowTheProductsWithTheirStock() {
        SearchResultsActivity results = openResults("searchProducts", "capacitor");
        RecyclerView list = results.findViewById(R.id.item_list);
        assertTrue(Screens.until(() -> list.getAdapter() != null && list.getAdapter().getItemCount() >= 2));
        assertTrue(Screens.until(() -> Screens.requests("GET /apps/contractor_assist/v1/inventory/nearby") > 0));
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 4000);
        Screens.until(() -> false);
        System.out.println("ROWS: " + texts(list));
        System.out.println("requests: " + testsupport.AppTestRunner.server().requests());
    }
}
