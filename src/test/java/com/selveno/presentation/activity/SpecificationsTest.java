package com.selveno.presentation.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;

import com.selveno.domain.models.productSearch.productSearchSuccess.DataProductSearch;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import testsupport.AppTestRunner;

/** Job 21: the stand-alone specifications screen of a product. */
@RunWith(AppTestRunner.class)
public class SpecificationsTest {

    @Test
    public void theProductsSpecificationsAreListed() {
        java.util.function.ToLongFunction<String> requests = Screens.from();
        DataProductSearch product = new DataProductSearch();
        product.setProductId("5004");
        product.setTitle("80,000 BTU 96% AFUE Gas Furnace");
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), SpecificationsFragmentActivity.class).putExtra("productInfo", product);
        Activity specs = Robolectric.buildActivity(SpecificationsFragmentActivity.class, intent).setup().get();

        assertTrue(Screens.until(() -> Screens.texts(specs.getWindow().getDecorView()).contains("Input BTU|80000|AFUE|96|")));
        assertTrue(Screens.texts(specs.getWindow().getDecorView()).contains("80,000 BTU 96% AFUE Gas Furnace|"));
        assertEquals(1, requests.applyAsLong("GET /api/product/5004/specs"));
    }
}
