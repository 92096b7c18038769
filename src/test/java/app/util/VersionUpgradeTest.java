/*
 * Drives AppUtils.checkVersionUpgrade through three stored versions against a fixed running
 * version of 3.2.5, set through the debug override, and checks the pair it returns each time.
 */
package app.util;

import static org.junit.Assert.assertEquals;

import android.content.Context;
import android.util.Pair;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;

import koin.locator.ServiceLocator;
import testsupport.AppTestRunner;

/** The start's version rule: a newer release than the one last stored blocks, a newer patch only prompts. */
@RunWith(AppTestRunner.class)
public class VersionUpgradeTest {

    @Test
    public void aNewerPatchOnlyPromptsAndANewerMinorBlocks() {
        Context context = RuntimeEnvironment.getApplication();
        AppPreferences prefs = ServiceLocator.get(AppPreferences.class);
        prefs.setUserId(context, 7001);
        prefs.setDebugShowAppVersion(context, "3.2.5");   // the version the debug panel makes the app run as

        // 3.2.1 differs from 3.2.5 only in the patch (1 against 5), so only the second flag is
        // set.
        prefs.saveAppVersionNumbers(context, 3, 2, 1);
        assertEquals(Pair.create(false, true), AppUtils.checkVersionUpgrade(context));

        // 3.1.9 has a lower minor (1 against 2), so only the first flag is set, even though its
        // patch 9 is above 5.
        prefs.saveAppVersionNumbers(context, 3, 1, 9);
        assertEquals(Pair.create(true, false), AppUtils.checkVersionUpgrade(context));

        // 3.2.7 is above the running 3.2.5, so neither flag is set.
        prefs.saveAppVersionNumbers(context, 3, 2, 7);
        assertEquals(Pair.create(false, false), AppUtils.checkVersionUpgrade(context));
    }
}
