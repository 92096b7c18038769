package selveno.raldalix.presentation.ui.casedetails;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.TextView;

import com.selveno.presentation.R;
import com.selveno.presentation.activity.OrderTestSupport;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import selveno.raldalix.presentation.ui.addimages.UploadImagesActivity;
import selveno.raldalix.presentation.ui.rating.RateTechnicalSupportActivity;
import testsupport.AppTestRunner;

/** Job 52: a case row opens the case's details; a comment added there reaches the case. */
@RunWith(AppTestRunner.class)
@Config(qualifiers = "w400dp-h6000dp")
public class CaseDetailsTest {

    @Test
    public void showsTheCaseAndAddsAComment() {
        OrderTestSupport.signIn();
        AppTestRunner.server().data.reset("cases");
        RaldalixCaseDetailsPageActivity page = Robolectric.buildActivity(RaldalixCaseDetailsPageActivity.class,
                RaldalixCaseDetailsPageActivity.Companion.createIntent(RuntimeEnvironment.getApplication(), "5003x00001FgHiJ", "00041288"))
                .setup().get();
        assertTrue("details shown", OrderTestSupport.until(() -> {
            TextView description = page.findViewById(R.id.feedPriceText);
            return description != null && description.getText().toString().startsWith("Intermittent flame loss");
        }));
        assertEquals("1", OrderTestSupport.text(page, R.id.feedCountText));

        ((TextView) page.findViewById(R.id.feedSearchInput)).setText("Flame sensor photo attached below.");
        page.findViewById(R.id.feedSecondaryButton).performClick();
        assertTrue("comment added", OrderTestSupport.until(() -> "2".equals(OrderTestSupport.text(page, R.id.feedCountText))));
        assertTrue(OrderTestSupport.sent("/raldalix/case/comment"));
        assertEquals("", OrderTestSupport.text(page, R.id.feedSearchInput));

        // the page leads on to the rating and to the photo upload of this case
        page.findViewById(R.id.feedActionLayout).performClick();
        assertEquals("5003x00001FgHiJ", OrderTestSupport.started(RateTechnicalSupportActivity.class)
                .getStringExtra("raldalix_salesforce_case_id"));
        page.findViewById(R.id.feedActionButton).performClick();
        OrderTestSupport.started(UploadImagesActivity.class);
    }
}
