/*
 * Drives curbside pickup end to end under Robolectric. setUp signs in, puts the device about 55 m
 * north of branch 101 and pins the app's preview date to an open Monday. The public static helpers
 * then open home, tap the curbside card's check-in, find an order row and complete a check-in. The
 * tests read what the app sent through OrderTestSupport.sent and the fake server's stored data,
 * and what home, its status card and its dialogs show afterwards. OrderPaymentTest reuses
 * atLocation, at, openHome, checkInFrom and orderRow and the two coordinates, so changing their
 * steps or values changes both classes.
 */
package com.dalratro.presentation;

import static com.selveno.presentation.activity.OrderTestSupport.started;
import static com.selveno.presentation.activity.OrderTestSupport.until;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.location.Location;
import android.location.LocationManager;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.dalratro.presentation.activities.DalratroPickupActivity;
import com.es.CEdev.customViews.InputText;
import com.selveno.presentation.R;
import com.selveno.presentation.activity.OrderTestSupport;
import com.selveno.presentation.activity.landingpage.HomePageActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import app.util.AppPreferences;
import koin.locator.ServiceLocator;
import testsupport.AppTestRunner;

/** Curbside pickup from the home card: the check-in checks, then the check-in itself. */
@RunWith(AppTestRunner.class)
public class CurbsidePickupTest {

    /** Branch 101, Dallas Central, of the stand-in's branches. */
    public static final double BRANCH_LAT = 32.7797;
    public static final double BRANCH_LON = -96.8022;
    /** A Monday morning, when the branches are open. */
    public static final String MONDAY_MORNING = "2026-12-14T10:00:00.000Z";

    @Before
    public void setUp() {
        // All three steps write state (sign-in, permissions and location fixes, a preference) that
        // the activities read when they are built, so they must run before any activity is created
        // in a test.
        OrderTestSupport.signIn();
        // 0.0005 degrees of latitude is about 55 m (0.0005 × 111 km), close enough to the branch
        // to pass the range check that checkInFarFromTheBranchShowsOutOfRange fails by moving 0.2
        // degrees away.
        atLocation(BRANCH_LAT + 0.0005, BRANCH_LON);
        at(MONDAY_MORNING);
    }

    /** The device's location services on, the app allowed to use them, and the device here. */
    public static void atLocation(double latitude, double longitude) {
        // Grants both location permissions and turns location and GPS on, so any permission or
        // provider checks the app makes see them on as well as the fix; calling it again in a test
        // overwrites the stored fixes.
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        LocationManager locationManager = (LocationManager) app.getSystemService(Application.LOCATION_SERVICE);
        shadowOf(locationManager).setLocationEnabled(true);
        shadowOf(locationManager).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        // The same fix is stored for the passive and the GPS provider, so the app finds it
        // whichever of the two it asks for a last known location.
        for (String provider : new String[]{LocationManager.PASSIVE_PROVIDER, LocationManager.GPS_PROVIDER}) {
            Location location = new Location(provider);
            location.setLatitude(latitude);
            location.setLongitude(longitude);
            // The fix is stamped with the current wall-clock time rather than left at zero.
            location.setTime(System.currentTimeMillis());
            shadowOf(locationManager).setLastKnownLocation(provider, location);
        }
    }

    /** The app's preview date (its debug setting for branch hours), so opening hours do not follow the clock. */
    public static void at(String previewDate) {
        // Stored through the AppPreferences from the service locator, so it must be set before
        // home is built; closedBranchRefusesTheCheckIn calls it again after setUp to replace the
        // Monday value.
        ServiceLocator.get(AppPreferences.class).setShowPreviewDate(RuntimeEnvironment.getApplication(), previewDate);
    }

    public static HomePageActivity openHome() {
        // Builds and fully sets up a new HomePageActivity on every call, then polls until the
        // curbside check-in button exists, asking OrderTestSupport.showCard to bring the
        // "dalratro" card into view on each pass.
        HomePageActivity home = Robolectric.buildActivity(HomePageActivity.class,
                HomePageActivity.createIntent(RuntimeEnvironment.getApplication())).setup().get();
        until(() -> {
            OrderTestSupport.showCard(home, "dalratro");
            return home.findViewById(R.id.dalratro_header_check_in_button) != null;
        });
        // The until result above is not checked; this assert does the failing, and its message
        // lists the texts on screen to show which cards home did reach.
        assertNotNull("no curbside card: " + OrderTestSupport.texts(home.getWindow().getDecorView()),
                home.findViewById(R.id.dalratro_header_check_in_button));
        return home;
    }

    /** Taps the card's check-in: the checks run and, when they pass, the pickup screen opens. */
    public static DalratroPickupActivity checkInFrom(HomePageActivity home) {
        // The click only records the start of the pickup activity, so the intent is taken back
        // with started and the activity is built from it by hand.
        home.findViewById(R.id.dalratro_header_check_in_button).performClick();
        DalratroPickupActivity pickup = Robolectric.buildActivity(DalratroPickupActivity.class,
                started(DalratroPickupActivity.class)).setup().get();
        // Waits for an adapter and at least one attached row, because orderRow and checkIn search
        // only the rows attached at that moment.
        assertTrue(until(() -> {
            RecyclerView list = pickup.findViewById(R.id.dalratro_pickup_list);
            return list.getAdapter() != null && list.getChildCount() > 0;
        }));
        return pickup;
    }

    public static View orderRow(DalratroPickupActivity pickup, String orderId) {
        RecyclerView list = pickup.findViewById(R.id.dalratro_pickup_list);
        // Laying the list out first turns the rows the adapter has bound into children; only those
        // children are searched, so an order that is not laid out ends in the AssertionError
        // below.
        OrderTestSupport.layOut(list);
        for (int i = 0; i < list.getChildCount(); i++) {
            TextView number = list.getChildAt(i).findViewById(R.id.dalratro_pickup_order_number);
            // contentEquals compares the id with the CharSequence from getText without turning it
            // into a String; rows without an order number view are skipped.
            if (number != null && orderId.contentEquals(number.getText())) return list.getChildAt(i);
        }
        throw new AssertionError("no row for order " + orderId);
    }

    /** Checks the order in from the home card, with the vehicle, until the pickup screen closes. */
    public static void checkIn(String orderId) {
        checkIn(openHome(), orderId);
    }

    public static void checkIn(HomePageActivity home, String orderId) {
        // Checking the order's box makes the list add a row with the vehicle fields, which is why
        // the list is laid out again before searching for that row.
        DalratroPickupActivity pickup = checkInFrom(home);
        ((CheckBox) orderRow(pickup, orderId).findViewById(R.id.dalratro_pickup_checkbox)).setChecked(true);
        RecyclerView list = pickup.findViewById(R.id.dalratro_pickup_list);
        OrderTestSupport.layOut(list);
        View instructions = null;
        // The loop keeps the last child that has a vehicle type field, and the assert below fails
        // if no child has one.
        for (int i = 0; i < list.getChildCount(); i++) {
            if (list.getChildAt(i).findViewById(R.id.dalratro_vehicle_type) != null) instructions = list.getChildAt(i);
        }
        assertNotNull(instructions);
        ((InputText) instructions.findViewById(R.id.dalratro_vehicle_type)).input.setText("White pickup truck");
        ((InputText) instructions.findViewById(R.id.dalratro_vehicle_location)).input.setText("Spot 4");
        // The method returns only once the pickup activity is finishing, which is how a completed
        // check-in is detected.
        pickup.findViewById(R.id.dalratro_pickup_check_in).performClick();
        assertTrue(until(pickup::isFinishing));
    }

    /**
     * Shorthand for OrderTestSupport.sent, given the name of a call the app made to the server.
     */
    private static boolean sent(String call) {
        return OrderTestSupport.sent(call);
    }

    @Test
    public void checkInFromTheHomeCardSendsTheChosenOrderAndTheVehicle() {
        // Order 5120001 is the one the other tests also check in; after this, a second pickup list
        // must mark it as already requested.
        checkIn("5120001");

        assertTrue(sent("docksidecheckin"));
        // The order is now checked in: the next pickup list shows it as already requested.
        DalratroPickupActivity again = checkInFrom(openHome());
        assertEquals(View.VISIBLE, orderRow(again, "5120001").findViewById(R.id.dalratro_pickup_already_requested).getVisibility());
    }

    @Test
    public void homeTheCheckInClosesOntoShowsItsStatus() {
        // Unlike openHome, this keeps the ActivityController, so the same home can be taken
        // through stop and restart after the pickup screen.
        ActivityController<HomePageActivity> controller = Robolectric.buildActivity(HomePageActivity.class,
                HomePageActivity.createIntent(RuntimeEnvironment.getApplication())).setup();
        HomePageActivity home = controller.get();
        assertTrue(until(() -> {
            OrderTestSupport.showCard(home, "dalratro");
            return home.findViewById(R.id.dalratro_header_check_in_button) != null;
        }));
        checkIn(home, "5120001");

        // The pickup screen closes onto the same home, which the user had left for it.
        controller.pause().stop().restart().start().resume();
        // The lifecycle replay above is the return from the pickup screen; the status card title
        // must appear on this same activity, not on a newly built one.
        assertTrue(OrderTestSupport.texts(home.getWindow().getDecorView()), until(() -> {
            OrderTestSupport.showCard(home, "dalratro");
            return home.findViewById(R.id.dalratro_status_card_title) != null;
        }));
    }

    @Test
    public void homeCardFollowsTheCheckInUpToTheQrCode() {
        checkIn("5120001");

        // A fresh home after the check-in must show the status card in place of the check-in
        // header.
        HomePageActivity home = openHome();
        assertTrue(OrderTestSupport.texts(home.getWindow().getDecorView()),
                until(() -> home.findViewById(R.id.dalratro_status_card_title) != null));
        // The device is at the branch: the app tells it, and the branch gets the order ready to load.
        assertTrue(until(() -> sent("docksideproximity")));
        // A second home is built only after the proximity call is seen, so the card it loads shows
        // the order ready with its QR code.
        HomePageActivity later = openHome();
        assertTrue(OrderTestSupport.texts(later.getWindow().getDecorView()),
                until(() -> later.findViewById(R.id.dalratro_status_order_ready_qr_code) != null));
        later.findViewById(R.id.dalratro_status_order_ready_qr_code).performClick();
        // The QR dialog is found by the simple class name of its fragment among home's fragments.
        assertTrue(until(() -> later.getSupportFragmentManager().getFragments().stream()
                .anyMatch(f -> f.getClass().getSimpleName().equals("QRCodeDialogFragment"))));
    }

    @Test
    public void statusCardSharesTheVehicleLocationAndCancelsThePickup() {
        checkIn("5120001");
        HomePageActivity home = openHome();
        // The vehicle location button is on the status card that the check-in brings to home.
        assertTrue(until(() -> home.findViewById(R.id.dalratro_vehicle_location_button) != null));

        home.findViewById(R.id.dalratro_vehicle_location_button).performClick();
        // The latest dialog shown is taken to be the vehicle location dialog the click just
        // opened.
        com.afollestad.materialdialogs.MaterialDialog vehicle = (com.afollestad.materialdialogs.MaterialDialog) ShadowDialog.getLatestDialog();
        ((EditText) vehicle.findViewById(R.id.dalratro_vehicle_location_vehicle_location_edit_text)).setText("Door 3");
        vehicle.findViewById(R.id.dalratro_vehicle_location_update_button).performClick();
        assertTrue(until(() -> sent("docksidevehiclelocation")));
        // The fake server's stored check-ins must hold the new location as the exact JSON text
        // "vehicle_location":"Door 3".
        assertTrue(AppTestRunner.server().data.json("checkins").contains("\"vehicle_location\":\"Door 3\""));

        // Options (once the card shows the new status), then cancel the pickup and confirm: the order leaves the branch's queue.
        assertTrue(OrderTestSupport.texts(home.getWindow().getDecorView()), until(() -> {
            OrderTestSupport.showCard(home, "dalratro");
            return home.findViewById(R.id.dalratro_status_options_button) != null;
        }));
        home.findViewById(R.id.dalratro_status_options_button).performClick();
        // Each dialog is waited for by fragment class name, since it is added to the fragment
        // manager after the click rather than at once.
        assertTrue(until(() -> dialogOf(home, "DalratroOptionsDialogFragment") != null));
        dialogOf(home, "DalratroOptionsDialogFragment").findViewById(R.id.btnCancelDalratro).performClick();
        assertTrue(until(() -> dialogOf(home, "CancelDalratroPickupDialogFragment") != null));
        // RIGHT_ACTION is the confirming action of the cancel dialog; the cancel call must then be
        // sent.
        dialogOf(home, "CancelDalratroPickupDialogFragment").findViewById(R.id.RIGHT_ACTION).performClick();
        assertTrue(until(() -> sent("docksideordercancel")));
        // Once cancelled, no stored check-in may mention order 5120001.
        assertFalse(AppTestRunner.server().data.json("checkins").contains("5120001"));
    }

    /**
     * Returns the Dialog of the first fragment on home whose simple class name matches, or null
     * when none matches; the cast expects a DialogFragment, so it is given only dialog fragment
     * names.
     */
    private static android.app.Dialog dialogOf(HomePageActivity home, String fragment) {
        for (androidx.fragment.app.Fragment f : home.getSupportFragmentManager().getFragments()) {
            if (f.getClass().getSimpleName().equals(fragment)) return ((androidx.fragment.app.DialogFragment) f).getDialog();
        }
        return null;
    }

    @Test
    public void closedBranchRefusesTheCheckIn() {
        at("2026-12-13T10:00:00.000Z"); // a Sunday: branch 101 is closed
        HomePageActivity home = openHome();
        home.findViewById(R.id.dalratro_header_check_in_button).performClick();
        // settle lets queued work run before the refusal dialog is waited for.
        OrderTestSupport.settle();
        assertTrue(until(() -> home.getSupportFragmentManager().getFragments().stream()
                .anyMatch(f -> f.getClass().getSimpleName().equals("UserIsNotAllowedDialogFragment"))));
        assertNotStarted();

        android.app.Dialog refusal = dialogOf(home, "UserIsNotAllowedDialogFragment");
        // LEFT_ACTION must carry the highlighted call-branch text, and tapping it must start an
        // ACTION_DIAL intent recorded on the application.
        TextView callBranch = refusal.findViewById(R.id.LEFT_ACTION);
        assertEquals(home.getString(R.string.dalratro_pickup_dialog_user_not_allowed_action_highlighted), callBranch.getText().toString());
        callBranch.performClick();
        android.content.Intent dial = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertNotNull(dial);
        assertEquals(android.content.Intent.ACTION_DIAL, dial.getAction());
    }

    @Test
    public void checkInFarFromTheBranchShowsOutOfRange() {
        atLocation(BRANCH_LAT + 0.2, BRANCH_LON); // about 14 miles north
        HomePageActivity home = openHome();
        home.findViewById(R.id.dalratro_header_check_in_button).performClick();
        assertTrue(until(() -> home.getSupportFragmentManager().getFragments().stream()
                .anyMatch(f -> f.getClass().getSimpleName().equals("OutOfRangeDialogFragment"))));
        assertNotStarted();
    }

    /**
     * Drains every start recorded on the application and fails if any targets
     * DalratroPickupActivity; afterwards the queue of started activities is empty.
     */
    private static void assertNotStarted() {
        Application app = RuntimeEnvironment.getApplication();
        android.content.Intent next;
        while ((next = shadowOf(app).getNextStartedActivity()) != null) {
            assertFalse(DalratroPickupActivity.class.getName().equals(next.getComponent().getClassName()));
        }
    }
}
