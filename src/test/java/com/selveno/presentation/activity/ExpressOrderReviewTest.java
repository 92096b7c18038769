/*
 * Drives the review screen of an express order, reached from the details screen built by
 * ExpressOrderTrackingTest.openDetails. openReview clicks the details view s3 and builds the
 * review activity from the intent that click started. A filled-in review must reach the review
 * endpoint, be stored in the orders data and close the screen with a toast. A trivial comment must
 * send nothing. Leaving mid-send must not crash.
 */
package com.selveno.presentation.activity;

import static com.selveno.presentation.activity.ExpressOrderTrackingTest.openDetails;
import static com.selveno.presentation.activity.OrderTestSupport.started;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.widget.RatingBar;

import com.es.CEdev.customViews.InputText;
import com.selveno.presentation.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import testsupport.AppTestRunner;

/** Review an express order from its details. */
@RunWith(AppTestRunner.class)
public class ExpressOrderReviewTest {

    /**
     * Each test signs in first because the orders and their details belong to the signed-in
     * customer.
     */
    @Before
    public void signIn() {
        OrderTestSupport.signIn();
    }

    private static ExpressOrderDetailsReviewActivity openReview(String orderId) {
        openDetails(orderId).findViewById(R.id.s3).performClick();
        // started returns the intent that was started for the review class, so the activity is
        // built as the app would open it.
        return Robolectric.buildActivity(ExpressOrderDetailsReviewActivity.class,
                started(ExpressOrderDetailsReviewActivity.class)).setup().get();
    }

    private static void type(ExpressOrderDetailsReviewActivity review, int field, String text) {
        ((InputText) review.findViewById(field)).input.setText(text);
    }

    private static boolean reviewSent() {
        // True once a POST to the review endpoint has been recorded.
        return OrderTestSupport.sent("POST /api/v1/ecommerce/orders/review");
    }

    @Test
    public void ratedReviewReachesTheServerAndClosesTheScreen() {
        ExpressOrderDetailsReviewActivity review = openReview("5120004");
        ((RatingBar) review.findViewById(R.id.rating_bar)).setRating(4);
        type(review, R.id.email_input, "pat.rivera@rivera-hvac.example");
        type(review, R.id.comments_input, "All parts were ready at the counter");
        review.findViewById(R.id.submit_button).performClick();

        // The screen finishing is the sign that the send succeeded.
        assertTrue(OrderTestSupport.until(review::isFinishing));
        assertEquals(review.getString(R.string.review_submitted), ShadowToast.getTextOfLatestToast());
        assertTrue(reviewSent());
        String orders = AppTestRunner.server().data.json("orders");
        // The rating set as 4 is stored as the float 4.0.
        assertTrue(orders.contains("\"rating\":4.0"));
        assertTrue(orders.contains("\"comment\":\"All parts were ready at the counter\""));
        // The branch number 102 is not typed on the form, so it comes with the order being
        // reviewed.
        assertTrue(orders.contains("\"branch_num\":\"102\""));
    }

    @Test
    public void reviewWithoutARealCommentIsNotSent() {
        ExpressOrderDetailsReviewActivity review = openReview("5120003");
        type(review, R.id.email_input, "pat.rivera@rivera-hvac.example");
        // A comment that is only a short word padded with spaces, with no rating set, is expected
        // to be refused.
        type(review, R.id.comments_input, " ok ");
        review.findViewById(R.id.submit_button).performClick();
        // Settling first makes the absence check below meaningful, since any queued request would
        // have run by then.
        OrderTestSupport.settle();

        assertFalse(reviewSent());
        assertFalse(review.isFinishing());
    }

    @Test
    public void leavingWhileTheReviewIsSentDoesNotCrash() {
        openDetails("5120004").findViewById(R.id.s3).performClick();
        ActivityController<ExpressOrderDetailsReviewActivity> screen = Robolectric.buildActivity(ExpressOrderDetailsReviewActivity.class,
                started(ExpressOrderDetailsReviewActivity.class)).setup();
        // The controller is kept so that the test can drive the lifecycle down to destroy while
        // the request is still pending.
        ExpressOrderDetailsReviewActivity review = screen.get();
        ((RatingBar) review.findViewById(R.id.rating_bar)).setRating(4);
        type(review, R.id.email_input, "pat.rivera@rivera-hvac.example");
        type(review, R.id.comments_input, "All parts were ready at the counter");
        review.findViewById(R.id.submit_button).performClick();
        // the user leaves before the server answers
        review.onBackPressed();
        // The activity is destroyed before the reply arrives; settle then delivers that reply, and
        // the test passes only if nothing throws.
        screen.pause().stop().destroy();
        OrderTestSupport.settle();

        assertTrue(review.isFinishing());
    }
}
