/*
 * Robolectric tests of the product details screen. Each test opens it from a search result intent
 * built by Screens, then waits until server data has filled the model number. The tests then use
 * the quantity field, the add button, the change-branch icon and the stock message. Toasts and the
 * intents for the next screen are read through Robolectric shadows. Screens.from returns a
 * function that gives the count of server requests for a "METHOD /path" key, which lets the tests
 * check that each add sends exactly one cart POST.
 */
package com.lornelix.presentation.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.EditText;
import android.widget.TextView;

import com.selveno.presentation.R;
import com.selveno.presentation.activity.BranchInformationActivity;
import com.selveno.presentation.activity.OrderTestSupport;
import com.selveno.presentation.activity.Screens;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import testsupport.AppTestRunner;

/** Product details from a search hit, the branch to buy from, and add to cart. */
@RunWith(AppTestRunner.class)
public class ProductDetailsTest {

    /**
     * Submits the query on the "searchProducts" search screen and opens details from the resulting
     * intent. It returns only after the model number label exists and has text, which shows that
     * the product data has loaded.
     */
    static ProductDetailsFragmentActivity openDetails(String query) {
        Intent intent = Screens.submit(Screens.openSearch("searchProducts"), query);
        ProductDetailsFragmentActivity details = Robolectric.buildActivity(ProductDetailsFragmentActivity.class, intent).setup().get();
        // The null check comes first because the label may not be inflated on early polls.
        assertTrue(Screens.until(() -> details.findViewById(R.id.model_number_label) != null
                && ((TextView) details.findViewById(R.id.model_number_label)).getText().length() > 0));
        return details;
    }

    private static String added() {
        // The expected toast is read from resources, so the comparison matches whatever text the
        // app shows.
        return RuntimeEnvironment.getApplication().getString(R.string.added_to_cart_message);
    }

    @Test
    public void aSignedInCustomerAddsTheProductToTheCart() {
        OrderTestSupport.signIn();
        java.util.function.ToLongFunction<String> requests = Screens.from();
        ProductDetailsFragmentActivity details = openDetails("thermostat");
        // The search data resolves "thermostat" to model TS-7PRO.
        assertEquals("TS-7PRO", ((TextView) details.findViewById(R.id.model_number_label)).getText().toString());

        ((EditText) details.findViewById(R.id.quantity_field)).setText("2");
        // This button adds the product to the cart, using the quantity typed above.
        details.findViewById(R.id.check_availability_button).performClick();

        assertTrue(Screens.until(() -> added().equals(ShadowToast.getTextOfLatestToast())));
        // Exactly one cart POST is expected, so an add that sends two requests fails here.
        assertEquals(1, requests.applyAsLong("POST /api/v1/ecommerce/cart/item"));

        // a second product, on its own details screen, is added as well (no earlier answer handed to it)
        ProductDetailsFragmentActivity second = openDetails("CAP-45-5");
        second.findViewById(R.id.check_availability_button).performClick();
        assertTrue(Screens.until(() -> requests.applyAsLong("POST /api/v1/ecommerce/cart/item") == 2));
    }

    @Test
    public void aZeroQuantityIsRefusedAndTheCustomerIsTold() {
        OrderTestSupport.signIn();
        ProductDetailsFragmentActivity details = openDetails("thermostat");
        ((EditText) details.findViewById(R.id.quantity_field)).setText("0");
        details.findViewById(R.id.check_availability_button).performClick();

        String refused = RuntimeEnvironment.getApplication().getString(R.string.add_to_cart_error_message);
        // The refusal reaches the customer only as a toast, which is what is checked.
        assertTrue(Screens.until(() -> refused.equals(ShadowToast.getTextOfLatestToast())));
    }

    @Test
    public void aSupersededPartListsItsReplacementWithStock() {
        // A preferred branch is set so that stock can be shown for it.
        Screens.preferBranch("101");
        com.selveno.presentation.activity.SearchActivity search = Screens.openSearch("searchSuperseded");
        // Passing false only types the query, so the suggestion list fills instead of running a
        // full search.
        Screens.searchField(search).setQuery("CAP-4", false);
        android.widget.ListView suggestions = search.findViewById(R.id.resultsList);
        // More than two entries must exist so that index 2 can be used.
        assertTrue(Screens.until(() -> suggestions.getAdapter().getCount() > 2));
        // getView builds a fresh row for position 2, and clicking it runs that row's click
        // handler.
        suggestions.getAdapter().getView(2, null, suggestions).performClick();

        // the screen opens as the tap's history request goes out, before its answer
        Intent next = org.robolectric.Shadows.shadowOf(search).getNextStartedActivity();
        ProductDetailsFragmentActivity details = Robolectric.buildActivity(ProductDetailsFragmentActivity.class, next).setup().get();
        // Waits for "in stock" anywhere in the layout, because the stock arrives after the screen
        // opens.
        assertTrue(Screens.until(() -> testsupport.Views.withText(testsupport.Views.layout(details), "in stock") != null));
        // The supersedes list must name CAP-45-5 as the replacement part.
        assertTrue(testsupport.Views.withText(details.findViewById(R.id.supersedes_list), "CAP-45-5") != null);
    }

    @Test
    public void theBranchCanBeChangedFromTheDetails() {
        Screens.preferBranch("101");
        ProductDetailsFragmentActivity details = openDetails("thermostat");
        // Clicking the icon starts branch lookup; the intent is checked without opening that
        // screen.
        details.findViewById(R.id.change_branch_icon).performClick();
        Intent lookup = Screens.started(details);
        assertEquals(BranchInformationActivity.class.getName(), lookup.getComponent().getClassName());
        // The mode extra tells the branch screen that it is changing the branch, not just
        // browsing.
        assertEquals("branchLookupChangeBranch", lookup.getStringExtra("branchLookupModeKey"));
    }

    @Test
    public void theStockMessageOpensTheBranchesWithTheirStock() {
        Screens.preferBranch("101");
        ProductDetailsFragmentActivity details = openDetails("thermostat");
        // The stock message becomes visible only after stock has loaded, so the click must wait
        // for it.
        assertTrue(Screens.until(() -> details.findViewById(R.id.inventory_message_label).getVisibility() == android.view.View.VISIBLE));
        details.findViewById(R.id.inventory_message_label).performClick();

        // All three conditions are needed: the availability fragment is added, its list is
        // inflated, and it has more than six rows.
        assertTrue(Screens.until(() -> details.getSupportFragmentManager().findFragmentByTag("ProductDetailsAvailabilityFragment") != null
                && details.findViewById(R.id.branchList) != null
                && ((RecyclerView) details.findViewById(R.id.branchList)).getAdapter().getItemCount() > 6));
        // Row texts are joined with "|", so each branch is checked as its name followed by its
        // stock count.
        String rows = Screens.texts(Screens.shown(details.findViewById(R.id.branchList), 0).getRootView());
        assertTrue(rows, rows.contains("Dallas Central|15|"));
        assertTrue(rows, rows.contains("Irving North|11|"));
    }
    @Test
    public void aPartOpenedFromADetailsScreenShowsThatPart() {
        Intent hit = Screens.submit(Screens.openSearch("searchProducts"), "thermostat");
        org.robolectric.android.controller.ActivityController<ProductDetailsFragmentActivity> first =
                Robolectric.buildActivity(ProductDetailsFragmentActivity.class, hit).setup();
        assertTrue(Screens.until(() -> first.get().findViewById(R.id.model_number_label) != null
                && "TS-7PRO".equals(((TextView) first.get().findViewById(R.id.model_number_label)).getText().toString())));
        // Pausing the first screen sends it to the background, the way it would be when a second
        // details screen opens over it.
        first.pause();

        // The extras name the part and the fragment to show. The new screen must show CON-2P30,
        // not the TS-7PRO already loaded by the first screen.
        Intent part = new Intent(RuntimeEnvironment.getApplication(), ProductDetailsFragmentActivity.class)
                .putExtra("productDetailsHeilerNum", "CON-2P30").putExtra("currentFragment", "productDetails");
        ProductDetailsFragmentActivity details = Robolectric.buildActivity(ProductDetailsFragmentActivity.class, part).setup().get();
        assertTrue(Screens.until(() -> details.findViewById(R.id.model_number_label) != null
                && "CON-2P30".equals(((TextView) details.findViewById(R.id.model_number_label)).getText().toString())));
    }
}
