/*
 * Follows the support landing page's cases card into the full case list, and from a row into case
 * details. The landing page is opened from a LaunchEC deep link. Inside the poll, showCard brings
 * the dashboard card into view on each try until its container holds the two cases from the reset
 * data. The tall screen qualifier keeps both list rows laid out.
 */
package selveno.raldalix.presentation.ui.cases;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.selveno.presentation.R;
import com.selveno.presentation.activity.OrderTestSupport;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;

import selveno.raldalix.presentation.ui.casedetails.RaldalixCaseDetailsPageActivity;
import selveno.raldalix.presentation.ui.landingpage.RaldalixLandingPageActivity;
import testsupport.AppTestRunner;

/** The support landing page's cases card, its "view all" list, and a case row opening it. */
@RunWith(AppTestRunner.class)
@Config(qualifiers = "w400dp-h6000dp")
public class RaldalixCasesTest {

    @Test
    public void landingCardListsTheCustomersCasesAndOpensThem() {
        OrderTestSupport.signIn();
        AppTestRunner.server().data.reset("cases");
        RaldalixLandingPageActivity landing = Robolectric.buildActivity(RaldalixLandingPageActivity.class,
                new Intent(Intent.ACTION_VIEW, Uri.parse("LaunchEC://Raldalix"))).setup().get();
        // showCard runs on every pass because the container may not exist until the card's data
        // has loaded.
        assertTrue("cases card", OrderTestSupport.until(() -> {
            OrderTestSupport.showCard(landing, "raldalix_dashboard");
            ViewGroup cases = landing.findViewById(R.id.casesContainer);
            return cases != null && cases.getChildCount() == 2;
        }));
        // newest first: the open case, then the closed one
        ViewGroup cases = landing.findViewById(R.id.casesContainer);
        // The failure message shows all the texts in the container, so a wrong order is visible at
        // once.
        assertTrue(OrderTestSupport.texts(cases), OrderTestSupport.texts(cases.getChildAt(0)).contains("GF96-80"));
        assertTrue(OrderTestSupport.sent("/raldalix/cases"));

        // The card's action button starts the list screen, which is then built from that very
        // intent.
        landing.findViewById(R.id.actionButton).performClick();
        Intent all = OrderTestSupport.started(RaldalixCasesHomePageActivity.class);
        RaldalixCasesHomePageActivity list = Robolectric.buildActivity(RaldalixCasesHomePageActivity.class, all).setup().get();
        assertTrue("case list", OrderTestSupport.until(() -> {
            RecyclerView rows = list.findViewById(R.id.raldalixCasesHomeRecyclerview);
            // The recycler is laid out on each try so that its rows exist as children before they
            // are counted.
            OrderTestSupport.layOut(rows);
            return rows.getChildCount() == 2;
        }));
        RecyclerView rows = list.findViewById(R.id.raldalixCasesHomeRecyclerview);
        // Row 1 is the second, older case; clicking its card passes that case's id to the details
        // screen under "raldalix_case_id".
        rows.getChildAt(1).findViewById(R.id.caseCard).performClick();
        Intent details = OrderTestSupport.started(RaldalixCaseDetailsPageActivity.class);
        assertEquals("5003x00001AbCdE", details.getStringExtra("raldalix_case_id"));
    }
}
