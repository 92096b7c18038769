/*
 * Robolectric tests for the support page's video chat form. They cover opening it from the landing
 * page's card, filling it from the signed-in profile, looking up a unit's model from its serial
 * number, checking the required issue, submitting a case, keeping typed text across recreation and
 * dropping the lookup's observer. The landing page is launched with a view intent on a custom
 * scheme. The card's click starts an intent that the package manager must resolve to the form
 * activity, and the form is built from that same intent. Results are read from the test server's
 * cases data as JSON, and every test runs with a tall screen qualifier.
 */
package selveno.raldalix.presentation.ui.videochatform;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.selveno.presentation.R;
import com.selveno.presentation.activity.OrderTestSupport;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

import app.services.SearchController;
import koin.locator.ServiceLocator;
import selveno.raldalix.presentation.ui.landingpage.RaldalixLandingPageActivity;
import testsupport.AppTestRunner;

/** The support page's video-chat card opens the form, filled from the profile; sending it creates a case. */
@RunWith(AppTestRunner.class)
@Config(qualifiers = "w400dp-h6000dp")
public class RequestVideoChatTest {

    @Test
    public void formCreatesACaseForTheCustomer() {
        OrderTestSupport.signIn();
        // Resetting the cases data fixes the starting point: the reset data holds two cases, which
        // the later checks of 2 and then 3 rely on.
        AppTestRunner.server().data.reset("cases");
        RaldalixLandingPageActivity landing = Robolectric.buildActivity(RaldalixLandingPageActivity.class,
                new Intent(Intent.ACTION_VIEW, Uri.parse("LaunchEC://Raldalix"))).setup().get();
        // A one-element array lets the lambda hand the found card out, since a lambda cannot
        // assign a local variable.
        View[] card = new View[1];
        assertTrue("video chat card", OrderTestSupport.until(() -> {
            // The card is asked for again on every poll until its clickable view can be found.
            OrderTestSupport.showCard(landing, "callout");
            card[0] = clickable(landing.getWindow().getDecorView(), "Request a video chat");
            return card[0] != null;
        }));
        card[0].performClick();
        // The next started activity is the card's link; resolving it through the package manager
        // checks that it leads to the form activity.
        Intent link = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(RaldalixRequestVideoChatFormActivity.class.getName(),
                RuntimeEnvironment.getApplication().getPackageManager().resolveActivity(link, 0).activityInfo.name);
        RaldalixRequestVideoChatFormActivity form = Robolectric.buildActivity(RaldalixRequestVideoChatFormActivity.class, link).setup().get();
        // Polls until the profile has filled the company name and a non-empty first name.
        assertTrue("profile filled in", OrderTestSupport.until(() -> form.findViewById(R.id.raldalixFormCompany) != null
                && "Rivera Heating & Air".equals(OrderTestSupport.text(form, R.id.raldalixFormCompany))
                && !OrderTestSupport.text(form, R.id.raldalixFormFirstName).isEmpty()));

        // leaving the serial number looks the unit's model up
        TextView serial = form.findViewById(R.id.raldalixFormSerialNumber);
        serial.setText("AC24100731");
        // Setting text does not move focus, so the focus listener is called directly with false to
        // run the handling for leaving the field.
        serial.getOnFocusChangeListener().onFocusChange(serial, false);
        assertTrue("model found", OrderTestSupport.until(() -> "AC13-24".equals(OrderTestSupport.text(form, R.id.raldalixFormModelNumber))));

        // the phone is known only once the user gave it somewhere (pickup, notifications)
        ((TextView) form.findViewById(R.id.raldalixFormPhone)).setText("214-555-0147");
        // the issue is required
        form.findViewById(R.id.raldalixFormSubmit).performClick();
        // The empty description gets an error and nothing is sent: the count is still the two
        // cases left by the reset.
        assertNotNull(((TextView) form.findViewById(R.id.raldalixFormDescription)).getError());
        assertEquals(2, cases());
        ((TextView) form.findViewById(R.id.raldalixFormDescription)).setText("Condenser fan will not start.");
        form.findViewById(R.id.raldalixFormSubmit).performClick();
        assertTrue("case created", OrderTestSupport.until(() -> AppTestRunner.server().data.json("cases").contains("Condenser fan will not start.")));
        // The stored case must carry the account, the looked-up model and the serial number side
        // by side in this exact order, because the check matches one literal JSON substring.
        assertTrue(AppTestRunner.server().data.json("cases").contains("\"account\":\"450012\",\"model_number__c\":\"AC13-24\",\"serial_number__c\":\"AC24100731\""));
        // Exactly one case was added by the valid submit.
        assertEquals(3, cases());
    }

    @Test
    public void theFormKeepsWhatWasTypedWhenTheScreenTurns() {
        OrderTestSupport.signIn();
        // A controller is kept so the same screen can be recreated.
        ActivityController<RaldalixRequestVideoChatFormActivity> screen = Robolectric.buildActivity(RaldalixRequestVideoChatFormActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), RaldalixRequestVideoChatFormActivity.class)).setup();
        assertTrue("form shown", OrderTestSupport.until(() -> screen.get().findViewById(R.id.raldalixFormDescription) != null));
        ((TextView) screen.get().findViewById(R.id.raldalixFormDescription)).setText("Condenser fan will not start.");
        // turning the phone recreates the screen from its saved state
        screen.recreate();
        assertTrue("form shown again", OrderTestSupport.until(() -> screen.get().findViewById(R.id.raldalixFormDescription) != null));
        // The recreated screen must show the typed description again.
        assertEquals("Condenser fan will not start.", OrderTestSupport.text(screen.get(), R.id.raldalixFormDescription));
    }

    @Test
    public void aModelLookupLeavesNoListenerBehind() {
        OrderTestSupport.signIn();
        RaldalixRequestVideoChatFormActivity form = Robolectric.buildActivity(RaldalixRequestVideoChatFormActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), RaldalixRequestVideoChatFormActivity.class)).setup().get();
        assertTrue("form shown", OrderTestSupport.until(() -> form.findViewById(R.id.raldalixFormSerialNumber) != null));
        TextView serial = form.findViewById(R.id.raldalixFormSerialNumber);
        serial.setText("AC24100731");
        // As in the first test, the focus listener is called directly so the lookup runs once.
        serial.getOnFocusChangeListener().onFocusChange(serial, false);
        assertTrue("model found", OrderTestSupport.until(() -> "AC13-24".equals(OrderTestSupport.text(form, R.id.raldalixFormModelNumber))));
        // the answered lookup no longer listens on the search's shared answer stream
        assertFalse(ServiceLocator.get(SearchController.class).entitlement.hasObservers());
    }

    /** The clickable view around a text that the screen shows. */
    private static View clickable(View view, String text) {
        // startsWith lets a view whose text runs on past the given words still match.
        if (view instanceof TextView && ((TextView) view).getText().toString().startsWith(text)) {
            View v = view;
            while (v != null && !v.hasOnClickListeners()) v = v.getParent() instanceof View ? (View) v.getParent() : null;
            // Returns the nearest ancestor with a click listener, or null when none up to the root
            // has one; the caller then goes on to the next child.
            return v;
        }
        if (!(view instanceof ViewGroup)) return null;
        for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
            View found = clickable(((ViewGroup) view).getChildAt(i), text);
            if (found != null) return found;
        }
        return null;
    }

    private static int cases() {
        // Parses the cases JSON as an array and returns its length, the number of cases stored.
        return com.google.gson.JsonParser.parseString(AppTestRunner.server().data.json("cases")).getAsJsonArray().size();
    }
}
