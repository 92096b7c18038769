/*
 * Opens the giveaway leaderboard page with an intent built by NavigationIntents, carrying the
 * LEADER_BOARD landing type inside a nested bundle. The test then checks that two player names
 * appear and that a leaderboard request reached the server.
 */
package com.selveno.presentation.activity.landingpage;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.os.Bundle;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import app.domain.LandingType;
import app.navigation2.NavigationIntents;
import koin.locator.ServiceLocator;
import testsupport.AppTestRunner;
import testsupport.Views;

/** The giveaway leaderboard page lists the players by points. */
@RunWith(AppTestRunner.class)
public class LeaderBoardTest {

    @Test
    public void theLeadersAreListed() {
        // built as the leaderboard card's "view all" builds it
        Intent intent = ServiceLocator.get(NavigationIntents.class).createFeedbackIntent(RuntimeEnvironment.getApplication());
        // The landing type is nested in a Bundle stored under "bundleKey", not put directly on the
        // intent as an extra.
        Bundle args = new Bundle();
        args.putSerializable("landingTypeKey", LandingType.LEADER_BOARD);
        intent.putExtra("bundleKey", args);
        LeaderBoardPageActivity page = Robolectric.buildActivity(LeaderBoardPageActivity.class, intent).setup().get();
        // Views.await waits for the first name to appear, so the second name can be checked
        // immediately on the same layout.
        assertNotNull(Views.await(page, "Jordan M."));
        assertNotNull(Views.withText(Views.layout(page), "Casey L."));
        assertTrue(AppTestRunner.server().requests().stream().anyMatch(r -> r.contains("/game/leaderboard")));
    }
}
