/*
 * Robolectric test that brings up the home screen, removes the active network, asks for a session
 * renewal and a token, and expects one new dialog showing the inactive-session text. A second
 * identical round must not add another dialog.
 */
package app.base;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.net.ConnectivityManager;
import android.widget.TextView;

import com.selveno.presentation.R;
import com.selveno.presentation.activity.landingpage.HomePageActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import app.account.usecase.BooleanCallback;
import auth.session.SessionState;
import koin.locator.ServiceLocator;
import testsupport.AppTestRunner;
import testsupport.Await;

/** A session that can't be renewed offline shows the "inactive" dialog once. */
@RunWith(AppTestRunner.class)
public class SessionDialogTest {

    @Test
    public void aTokenRequestWithoutNetworkShowsTheInactiveSessionDialogOnce() {
        Context app = RuntimeEnvironment.getApplication();
        // setup() drives the activity through create, start and resume, so it is able to show
        // dialogs.
        HomePageActivity home = Robolectric.buildActivity(HomePageActivity.class, HomePageActivity.createIntent(app)).setup().get();
        Await.settle();
        // Counting the dialogs already shown keeps startup dialogs out of the later assertions.
        int dialogsBefore = ShadowDialog.getShownDialogs().size();

        ConnectivityManager network = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        // With null active network info, the app sees no connection.
        shadowOf(network).setActiveNetworkInfo(null);
        // The guest session must be renewed (as the splash asks after a failed check).
        ServiceLocator.get(BooleanCallback.class).onResult(true);
        // onErrorReturnItem turns the expected failure into an item, so subscribe without an error
        // handler raises nothing.
        ServiceLocator.get(SessionState.class).getToken().onErrorReturnItem("").subscribe();
        // until's result is asserted, so the test fails if no new dialog ever appears.
        assertTrue(Await.until(() -> ShadowDialog.getShownDialogs().size() > dialogsBefore));
        Dialog dialog = ShadowDialog.getLatestDialog();
        // Checks the text the dialog shows, not only that some dialog appeared.
        assertEquals(home.getString(R.string.activity_session_inactive),
                ((TextView) dialog.findViewById(R.id.message)).getText().toString());

        // The same renewal and token request again. The count must stay at one more than before,
        // so a second inactive dialog fails the test.
        ServiceLocator.get(BooleanCallback.class).onResult(true);
        ServiceLocator.get(SessionState.class).getToken().onErrorReturnItem("").subscribe();
        Await.settle();
        assertEquals(dialogsBefore + 1, ShadowDialog.getShownDialogs().size());
    }
}
