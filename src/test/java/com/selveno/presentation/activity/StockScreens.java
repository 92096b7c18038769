/*
 * Helpers the stock tests share. stockLanding builds the Stock landing with LandingType.STOCKS in
 * its bundle, and open builds whichever screen of a class the app last started. find lays the
 * decor view out first so recycler views bind their rows, then collects shown TextViews depth
 * first; shows polls find with OrderTestSupport.until, and tap climbs to the nearest ancestor with
 * a click listener. signIn resets the server's stock data before signing in, and stock and count
 * read that data back as parsed JSON.
 */
package com.selveno.presentation.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.selveno.presentation.activity.landingpage.StockPageActivity;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

import app.domain.LandingType;
import app.navigation2.NavigationIntents;
import koin.locator.ServiceLocator;
import testsupport.AppTestRunner;

/** What the stock tests share: the Stock landing as its links open it, and reading and tapping a screen. */
final class StockScreens {

    private StockScreens() {
    }

    /** The Stock landing page, opened as the stock links open it (landing type STOCKS). */
    static StockPageActivity stockLanding() {
        Intent intent = ServiceLocator.get(NavigationIntents.class).createStockPageIntent(RuntimeEnvironment.getApplication());
        Bundle bundle = new Bundle();
        bundle.putSerializable("landingTypeKey", LandingType.STOCKS);
        intent.putExtra("bundleKey", bundle);
        // setup runs create, start and resume, so the returned landing is already resumed.
        return Robolectric.buildActivity(StockPageActivity.class, intent).setup().get();
    }

    /** Opens the screen the app started last, of the given class. */
    static <T extends Activity> T open(Class<T> screen) {
        // OrderTestSupport.started supplies the intent the app started for this class, so the new
        // activity receives the extras the app passed.
        return Robolectric.buildActivity(screen, OrderTestSupport.started(screen)).setup().get();
    }

    /** Lays the screen out as the next frame would, so that lists bind their rows. */
    static void layout(Activity activity) {
        View root = activity.getWindow().getDecorView();
        // Exact specs of 1080 by 4000 px; the tall height lets a recycler view bind more rows than
        // a phone-height window would hold.
        root.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 1080, 4000);
    }

    /** Whether the screen shows the text, once the work in progress has finished. */
    static boolean shows(Activity activity, String text) {
        return OrderTestSupport.until(() -> find(activity, text) != null);
    }

    /** The shown text view whose text holds this text, or null. */
    static TextView find(Activity activity, String text) {
        // Layout runs before every search, so rows added since the last pass are found.
        layout(activity);
        List<TextView> found = new ArrayList<>();
        collect(activity.getWindow().getDecorView(), text, found);
        // Matching is by substring and in depth-first child order, so the first match wins: a
        // search for "Truck 1" would also match "Truck 12 - Jordan".
        return found.isEmpty() ? null : found.get(0);
    }

    private static void collect(View view, String text, List<TextView> found) {
        // isShown is false if the view or any ancestor is not visible, so text in a GONE section
        // is ignored.
        if (view instanceof TextView && view.isShown() && ((TextView) view).getText().toString().contains(text)) found.add((TextView) view);
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) collect(((ViewGroup) view).getChildAt(i), text, found);
        }
    }

    /** Taps the text as the user would: the nearest view that takes clicks receives it. */
    static void tap(Activity activity, String text) {
        View view = find(activity, text);
        // A missing text fails the test with that text in the message, instead of a later
        // NullPointerException.
        if (view == null) throw new AssertionError("not shown: " + text);
        while (!view.hasOnClickListeners() && view.getParent() instanceof View) view = (View) view.getParent();
        // The loop stops at the first view with a click listener, or at the topmost View if none
        // has one, and that view gets the click.
        view.performClick();
    }

    /** Signs the customer in, with the stand-in's stock data as its data file holds it. */
    static void signIn() {
        // The reset comes before signIn, so each test starts from the data file's stock whatever
        // earlier tests wrote.
        AppTestRunner.server().data.reset("stock");
        OrderTestSupport.signIn();
    }

    /** The stand-in's stock data, read as text: its Gson classes are not the sandbox's. */
    private static JsonObject stockData() {
        // The data comes as JSON text and is parsed here into a JsonObject whose top-level keys
        // are the collections.
        return JsonParser.parseString(AppTestRunner.server().data.json("stock")).getAsJsonObject();
    }

    /** The stand-in's first stock record of the collection whose key has the value, or null. */
    static JsonObject stock(String collection, String key, String value) {
        for (JsonElement e : stockData().getAsJsonArray(collection)) {
            // Values are compared as strings, so numeric ids are passed as text, for example
            // "9001".
            if (value.equals(e.getAsJsonObject().get(key).getAsString())) return e.getAsJsonObject();
        }
        return null;
    }

    /** The stand-in's number of stock records of the collection whose key has the value. */
    static int count(String collection, String key, String value) {
        // Uses the same match rule as stock but counts every match; it returns 0 when none match.
        int n = 0;
        for (JsonElement e : stockData().getAsJsonArray(collection)) {
            if (value.equals(e.getAsJsonObject().get(key).getAsString())) n++;
        }
        return n;
    }
}
