/*
 * Tests landing pages, which show server-driven cards in the RecyclerView of the
 * GenericPageFragment tagged landingPageFragment. open builds a page and waits for more than one
 * card. card finds the row showing a text after AppStartTest.cards has laid the list out. resolve
 * maps an intent to the activity class the package manager would start. The tests tap cards,
 * banners, tools and dialogs, then check the recorded started intents, a shadow camera's torch,
 * the server's requests, and what home shows after a sign-in or when shown again. The tall screen
 * qualifier lets many cards be laid out at once.
 */
package com.es.CEdev.activities.landingPages;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.hardware.camera2.CameraManager;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.RatingBar;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.afollestad.materialdialogs.MaterialDialog;
import com.afollestad.materialdialogs.WhichButton;
import com.afollestad.materialdialogs.actions.DialogActionExtKt;
import com.es.CEdev.coreFragments.GenericPageFragment;
import com.es.CEdev.coreFragments.componentFragments.BillboardFragment;
import com.selveno.presentation.AppStartTest;
import com.selveno.presentation.R;
import com.selveno.presentation.activity.FeedbackActivity;
import com.selveno.presentation.activity.WebViewActivity;
import com.selveno.presentation.activity.landingpage.DynamicPageActivity;
import com.selveno.presentation.activity.landingpage.HomePageActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowCameraCharacteristics;
import org.robolectric.shadows.ShadowDialog;

import java.util.List;

import app.data.BaseViewModel;
import app.domain.LandingType;
import app.session.SignIn;
import auth.session.SessionState;
import app.services.FlashlightHelper;
import app.util.AppPreferences;
import app.util.DeepLinkHandler;
import koin.locator.ServiceLocator;
import testsupport.AndroidKeyStore;
import testsupport.AppTestRunner;
import testsupport.Await;

/**
 * Landing pages show the server's cards; cards and banners follow their
 * links; the tools card toggles the torch; home asks for a rating and the invite card shares the
 * app.
 */
@RunWith(AppTestRunner.class)
@Config(qualifiers = "w400dp-h6000dp")
public class LandingPageTest {

    private static Context app() {
        return RuntimeEnvironment.getApplication();
    }

    /** Opens a landing page and waits for its cards. */
    private static LandingPageActivity open(Intent intent, Class<? extends LandingPageActivity> type) {
        // Builds the given activity type with the intent and waits until the fragment's list has
        // an adapter holding more than one item; a single item does not count as the cards being
        // shown.
        LandingPageActivity page = Robolectric.buildActivity(type, intent).setup().get();
        assertTrue("cards shown", Await.until(() -> list(page) != null && list(page).getAdapter() != null
                && list(page).getAdapter().getItemCount() > 1));
        return page;
    }

    private static GenericPageFragment fragment(Activity page) {
        // Returns null before the fragment is added; list passes that on as null, so Await.until
        // keeps polling instead of failing.
        return (GenericPageFragment) ((LandingPageActivity) page).getSupportFragmentManager().findFragmentByTag("landingPageFragment");
    }

    private static RecyclerView list(Activity page) {
        GenericPageFragment f = fragment(page);
        return f == null || f.getView() == null ? null : f.getView().findViewById(R.id.recyclerView);
    }

    /**
     * Depth-first search for the first TextView whose text equals the given one, or null if none
     * does.
     */
    private static View viewWithText(View root, String text) {
        if (root instanceof TextView && text.contentEquals(((TextView) root).getText())) return root;
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                View found = viewWithText(((ViewGroup) root).getChildAt(i), text);
                if (found != null) return found;
            }
        }
        return null;
    }

    /** The card (list row) that shows the text. */
    private static View card(Activity page, String text) {
        // AppStartTest.cards lays the list out, so the search covers the rows now attached; a card
        // that is not attached ends in the AssertionError below.
        RecyclerView list = list(page);
        AppStartTest.cards(list, fragment(page));
        for (int i = 0; i < list.getChildCount(); i++) {
            if (viewWithText(list.getChildAt(i), text) != null) return list.getChildAt(i);
        }
        throw new AssertionError("no card shows " + text);
    }

    private static Class<?> resolve(Intent intent) {
        // With no flags, resolveActivity asks the package manager which activity handles the
        // intent; a null answer fails with the intent in the message.
        ResolveInfo info = app().getPackageManager().resolveActivity(intent, 0);
        assertNotNull("no screen for " + intent, info);
        try {
            // The activity name is turned into its class so tests can compare names or use it as a
            // landing page type.
            return Class.forName(info.activityInfo.name);
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }

    /** A sign-in made from home brings the customer's cards to it when it shows again. */
    @Test
    public void aSignInReloadsHomeWithTheCustomersCards() {
        // A test key store and a finished onboarding come first, so home starts showing the
        // signed-out prompt card found below.
        AndroidKeyStore.install();
        SignIn.onboarded();
        ActivityController<HomePageActivity> controller = Robolectric.buildActivity(HomePageActivity.class, HomePageActivity.createIntent(app())).setup();
        LandingPageActivity home = controller.get();
        assertTrue(Await.until(() -> list(home) != null && list(home).getAdapter() != null && list(home).getAdapter().getItemCount() > 1));
        card(home, "Sign in to see your prices, orders and stock lists.");

        controller.pause().stop();  // the sign-in screens are in front
        // The credentials expire after 3_600_000 ms, one hour; saving them and telling the view
        // model of the sign-in while home is stopped must make home reload its cards on restart
        // and show the greeting.
        ServiceLocator.get(SessionState.class).saveCredentials(SignIn.credentials("access-88001", 3_600_000, "refresh-88001"));
        ServiceLocator.get(BaseViewModel.class).onUserLoggedIn();
        controller.restart().resume();
        assertTrue(Await.until(() -> AppStartTest.cards(list(home), fragment(home)).stream().anyMatch(c -> c.startsWith("Greeting: Hello, Pat"))));
    }

    /** On home, a signed-in customer's greeting card shows their account, not the signed-out state. */
    @Test
    public void theGreetingCardShowsTheSignedInCustomersAccount() {
        AndroidKeyStore.install();
        SignIn.onboarded();
        ActivityController<HomePageActivity> controller = Robolectric.buildActivity(HomePageActivity.class, HomePageActivity.createIntent(app())).setup();
        LandingPageActivity home = controller.get();
        assertTrue(Await.until(() -> list(home) != null && list(home).getAdapter() != null && list(home).getAdapter().getItemCount() > 1));

        controller.pause().stop();  // the sign-in screens are in front
        ServiceLocator.get(SessionState.class).saveCredentials(SignIn.credentials("access-88002", 3_600_000, "refresh-88002"));
        ServiceLocator.get(BaseViewModel.class).onUserLoggedIn();
        controller.restart().resume();
        // The greeting and the account's company name must be in the text of one and the same
        // card.
        assertTrue(Await.until(() -> AppStartTest.cards(list(home), fragment(home)).stream()
                .anyMatch(c -> c.startsWith("Greeting: Hello, Pat") && c.contains("Rivera Heating & Air"))));
    }

    /** On home, a tap on the search header opens the search once, not again when home shows again. */
    @Test
    public void homeShownAgainDoesNotRepeatTheSearchTap() {
        ActivityController<HomePageActivity> controller = Robolectric.buildActivity(HomePageActivity.class, HomePageActivity.createIntent(app())).setup();
        LandingPageActivity home = controller.get();
        assertTrue(Await.until(() -> list(home) != null && list(home).getAdapter() != null && list(home).getAdapter().getItemCount() > 1));
        // The cards are laid out first so the search header exists before it is tapped.
        AppStartTest.cards(list(home), fragment(home));
        home.findViewById(R.id.searchLayout).performClick();
        assertEquals("searchProducts", shadowOf(home).getNextStartedActivity().getStringExtra("searchModeKey"));

        controller.pause().stop().restart().resume();  // back from the search screen
        // settle lets any work queued by the resume run; after that, no further start may have
        // been recorded.
        Await.settle();
        assertEquals(null, shadowOf(home).getNextStartedActivity());
    }

    @Test
    public void aLandingDeepLinkShowsThatPagesCards() {
        // The unchecked cast makes no check at runtime, so a link that resolves to a class other
        // than a landing page fails only when open builds it.
        Intent link = new Intent(Intent.ACTION_VIEW, Uri.parse("LaunchEC://Calcs"));
        @SuppressWarnings("unchecked")
        Class<? extends LandingPageActivity> screen = (Class<? extends LandingPageActivity>) resolve(link);
        LandingPageActivity page = open(link, screen);
        // The page type comes from the link, and the page's server request must name
        // view_name=calcs.
        assertEquals(LandingType.CALCULATORS, page.getPageType());
        List<String> cards = AppStartTest.cards(list(page), fragment(page));
        assertTrue(String.valueOf(cards), String.join("\n", cards).contains("Ductulator"));
        assertTrue(AppTestRunner.server().requests().toString(),
                AppTestRunner.server().requests().stream().anyMatch(r -> r.contains("view_name=calcs")));
    }

    /** A first start by a link, before any branch is chosen: home asks for one, saying why, and Set branch opens the lookup. */
    @Test
    public void homeWithoutABranchAsksForOne() {
        // No branch is chosen in this test, so home shows the no-branch dialog once its cards are
        // up.
        LandingPageActivity home = open(HomePageActivity.createIntent(app()), HomePageActivity.class);
        assertTrue(Await.until(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()));
        View dialog = ShadowDialog.getLatestDialog().getWindow().getDecorView();
        assertNotNull(viewWithText(dialog, app().getString(R.string.no_branch_message)));
        dialog.findViewById(R.id.buttonSetBranch).performClick();
        // Set branch starts a screen asked to show its branchLookup fragment.
        assertEquals("branchLookup", shadowOf(home).getNextStartedActivity().getStringExtra("currentFragment"));
    }

    @Test
    public void tappingANavigationCardOpensTheScreenItLinksTo() {
        LandingPageActivity home = open(HomePageActivity.createIntent(app()), HomePageActivity.class);
        // The click goes to the card's module_container, the view that handles the card's taps.
        card(home, "Product Catalog").findViewById(R.id.module_container).performClick();
        Intent next = shadowOf(home).getNextStartedActivity();
        assertEquals(Uri.parse("LaunchEC://Products"), next.getData());
        assertEquals("com.selveno.presentation.activity.landingpage.ProductPageActivity", resolve(next).getName());

        // A quick-links block follows its own link.
        ((ViewGroup) card(home, "Quick links").findViewById(R.id.column_left)).getChildAt(0).performClick();
        // The first child of the left column is the first quick link.
        assertEquals(Uri.parse("LaunchEC://Calcs"), shadowOf(home).getNextStartedActivity().getData());
    }

    @Test
    public void tappingTheHomeBannerOpensItsLink() {
        LandingPageActivity home = open(HomePageActivity.createIntent(app()), HomePageActivity.class);
        AppStartTest.cards(list(home), fragment(home));
        // The first BillboardFragment that has a view is taken as the banner; the banner == null
        // test keeps later ones from replacing it.
        BillboardFragment banner = null;
        for (androidx.fragment.app.Fragment f : fragment(home).getChildFragmentManager().getFragments()) {
            if (f instanceof BillboardFragment && f.getView() != null && banner == null) banner = (BillboardFragment) f;
        }
        assertNotNull("banner shown", banner);
        banner.getView().findViewById(R.id.billboard_image).performClick();
        Intent next = shadowOf(home).getNextStartedActivity();
        assertEquals(Uri.parse("LaunchEC://Products"), next.getData());
        assertEquals("com.selveno.presentation.activity.landingpage.ProductPageActivity", resolve(next).getName());
    }

    @Test
    public void cardLinksAreRoutedByTheirKind() {
        // Home's config card gives the store address the Play Store links open.
        LandingPageActivity home = open(HomePageActivity.createIntent(app()), HomePageActivity.class);
        AppStartTest.cards(list(home), fragment(home));

        // routeLink is called directly: a DynamicPages link with viewpage and title parameters
        // must open DynamicPageActivity with both values and the DYNAMIC type in the bundleKey
        // bundle.
        DeepLinkHandler.routeLink(home, "LaunchEC://DynamicPages?viewpage=spring_promo&title=Spring", "");
        Intent dynamic = shadowOf(home).getNextStartedActivity();
        assertEquals(DynamicPageActivity.class.getName(), dynamic.getComponent().getClassName());
        Bundle page = dynamic.getBundleExtra("bundleKey");
        assertEquals("spring_promo", page.getString("dynamicTypeKey"));
        assertEquals("Spring", page.getString("dynamicTitleKey"));
        assertEquals(LandingType.DYNAMIC, page.getSerializable("landingTypeKey"));

        // An https link that is not a store link opens the in-app web view with the URL passed
        // unchanged.
        DeepLinkHandler.routeLink(home, "https://www.store.example/promotions", "");
        Intent web = shadowOf(home).getNextStartedActivity();
        assertEquals(WebViewActivity.class.getName(), web.getComponent().getClassName());
        assertEquals("https://www.store.example/promotions", web.getStringExtra("urlString"));

        // A store link must become ACTION_VIEW aimed at the com.android.vending package, with the
        // same URI.
        DeepLinkHandler.routeLink(home, "https://play.google.com/store/apps/details?id=com.es.ECM", "");
        Intent store = shadowOf(home).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        assertEquals("com.android.vending", store.getPackage());
        assertEquals(Uri.parse("https://play.google.com/store/apps/details?id=com.es.ECM"), store.getData());

        DeepLinkHandler.routeLink(home, "LaunchEC://Orders", "");
        assertEquals("com.selveno.presentation.activity.landingpage.ExpressOrderActivity",
                resolve(shadowOf(home).getNextStartedActivity()).getName());
    }

    @Test
    public void theFlashlightToolAndLinkToggleTheTorch() throws Exception {
        // The device gets a flash feature and one camera with id 0, so FlashlightHelper has a
        // torch to switch.
        shadowOf(app().getPackageManager()).setSystemFeature(PackageManager.FEATURE_CAMERA_FLASH, true);
        CameraManager cameras = (CameraManager) app().getSystemService(Context.CAMERA_SERVICE);
        shadowOf(cameras).addCamera("0", ShadowCameraCharacteristics.newCameraCharacteristics());

        LandingPageActivity home = open(HomePageActivity.createIntent(app()), HomePageActivity.class);
        GridView tools = card(home, home.getString(R.string.tools)).findViewById(R.id.tools_grid);
        View flashlight = viewWithText(tools, home.getString(R.string.flashlight_content_description));
        ((View) flashlight.getParent()).performClick();
        assertTrue(ServiceLocator.get(FlashlightHelper.class).torchOn);
        assertTrue(shadowOf(cameras).getTorchMode("0"));

        // The Flashlight link toggles the torch, so right after the tool turned it on, the link
        // must turn it off.
        DeepLinkHandler.routeLink(home, "LaunchEC://Flashlight", "");
        assertTrue(!shadowOf(cameras).getTorchMode("0"));
    }

    @Test
    public void theToolsCardOpensTheRequisitionListsAndTheOrderHistory() {
        LandingPageActivity home = open(HomePageActivity.createIntent(app()), HomePageActivity.class);
        GridView tools = card(home, home.getString(R.string.tools)).findViewById(R.id.tools_grid);
        // Both tool links are the fake server's base URL followed by the tool's path.
        String site = testsupport.AppTestRunner.server().baseUrl();
        ((View) viewWithText(tools, "Material requisition").getParent()).performClick();
        assertEquals(site + "requisition_list/requisition/index/", shadowOf(home).getNextStartedActivity().getStringExtra("urlString"));
        ((View) viewWithText(tools, "Order history").getParent()).performClick();
        assertEquals(site + "sales/order/history/", shadowOf(home).getNextStartedActivity().getStringExtra("urlString"));
    }

    @Test
    public void homeAsksForARatingAfter28DaysAndALowOneOpensFeedback() {
        // since is set 29 days back, past the 28 days in the test's name: 29L × 24 × 60 × 60 ×
        // 1000 = 2,505,600,000 ms, above the int maximum of 2,147,483,647, which is why the first
        // factor is a long.
        app().getSharedPreferences("rating_dialog", 0).edit()
                .putLong("since", System.currentTimeMillis() - 29L * 24 * 60 * 60 * 1000).apply();
        open(HomePageActivity.createIntent(app()), HomePageActivity.class);
        androidx.appcompat.app.AlertDialog dialog = null;
        // The rating prompt is the last appcompat AlertDialog still showing that holds a
        // RatingBar.
        for (android.app.Dialog shown : ShadowDialog.getShownDialogs()) {
            if (shown instanceof androidx.appcompat.app.AlertDialog && shown.isShowing()
                    && findRating(shown.getWindow().getDecorView()) != null) dialog = (androidx.appcompat.app.AlertDialog) shown;
        }
        assertNotNull("rating dialog " + ShadowDialog.getShownDialogs(), dialog);
        RatingBar stars = findRating(dialog.getWindow().getDecorView());
        // Two stars counts as a low rating: the positive button must then start FeedbackActivity
        // with pageDefaultStarts set to 2.
        stars.setRating(2);
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        Await.settle();
        // The feedback start is read from the application's record of started activities, not from
        // home's.
        Intent feedback = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(FeedbackActivity.class.getName(), feedback.getComponent().getClassName());
        assertEquals(2, feedback.getIntExtra("pageDefaultStarts", 0));
    }

    @Test
    public void anInstalledVersionBelowTheRequiredOneIsSentToTheStore() {
        // What an earlier home page's config card stored: this version is no longer supported.
        ServiceLocator.get(AppPreferences.class).saveAppVersionInfo(app(), "", "2.0.0",
                "https://play.google.com/store/apps/details?id=com.es.ECM");
        // With 2.0.0 saved as the required version, home must show a MaterialDialog whose positive
        // action starts an intent for com.android.vending.
        LandingPageActivity home = open(HomePageActivity.createIntent(app()), HomePageActivity.class);
        MaterialDialog prompt = null;
        for (android.app.Dialog shown : ShadowDialog.getShownDialogs()) {
            if (shown instanceof MaterialDialog && shown.isShowing()) prompt = (MaterialDialog) shown;
        }
        assertNotNull("update prompt " + ShadowDialog.getShownDialogs(), prompt);
        DialogActionExtKt.getActionButton(prompt, WhichButton.POSITIVE).performClick();
        Intent store = shadowOf(home).getNextStartedActivity();
        assertEquals("com.android.vending", store.getPackage());
    }

    @Test
    public void theInviteCardSharesTheAppsStoreLink() {
        LandingPageActivity home = open(HomePageActivity.createIntent(app()), HomePageActivity.class);
        RecyclerView list = list(home);
        AppStartTest.cards(list, fragment(home));
        View invite = null;
        // The invite card is found through the adapter's data at each attached child's adapter
        // position, by its module name dg_invite_card; the last matching row wins, and invite
        // stays null if the card is not attached.
        for (int i = 0; i < list.getChildCount(); i++) {
            int position = list.getChildAdapterPosition(list.getChildAt(i));
            if ("dg_invite_card".equals(fragment(home).contentAdapter.layout.getData().get(position).getModuleName())) {
                invite = list.getChildAt(i).findViewById(R.id.clickable_image_container);
            }
        }
        invite.performClick();
        // The share is wrapped in a chooser; the ACTION_SEND intent inside it must carry text that
        // contains the store's host.
        Intent chooser = shadowOf(home).getNextStartedActivity();
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT), share.getStringExtra(Intent.EXTRA_TEXT).contains("play.google.com"));
    }

    /**
     * Depth-first search for the first RatingBar in the tree, or null when there is none.
     */
    private static RatingBar findRating(View root) {
        if (root instanceof RatingBar) return (RatingBar) root;
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                RatingBar found = findRating(((ViewGroup) root).getChildAt(i));
                if (found != null) return found;
            }
        }
        return null;
    }
}
