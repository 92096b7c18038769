package selveno.raldalix.presentation.ui.videochatform;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.net.Uri;
import android.widget.TextView;

import com.selveno.presentation.R;
import com.selveno.presentation.activity.OrderTestSupport;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;

import testsupport.AppTestRunner;

/** Job 51: the support page's video-chat card opens the form, filled from the profile; sending it creates a case. */
@RunWith(AppTestRunner.class)
public class RequestVideoChatTest {

    @Test
    public void formCreatesACaseForTheCustomer() {
        OrderTestSupport.signIn();
        AppTestRunner.server().data.reset("cases");
        RaldalixRequestVideoChatFormActivity form = Robolectric.buildActivity(RaldalixRequestVideoChatFormActivity.class,
                new Intent(Intent.ACTION_VIEW, Uri.parse("LaunchEC://RequestVideoChat"))).setup().get();
        assertTrue("profile filled in", OrderTestSupport.until(() -> form.findViewById(R.id.raldalixFormCompany) != null
                && "Rivera Heating & Air".equals(OrderTestSupport.text(form, R.id.raldalixFormCompany))
                && !OrderTestSupport.text(form, R.id.raldalixFormFirstName).isEmpty()));

        // leaving the serial number looks the unit's model up
        TextView serial = form.findViewById(R.id.raldalixFormSerialNumber);
        serial.setText("AC24100731");
        serial.getOnFocusChangeListener().onFocusChange(serial, false);
        assertTrue("model found", OrderTestSupport.until(() -> "AC13-24".equals(OrderTestSupport.text(form, R.id.raldalixFormModelNumber))));

        // the issue is required
        form.findViewById(R.id.raldalixFormSubmit).performClick();
        assertNotNull(((TextView) form.findViewById(R.id.raldalixFormDescription)).getError());
        assertEquals(2, cases());
        ((TextView) form.findViewById(R.id.raldalixFormDescription)).setText("Condenser fan will not start.");
        // the phone is known only once the user gave it somewhere (pickup, notifications)
        ((TextView) form.findViewById(R.id.raldalixFormPhone)).setText("214-555-0147");
        form.findViewById(R.id.raldalixFormSubmit).performClick();
        assertTrue("case created", OrderTestSupport.until(() -> AppTestRunner.server().data.json("cases").contains("Condenser fan will not start.")));
        assertTrue(AppTestRunner.server().data.json("cases").contains("\"account\":\"450012\",\"model_number__c\":\"AC13-24\",\"serial_number__c\":\"AC24100731\""));
        assertEquals(3, cases());
    }

    private static int cases() {
        return com.google.gson.JsonParser.parseString(AppTestRunner.server().data.json("cases")).getAsJsonArray().size();
    }
}
