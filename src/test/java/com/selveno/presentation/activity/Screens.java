/*
 * Provides helpers shared by the catalogue screen tests. until pumps the main looper and sleeps
 * between checks, so work finished off the main thread can post back; started, preferBranch and
 * openSearch all wait through it. openSearch records each search screen's controller in a weak
 * map, which lets submit and back later drive that same screen through pause, stop, restart and
 * resume. The view helpers walk view trees depth first, or bind or lay out recycler rows. from and
 * requests read the server's request log.
 */
package com.selveno.presentation.activity;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.widget.SearchView;

import java.util.function.BooleanSupplier;

import org.robolectric.shadows.ShadowLooper;

/** Waiting on the app's io() work and finding what the catalogue screens show */
public final class Screens {

    private Screens() {
    }

    /**
     * Weak keys let finished activities be collected. Only screens built by openSearch have an
     * entry, so submit and back work only on those.
     */
    private static final java.util.Map<Activity, org.robolectric.android.controller.ActivityController<?>> screens = new java.util.WeakHashMap<>();

    /** Idles the main looper until the condition holds, for at most ten seconds. */
    public static boolean until(BooleanSupplier condition) {
        // 200 rounds with a 50 ms sleep give the ten seconds. The looper is idled before each
        // check so posted results are seen, and an interrupt ends the wait with false.
        for (int i = 0; i < 200; i++) {
            ShadowLooper.idleMainLooper();
            if (condition.getAsBoolean()) return true;
            try {
                Thread.sleep(50);
            } catch (InterruptedException e) {
                return false;
            }
        }
        return false;
    }

    /** The next activity the given one started, waiting for it. */
    public static Intent started(Activity from) {
        // peek waits without taking the intent; get then takes it off the queue, so a second call
        // returns the activity started after it. If nothing started within the wait, the result is
        // null.
        until(() -> shadowOf(from).peekNextStartedActivity() != null);
        return shadowOf(from).getNextStartedActivity();
    }

    /** The first view of the given type under root. */
    public static <T extends View> T find(View root, Class<T> type) {
        // Searches depth first in pre-order: the root itself, then each child subtree in index
        // order. The result is null if no view matches.
        if (type.isInstance(root)) return type.cast(root);
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                T found = find(((ViewGroup) root).getChildAt(i), type);
                if (found != null) return found;
            }
        }
        return null;
    }

    /** The search field of a screen's action bar. */
    public static SearchView searchField(Activity activity) {
        return find(activity.getWindow().getDecorView(), SearchView.class);
    }

    /** Makes the branch the preferred one the way the app does (the branch API's answer is stored). */
    public static void preferBranch(String branchId) {
        // Asks the locator's branch controller for the branch, then waits until it reports a valid
        // branch with that id. After ten seconds the wait simply returns.
        app.services.BranchInformationController branches = koin.locator.ServiceLocator.get(app.services.BranchInformationController.class);
        branches.requestPreferredBranch(branchId);
        until(() -> branches.hasValidBranch() && branchId.equals(branches.getBranchId()));
    }

    /** The search screen as the landing page's search bar opens it (LandingPageActivity.launch*Search). */
    public static SearchActivity openSearch(String mode) {
        // The intent comes from the app's own navigation service, so the screen opens as the
        // landing page would open it; the extras then select the search mode.
        Intent intent = koin.locator.ServiceLocator.get(app.navigation2.NavigationIntents.class).createCallIntent(org.robolectric.RuntimeEnvironment.getApplication());
        intent.putExtra("searchModeKey", mode);
        intent.putExtra("fromBarcodeScanner", false);
        org.robolectric.android.controller.ActivityController<SearchActivity> screen = org.robolectric.Robolectric.buildActivity(SearchActivity.class, intent).setup();
        SearchActivity search = screen.get();
        // The controller is remembered so that submit and back can drive this activity's lifecycle
        // later.
        screens.put(search, screen);
        // Waits until the action bar's SearchView exists, so searchField never returns null to
        // callers.
        Screens.until(() -> Screens.searchField(search) != null);
        return search;
    }

    /** Submits the query; the search screen is then paused and stopped as the screen it opened covers it. */
    public static Intent submit(SearchActivity search, String query) {
        Screens.searchField(search).setQuery(query, true);
        Intent next = Screens.started(search);
        // Pauses and stops the search screen only after the next screen has started, mirroring the
        // order on a device.
        screens.get(search).pause().stop();
        return next;
    }

    /** Back from the screen it opened: the search shows again. */
    public static void back(SearchActivity search) {
        screens.get(search).restart().resume();
    }

    /** Row i of a list as the adapter binds it. */
    @SuppressWarnings("unchecked")
    public static View row(androidx.recyclerview.widget.RecyclerView list, int i) {
        androidx.recyclerview.widget.RecyclerView.Adapter adapter = list.getAdapter();
        // Creates a fresh holder and binds position i to it without any layout. Rows beyond the
        // screen can therefore be read, but the view is never attached to the list.
        androidx.recyclerview.widget.RecyclerView.ViewHolder holder = adapter.createViewHolder(list, adapter.getItemViewType(i));
        adapter.bindViewHolder(holder, i);
        return holder.itemView;
    }

    /** Row i of a list as it is laid out on the screen. */
    public static View shown(androidx.recyclerview.widget.RecyclerView list, int i) {
        // Lays the list out exactly at 1080 by 4000 pixels, so getChildAt(i) is the i-th attached
        // row counting from the top. It is null if fewer rows fit or exist.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 4000);
        return list.getChildAt(i);
    }

    public static String text(View row, int id) {
        return ((android.widget.TextView) row.findViewById(id)).getText().toString();
    }

    /** The shown texts under a view, each followed by '|'. */
    public static String texts(View view) {
        StringBuilder out = new StringBuilder();
        // A TextView counts only if its own visibility is VISIBLE. Two rows might read "AC13-24|6
        // in stock|".
        if (view instanceof android.widget.TextView && view.getVisibility() == View.VISIBLE) out.append(((android.widget.TextView) view).getText()).append('|');
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) out.append(texts(((ViewGroup) view).getChildAt(i)));
        }
        return out.toString();
    }

    /** Counts the requests made from this call on whose line starts with a text (the stand-in's log spans the test run). */
    public static java.util.function.ToLongFunction<String> from() {
        // The log size at this call marks the start. The returned function counts only entries
        // after that point, so requests from earlier steps are excluded.
        int first = testsupport.AppTestRunner.server().requests().size();
        return start -> {
            java.util.List<String> all = testsupport.AppTestRunner.server().requests();
            return all.subList(first, all.size()).stream().filter(r -> r.startsWith(start)).count();
        };
    }

    /** The requests the stand-in server got whose line starts with the given text. */
    public static long requests(String start) {
        // Counts over the whole log since the run began, including requests made by earlier steps.
        return testsupport.AppTestRunner.server().requests().stream().filter(r -> r.startsWith(start)).count();
    }
}
