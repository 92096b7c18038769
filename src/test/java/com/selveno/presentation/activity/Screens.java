package com.selveno.presentation.activity;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.widget.SearchView;

import java.util.function.BooleanSupplier;

import org.robolectric.shadows.ShadowLooper;

/** Waiting on the app's io() work and finding what the catalogue screens show (tests of part 4). */
public final class Screens {

    private Screens() {
    }

    /** Idles the main looper until the condition holds, for at most ten seconds. */
    public static boolean until(BooleanSupplier condition) {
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
        until(() -> shadowOf(from).peekNextStartedActivity() != null);
        return shadowOf(from).getNextStartedActivity();
    }

    /** The first view of the given type under root. */
    public static <T extends View> T find(View root, Class<T> type) {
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
        app.services.BranchInformationController branches = koin.locator.ServiceLocator.get(app.services.BranchInformationController.class);
        branches.requestPreferredBranch(branchId);
        until(() -> branches.hasValidBranch() && branchId.equals(branches.getBranchId()));
    }

    /** The requests the stand-in server got whose line starts with the given text. */
    public static long requests(String start) {
        return testsupport.AppTestRunner.server().requests().stream().filter(r -> r.startsWith(start)).count();
    }
}
