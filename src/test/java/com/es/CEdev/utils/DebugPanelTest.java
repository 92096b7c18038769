/*
 * Robolectric tests of the debug panel that start ContractorAssistDebugPanel, look up its fragment
 * by the tag "contractorAssistDebugFragment" and read that fragment's views. The first test picks
 * an environment from the selector spinner and checks that the stored preference, AppConfig and
 * EnvironmentConfig all agree and that the host row matches EnvironmentConfig.hostValue. The
 * second test polls the status row until the server answers. Both tests wait with Await because
 * views and network results arrive after setup returns.
 */
package com.es.CEdev.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.widget.Spinner;
import android.widget.TextView;

import com.es.CEdev.coreFragments.ContractorAssistDebugFragment;
import com.selveno.presentation.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;

import app.config.AppConfig;
import app.util.AppPreferences;
import environment.EnvironmentConfig;
import koin.locator.ServiceLocator;
import testsupport.AppTestRunner;
import testsupport.Await;

/** The debug panel shows the configuration and switches the server environment. */
@RunWith(AppTestRunner.class)
public class DebugPanelTest {

    @Test
    public void pickingAnEnvironmentPointsTheAppAtIt() {
        ContractorAssistDebugPanel panel = Robolectric.buildActivity(ContractorAssistDebugPanel.class).setup().get();
        // Settle before the lookup so the fragment work queued during setup has run and
        // findFragmentByTag can find it.
        Await.settle();
        ContractorAssistDebugFragment debug = (ContractorAssistDebugFragment) panel.getSupportFragmentManager()
                .findFragmentByTag("contractorAssistDebugFragment");
        assertNotNull(debug);
        Spinner environments = debug.getView().findViewById(R.id.environmentSelector).findViewById(R.id.selectorSpinner);
        // Index 1 of the selector is expected to be SIT; the settle that follows lets the
        // selection's handlers finish before global state is read.
        environments.setSelection(1);
        Await.settle();

        // The same environment must show up in three places, the saved preference,
        // AppConfig.environmentName and EnvironmentConfig.currentEnvironment, so a change that
        // updates only one of them fails here.
        assertEquals("SIT", ServiceLocator.get(AppPreferences.class).getEnvironment(panel));
        assertEquals("SIT", AppConfig.environmentName);
        assertEquals(EnvironmentConfig.SIT, EnvironmentConfig.currentEnvironment);
        String host = ((TextView) debug.getView().findViewById(R.id.hostView)).getText().toString();
        // The non-empty check stops an empty host from passing just because hostValue is also
        // empty; the host text is the failure message.
        assertTrue(host, host.equals(EnvironmentConfig.hostValue) && !host.isEmpty());
    }

    @Test
    public void theStatusRowFindsTheServerUp() {
        ContractorAssistDebugPanel panel = Robolectric.buildActivity(ContractorAssistDebugPanel.class).setup().get();
        Await.settle();
        TextView status = panel.getSupportFragmentManager().findFragmentByTag("contractorAssistDebugFragment").getView().findViewById(R.id.copyStatusView);
        // The status row only ends with ": 200 OK" after its request to the test server succeeds,
        // so the assertion fails if that text never appears within Await.until's wait.
        assertTrue(Await.until(() -> status.getText().toString().endsWith(": 200 OK")));
    }
}
