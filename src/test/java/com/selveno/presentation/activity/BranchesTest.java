/*
 * Exercises branch lookup under Robolectric through BranchInformationActivity and
 * BranchInformationController, both resolved from ServiceLocator. Tests open the lookup as the
 * tools card does with openLookup, then type a place and press Enter with search. They then poll
 * with Screens.until until the ListView adapter fills. Screens.from gives a request counter keyed
 * by method and URL, which shows each place produces its own branch query. Tests that change
 * shared state, such as AppConfig.appBrand, restore it in finally so later tests see the original
 * value.
 */
package com.selveno.presentation.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.selveno.presentation.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import app.services.BranchInformationController;
import app.session.SignIn;
import koin.locator.ServiceLocator;
import testsupport.AppTestRunner;

/** Find the branches near a ZIP code, open one and make it the preferred branch. */
@RunWith(AppTestRunner.class)
public class BranchesTest {

    /** The branch lookup as the tools card opens it. */
    private static ActivityController<BranchInformationActivity> openLookup() {
        // The intent comes from the same NavigationIntents factory the app uses, so the test
        // covers how it is built, and not just the activity.
        Intent intent = ServiceLocator.get(app.navigation2.NavigationIntents.class).createBranchInformationIntent(RuntimeEnvironment.getApplication());
        intent.putExtra("currentFragment", "branchLookup");
        return Robolectric.buildActivity(BranchInformationActivity.class, intent).setup();
    }

    /** Types the place into the lookup's field and presses the keyboard's Enter. */
    private static void search(TextView place, String text) {
        place.setText(text);
        // Only a key-up Enter is dispatched; the lookup must start the search on that event alone.
        place.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_ENTER));
    }

    /** A place search for Irving's ZIP, until its branches are listed. */
    private static void searchIrving(TextView place, ListView list) {
        search(place, "75063");
        // Row 1 is checked, so this holds only once the Irving results have replaced any earlier
        // rows; a count above 2 alone could still match a previous list.
        assertTrue(Screens.until(() -> list.getAdapter() != null && list.getAdapter().getCount() > 2
                && "Irving North".equals(Screens.text(list.getAdapter().getView(1, null, list), R.id.branch_name))));
    }

    @Test
    public void aBranchFoundByZipBecomesThePreferredOne() {
        SignIn.onboarded();
        java.util.function.ToLongFunction<String> requests = Screens.from();
        ActivityController<BranchInformationActivity> screen = openLookup();
        BranchInformationActivity branches = screen.get();
        search(branches.findViewById(R.id.search_input), "75042");

        ListView list = branches.findViewById(R.id.listView_branches);
        // The geocoded coordinates for 75042 must be queried exactly once before the rows are
        // trusted; a second query would fail the check.
        assertTrue(Screens.until(() -> requests.applyAsLong("GET /api/v1.1/branch?latitude=32.9182&longitude=-96.6772") == 1
                && list.getAdapter() != null && list.getAdapter().getCount() > 2));
        View nearest = list.getAdapter().getView(1, null, list);
        assertEquals("Garland East", Screens.text(nearest, R.id.branch_name));
        // Position 1 and id 1 match the row read above, so the click opens that branch's details.
        list.performItemClick(nearest, 1, 1);

        Intent details = Screens.started(branches);
        assertEquals("branchDetails", details.getStringExtra("currentFragment"));
        // The details intent is delivered to the same activity through newIntent, so one activity
        // switches from lookup to details.
        screen.newIntent(details);
        assertTrue(Screens.until(() -> branches.findViewById(R.id.branch_action_button) != null));
        String shown = Screens.texts(branches.getWindow().getDecorView());
        assertTrue(shown, shown.contains("Garland East|Make preferred branch|3300 Forest Ln|"));

        branches.findViewById(R.id.branch_action_button).performClick();
        // After the click, the button label changes at once, and the controller's branch id
        // becomes "103" without waiting.
        assertEquals("Preferred branch", ((TextView) branches.findViewById(R.id.branch_action_button)).getText().toString());
        assertEquals("103", ServiceLocator.get(BranchInformationController.class).getBranchId());
        // The preferred branch is saved on the server by a single PUT carrying branch_id=103.
        assertTrue(Screens.until(() -> requests.applyAsLong("PUT /apps/contractor_assist/v1/userinfo/preferred_branch?app_id=5e1a7d0c9b3f2a41&branch_id=103") == 1));
    }
    @Test
    public void theFarthestBranchFoundIsListedToo() {
        SignIn.onboarded();
        BranchInformationActivity branches = openLookup().get();
        ListView list = branches.findViewById(R.id.listView_branches);
        search(branches.findViewById(R.id.search_input), "75042");
        assertTrue(Screens.until(() -> list.getAdapter() != null && list.getAdapter().getCount() > 2));
        // The last adapter position is read, so the farthest result must still be kept in the list
        // and not cut off.
        View last = list.getAdapter().getView(list.getAdapter().getCount() - 1, null, list);
        assertEquals("Oklahoma City", Screens.text(last, R.id.branch_name));
    }

    @Test
    public void aSecondPlaceIsSearchedWithItsOwnAnswer() {
        SignIn.onboarded();
        java.util.function.ToLongFunction<String> requests = Screens.from();
        BranchInformationActivity branches = openLookup().get();
        TextView place = branches.findViewById(R.id.search_input);
        ListView list = branches.findViewById(R.id.listView_branches);
        search(place, "75042");
        // The first place's query must be answered before the second search, so each count checks
        // one request.
        assertTrue(Screens.until(() -> requests.applyAsLong("GET /api/v1.1/branch?latitude=32.9182&longitude=-96.6772") == 1));

        search(place, "75063");
        // The second place needs its own query with different coordinates, and its results must
        // replace the first list.
        assertTrue(Screens.until(() -> requests.applyAsLong("GET /api/v1.1/branch?latitude=32.9241&longitude=-96.9597") == 1
                && list.getAdapter() != null && list.getAdapter().getCount() > 2
                && "Irving North".equals(Screens.text(list.getAdapter().getView(1, null, list), R.id.branch_name))));
    }

    @Test
    public void aSearchAfterZipOnboardingKeepsTheBranchChosenThere() {
        // Onboarding by ZIP: the location button is clicked once to choose ZIP entry and again to
        // submit 75202 once the code is typed.
        com.es.CEdev.activities.OnboardActivity onboard = Robolectric.buildActivity(com.es.CEdev.activities.OnboardActivity.class).setup().get();
        onboard.findViewById(R.id.btn_on_location).performClick();
        onboard.findViewById(R.id.btn_zip).performClick();
        ((TextView) onboard.findViewById(R.id.edt_code_postal)).setText("75202");
        onboard.findViewById(R.id.btn_on_location).performClick();
        BranchInformationController controller = ServiceLocator.get(BranchInformationController.class);
        assertTrue(Screens.until(() -> "101".equals(controller.getBranchId())));

        // The counter is taken once onboarding has set branch 101, so the check below covers only
        // the lookup's requests.
        java.util.function.ToLongFunction<String> requests = Screens.from();
        BranchInformationActivity branches = openLookup().get();
        TextView place = branches.findViewById(R.id.search_input);
        ListView list = branches.findViewById(R.id.listView_branches);
        searchIrving(place, list);
        // only the search asked for branches near Irving: onboarding's geocode answer was its own
        assertEquals(1, requests.applyAsLong("GET /api/v1.1/branch?latitude=32.9241&longitude=-96.9597"));
        // A later place search only lists branches; it must not change the branch chosen during
        // onboarding.
        assertEquals("101", controller.getBranchId());
    }

    @Test
    public void anUnknownBranchShowsTheLookupsErrorOnItsDetails() {
        SignIn.onboarded();
        Intent intent = ServiceLocator.get(app.navigation2.NavigationIntents.class).createBranchInformationIntent(RuntimeEnvironment.getApplication());
        intent.putExtra("currentFragment", "branchDetails");
        // Id "999" is unknown to the lookup, so the details fragment must show its error container
        // instead of a branch.
        intent.putExtra("branchDetailsId", "999");
        BranchInformationActivity details = Robolectric.buildActivity(BranchInformationActivity.class, intent).setup().get();
        assertTrue(Screens.until(() -> details.findViewById(R.id.error_container) != null
                && details.findViewById(R.id.error_container).getVisibility() == View.VISIBLE));
        assertEquals("branchInformation null/empty", Screens.text(details.getWindow().getDecorView(), R.id.error_text));
    }

    @Test
    public void aBranchLinkToNoKnownScreenClosesTheScreen() {
        SignIn.onboarded();
        Intent link = new Intent(Intent.ACTION_VIEW, android.net.Uri.parse("LaunchEC://Branch/Hours"));
        BranchInformationActivity branches = Robolectric.buildActivity(BranchInformationActivity.class, link).setup().get();
        // A Branch link with an unrecognised path finishes the activity during setup rather than
        // showing an empty screen.
        assertTrue(branches.isFinishing());
    }

    @Test
    public void aNearbyBranchesAnswerLeavesNoListenerOnLaterLookups() {
        SignIn.onboarded();
        BranchInformationController controller = ServiceLocator.get(BranchInformationController.class);
        java.util.List<String> found = new java.util.ArrayList<>();
        // An empty error consumer is passed so a failed lookup is not raised as an unhandled
        // RxJava error; the test then fails only by timing out.
        controller.findNearbyBranches(32.7797, -96.8022, 1).subscribe(answer -> found.add(answer.getBranches().get(0).branchName), error -> { });
        assertTrue(Screens.until(() -> !found.isEmpty()));
        assertEquals("Dallas Central", found.get(0));
        // Once the single answer has arrived, neither shared subject may keep an observer;
        // otherwise later lookups would also notify this subscription.
        assertFalse(controller.lookupResultSubject.hasObservers() || controller.lookupErrorSubject.hasObservers());
    }

    @Test
    public void anHmBuildLooksUpBranchesInItsRegion() {
        SignIn.onboarded();
        String brand = app.config.AppConfig.appBrand;
        // appBrand is a static field shared by every test, so it is saved above and put back in
        // finally even if the wait fails.
        app.config.AppConfig.appBrand = "HM";
        try {
            BranchInformationActivity branches = openLookup().get();
            search(branches.findViewById(R.id.search_input), "75042");
            // The region parameter is matched with contains, so its position among the query
            // parameters does not matter.
            assertTrue(Screens.until(() -> testsupport.AppTestRunner.server().requests().stream().anyMatch(r ->
                    r.startsWith("GET /api/v1.1/branch?latitude=32.9182&longitude=-96.6772") && r.contains("region_code=1HOM"))));
        } finally {
            app.config.AppConfig.appBrand = brand;
        }
    }

    @Test
    public void aPlaceWithNoBranchesLeavesNoRowsOfTheLastPlace() {
        SignIn.onboarded();
        BranchInformationActivity branches = openLookup().get();
        TextView place = branches.findViewById(R.id.search_input);
        ListView list = branches.findViewById(R.id.listView_branches);
        searchIrving(place, list);

        // The Irving rows are listed first so the test can show that a failed search clears them.
        search(place, "Nowhereville");
        assertTrue(Screens.until(() -> branches.findViewById(R.id.ll_branchLoadError).getVisibility() == View.VISIBLE));
        assertEquals("No branches were found near this location.", Screens.text(branches.getWindow().getDecorView(), R.id.tv_errorText));
        // The adapter is removed rather than emptied, so none of the previous place's rows stay
        // behind the error panel.
        assertEquals(null, list.getAdapter());
    }
}
