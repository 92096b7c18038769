/*
 * Starts the app through SplashActivity and checks where it routes: onboarding for a new install,
 * the home page for a device with a saved app id, user id and version, and a retry dialog when
 * there is no network. The home test forces a layout of the recycler view, collects each card's
 * module name and visible texts, and prints the route, the cards and the server's requests. The
 * tall screen qualifier leaves room for many cards in that layout. launch, returningUser and cards
 * are public static so other tests can reuse them.
 */
package com.selveno.presentation;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.afollestad.materialdialogs.MaterialDialog;
import com.afollestad.materialdialogs.WhichButton;
import com.afollestad.materialdialogs.actions.DialogActionExtKt;
import com.es.CEdev.activities.OnboardActivity;
import com.es.CEdev.coreFragments.GenericPageFragment;
import com.selveno.presentation.activity.SplashActivity;
import com.selveno.presentation.activity.landingpage.HomePageActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;

import app.util.AppPreferences;
import koin.locator.ServiceLocator;
import testsupport.AppTestRunner;
import testsupport.Await;

/**
 * The process starts from the manifest's Application, the launcher routes the
 * user, and the home page shows the stand-in's server-driven cards. Run it to see the app start:
 * it prints the route and each home card.
 */
@RunWith(AppTestRunner.class)
@Config(qualifiers = "w400dp-h6000dp")
public class AppStartTest {

    /** Starts the launcher and returns the screen it routes to. */
    public static Intent launch() {
        // setup runs the launcher through its start-up lifecycle; routing may finish later, so the
        // next line waits for it.
        ActivityController<SplashActivity> splash = Robolectric.buildActivity(SplashActivity.class).setup();
        // peekNextStartedActivity leaves the intent queued, so the following get can still take
        // it.
        Await.until(() -> shadowOf(splash.get()).peekNextStartedActivity() != null);
        return shadowOf(splash.get()).getNextStartedActivity();
    }

    /** A device that went through onboarding before: the stand-in's user 7001 on this version. */
    public static void returningUser() {
        Context context = RuntimeEnvironment.getApplication();
        AppPreferences prefs = ServiceLocator.get(AppPreferences.class);
        // These three saved values are what make the device count as already onboarded; the
        // version is stored as three parts, here 1.0.0.
        prefs.saveAppId(context, "a1b2c3d4e5f60718");
        prefs.setUserId(context, 7001);
        prefs.saveAppVersionNumbers(context, 1, 0, 0);
    }

    @Test
    public void newInstallIsOnboarded() {
        Intent next = launch();
        System.out.println("route (new install): " + next.getComponent().getClassName());
        // With nothing saved, the launcher routes to onboarding.
        assertEquals(OnboardActivity.class.getName(), next.getComponent().getClassName());
    }

    @Test
    public void returningUserLandsOnHomeWithTheServerCards() {
        returningUser();
        Intent next = launch();
        System.out.println("route (returning user): " + next.getComponent().getClassName());
        assertEquals(HomePageActivity.class.getName(), next.getComponent().getClassName());

        Activity home = Robolectric.buildActivity(HomePageActivity.class, next).setup().get();
        // A one-element array lets the polling lambda hand back the list it found, because a
        // lambda can only capture effectively final locals.
        RecyclerView[] list = new RecyclerView[1];
        assertTrue("home cards shown", Await.until(() -> {
            GenericPageFragment page = (GenericPageFragment) ((HomePageActivity) home).getSupportFragmentManager()
                    .findFragmentByTag("landingPageFragment");
            // The fragment or its view may not exist on early polls, so a null list means keep
            // waiting.
            list[0] = page == null || page.getView() == null ? null : page.getView().findViewById(R.id.recyclerView);
            // More than one item is required, so the wait lasts until real cards have loaded.
            return list[0] != null && list[0].getAdapter() != null && list[0].getAdapter().getItemCount() > 1;
        }));
        // The fragment is looked up again because cards needs its adapter data to get module
        // names.
        List<String> cards = cards(list[0], ((GenericPageFragment) ((HomePageActivity) home).getSupportFragmentManager()
                .findFragmentByTag("landingPageFragment")));
        for (String card : cards) System.out.println("home card: " + card);
        System.out.println("requests: " + AppTestRunner.server().requests());
        // The cards are joined into one text, so "Product Catalog" can match in any card.
        assertTrue(String.valueOf(cards), String.join("\n", cards).contains("Product Catalog"));
    }

    @Test
    public void aStartWithoutConnectionOffersRetryAndRetryingRoutesOn() {
        ConnectivityManager network = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        // The real network info is kept so it can be restored before retrying.
        NetworkInfo online = network.getActiveNetworkInfo();
        shadowOf(network).setActiveNetworkInfo(null);
        ActivityController<SplashActivity> splash = Robolectric.buildActivity(SplashActivity.class).setup();
        // With no network, the launcher shows a MaterialDialog instead of routing.
        assertTrue("retry offered", Await.until(() -> ShadowDialog.getLatestDialog() instanceof MaterialDialog));
        MaterialDialog retry = (MaterialDialog) ShadowDialog.getLatestDialog();
        // Nothing may start while offline.
        assertEquals(null, shadowOf(splash.get()).peekNextStartedActivity());

        // The network is restored before the click, so the retry finds a connection.
        shadowOf(network).setActiveNetworkInfo(online);
        DialogActionExtKt.getActionButton(retry, WhichButton.POSITIVE).performClick();
        assertTrue("routed", Await.until(() -> shadowOf(splash.get()).peekNextStartedActivity() != null));
        // No user data was saved, so the retry routes to onboarding.
        assertEquals(OnboardActivity.class.getName(), shadowOf(splash.get()).getNextStartedActivity().getComponent().getClassName());
    }

    /** Each laid-out card: its module name and the texts it shows. */
    public static List<String> cards(RecyclerView list, GenericPageFragment page) {
        // Settling first lets pending adapter updates apply before the list is laid out.
        Await.settle();
        // An exact 1000 by 20000 measure and layout makes the RecyclerView attach a child for
        // every item that fits. Cards past that height are left out of the result.
        list.measure(View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(20000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1000, 20000);
        List<String> cards = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            View card = list.getChildAt(i);
            // The adapter position links each attached child to its data entry, which need not
            // match the child index.
            int position = list.getChildAdapterPosition(card);
            List<String> texts = new ArrayList<>();
            texts(card, texts);
            // Each entry is "moduleName: text | text", for example "X: A | B" for a card whose
            // texts are A and B.
            cards.add(page.contentAdapter.layout.getData().get(position).getModuleName() + ": " + String.join(" | ", texts));
        }
        return cards;
    }

    private static void texts(View view, List<String> out) {
        // Views that are not visible are skipped, and so are all their children.
        if (view.getVisibility() != View.VISIBLE) return;
        // Empty texts are skipped and the rest are trimmed.
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            out.add(((TextView) view).getText().toString().trim());
        }
        // Depth-first recursion, so texts come out in view-tree order.
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) texts(((ViewGroup) view).getChildAt(i), out);
        }
    }
}
