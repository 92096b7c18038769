/*
 * Tests the case details page against the server's "cases" data, which is reset in each test so
 * counts start from known values. The page is opened by open with a case id and a number, then
 * polled until its description is filled in. The first test adds a comment and follows the page's
 * links to rating and photo upload. The second checks the history counts and opening documents: a
 * photo in a popup, and a PDF saved to downloads. The third checks that a short comment is refused
 * and that an unknown case shows an error dialog whose button finishes the page. The tall screen
 * qualifier lets the whole page lay out.
 */
package selveno.raldalix.presentation.ui.casedetails;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Environment;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.afollestad.materialdialogs.MaterialDialog;
import com.afollestad.materialdialogs.WhichButton;
import com.afollestad.materialdialogs.actions.DialogActionExtKt;

import com.selveno.presentation.R;
import com.selveno.presentation.activity.OrderTestSupport;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import selveno.raldalix.presentation.ui.addimages.UploadImagesActivity;
import selveno.raldalix.presentation.ui.rating.RateTechnicalSupportActivity;
import testsupport.AppTestRunner;
import testsupport.Views;

/** A case's details, its photos and comments; a comment added there reaches the case. */
@RunWith(AppTestRunner.class)
@Config(qualifiers = "w400dp-h6000dp")
public class CaseDetailsTest {

    @Test
    public void showsTheCaseAndAddsAComment() {
        OrderTestSupport.signIn();
        AppTestRunner.server().data.reset("cases");
        RaldalixCaseDetailsPageActivity page = open("5003x00001FgHiJ", "00041288");
        assertTrue("details shown", OrderTestSupport.until(() -> {
            TextView description = page.findViewById(R.id.feedPriceText);
            return description != null && description.getText().toString().startsWith("Intermittent flame loss");
        }));
        // The count starts at 1, so reaching 2 below proves exactly one comment was added.
        assertEquals("1", OrderTestSupport.text(page, R.id.feedCountText));

        ((TextView) page.findViewById(R.id.feedSearchInput)).setText("Flame sensor photo attached below.");
        page.findViewById(R.id.feedSecondaryButton).performClick();
        assertTrue("comment added", OrderTestSupport.until(() -> "2".equals(OrderTestSupport.text(page, R.id.feedCountText))));
        assertTrue(OrderTestSupport.sent("/raldalix/case/comment"));
        // After a successful send, the input is cleared.
        assertEquals("", OrderTestSupport.text(page, R.id.feedSearchInput));

        // the page leads on to the rating and to the photo upload of this case
        page.findViewById(R.id.feedActionLayout).performClick();
        // The rating screen receives this case's id in an extra, which is read back from the
        // started intent.
        assertEquals("5003x00001FgHiJ", OrderTestSupport.started(RateTechnicalSupportActivity.class)
                .getStringExtra("raldalix_salesforce_case_id"));
        page.findViewById(R.id.feedActionButton).performClick();
        OrderTestSupport.started(UploadImagesActivity.class);
    }

    @Test
    public void historiesAndTappedDocuments() {
        OrderTestSupport.signIn();
        AppTestRunner.server().data.reset("cases");
        RaldalixCaseDetailsPageActivity page = open("5003x00001AbCdE", "00041207");
        assertTrue("details shown", OrderTestSupport.until(() -> !OrderTestSupport.text(page, R.id.feedPriceText).isEmpty()));
        // counts of its activity (tasks), comments and text messages
        assertEquals("1 2 1", OrderTestSupport.text(page, R.id.feedTitleText) + " " + OrderTestSupport.text(page, R.id.feedCountText)
                + " " + OrderTestSupport.text(page, R.id.feedTagText));
        // Held for after the popup is dismissed, when the list's items are checked.
        RecyclerView photos = page.findViewById(R.id.feedReviewList);
        // a finger on the first document's caption opens it
        Views.touch(Views.withText(Views.layout(page), page.getString(R.string.case_document_label)), 50);
        // Opening the document makes a request to the document endpoint and shows the document in
        // a popup window, which the poll waits for.
        assertTrue("photo shown", OrderTestSupport.until(() -> shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow() != null
                && shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().isShowing()));
        assertTrue(OrderTestSupport.sent("/raldalix/case/document"));

        // a PDF is saved to the downloads instead
        shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().dismiss();
        // Two documents are listed; the second is scrolled to and laid out so that its view holder
        // exists before its icon is clicked.
        assertEquals(2, photos.getAdapter().getItemCount());
        photos.scrollToPosition(1);
        OrderTestSupport.layOut(photos);
        photos.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.avatarIcon).performClick();
        // The PDF is expected by this name in the app's external downloads directory, polled
        // because saving finishes asynchronously.
        File pdf = new File(page.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS), "wiring_diagram.pdf");
        assertTrue("PDF saved", OrderTestSupport.until(pdf::isFile));
    }

    @Test
    public void aShortCommentIsRefusedAndAnUnknownCaseClosesThePage() {
        OrderTestSupport.signIn();
        AppTestRunner.server().data.reset("cases");
        RaldalixCaseDetailsPageActivity page = open("5003x00001FgHiJ", "00041288");
        assertTrue("details shown", OrderTestSupport.until(() -> !OrderTestSupport.text(page, R.id.feedPriceText).isEmpty()));
        ((TextView) page.findViewById(R.id.feedSearchInput)).setText("too short");
        page.findViewById(R.id.feedSecondaryButton).performClick();
        // After settling, the latest dialog must carry the length message, and no comment request
        // may have been sent.
        OrderTestSupport.settle();
        assertTrue(OrderTestSupport.texts(ShadowDialog.getLatestDialog().getWindow().getDecorView()).contains("Your comment is too short. Please add more detail."));
        assertFalse(OrderTestSupport.sent("/raldalix/case/comment"));

        // An id absent from the reset data; the page answers with a MaterialDialog error, and its
        // positive button finishes the page.
        RaldalixCaseDetailsPageActivity unknown = open("5003x00000None", "00000000");
        assertTrue("error shown", OrderTestSupport.until(() -> ShadowDialog.getLatestDialog() instanceof MaterialDialog
                && ShadowDialog.getLatestDialog().isShowing()
                && OrderTestSupport.texts(ShadowDialog.getLatestDialog().getWindow().getDecorView()).contains("Something went wrong. Please try again.")));
        DialogActionExtKt.getActionButton((MaterialDialog) ShadowDialog.getLatestDialog(), WhichButton.POSITIVE).performClick();
        assertTrue(unknown.isFinishing());
    }

    /**
     * Builds the page from its companion createIntent with the id and number, and runs it to
     * resumed.
     */
    private static RaldalixCaseDetailsPageActivity open(String id, String number) {
        return Robolectric.buildActivity(RaldalixCaseDetailsPageActivity.class,
                RaldalixCaseDetailsPageActivity.Companion.createIntent(RuntimeEnvironment.getApplication(), id, number)).setup().get();
    }
}
