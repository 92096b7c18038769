/*
 * Drives the settings screen under Robolectric. Each test builds SettingPageActivity from the
 * intent NavigationIntents creates, clicks the notifications row and waits with Await.settle. It
 * then finds a preference row's toggle_switch through Views.layout and compares the switch's state
 * with the tags on the UAirship channel. Push is started before the activity is built, by
 * UAShipController.enable or by ContractorAssistController.initAirship, because every tag check
 * reads UAirship.shared().
 */
package com.selveno.presentation.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.view.View;

import androidx.appcompat.widget.SwitchCompat;

import com.selveno.presentation.R;
import com.urbanairship.UAirship;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import app.navigation2.NavigationIntents;
import app.services.ContractorAssistController;
import app.services.UAShipController;
import koin.locator.ServiceLocator;
import testsupport.AppTestRunner;
import testsupport.Await;
import testsupport.Views;

/** The settings menu opens the notification preferences, whose switches set push tags. */
@RunWith(AppTestRunner.class)
public class SettingsTest {

    @Test
    public void aNotificationSwitchSetsItsPushTag() {
        // onboarding turned push on
        ServiceLocator.get(UAShipController.class).enable();
        // setup() runs create, start and resume, so the settings list is on screen before the row
        // is clicked.
        SettingPageActivity activity = Robolectric.buildActivity(SettingPageActivity.class,
                ServiceLocator.get(NavigationIntents.class).createSettingsPageIntent(RuntimeEnvironment.getApplication())).setup().get();
        activity.findViewById(R.id.settingsNotificationsRow).performClick();
        // The click opens the preferences page asynchronously; without settling,
        // promotions_container would not yet be in the layout and the null check below would fail.
        Await.settle();
        View promotions = Views.layout(activity).findViewById(R.id.promotions_container);
        assertNotNull("the notification preferences did not open", promotions);
        SwitchCompat toggle = promotions.findViewById(R.id.toggle_switch);
        // The switch is flipped from whatever state it starts in, so the test does not depend on
        // the default: if it starts off, it is turned on and allow_promotions must appear among
        // the tags.
        toggle.setChecked(!toggle.isChecked());
        boolean on = toggle.isChecked();
        assertTrue(on == UAirship.shared().getChannel().getTags().contains("allow_promotions"));
        // Flipping back must flip the tag too, so the same equality now has to fail: with on true,
        // the switch goes off, the tag leaves, and true == false is false.
        toggle.setChecked(!on);
        assertFalse(on == UAirship.shared().getChannel().getTags().contains("allow_promotions"));
    }

    @Test
    public void inALaterStartTheSwitchesStillSetTagsAndBackShowsSettings() {
        // onboarding (and its consent) ended in an earlier start; this start's Application takes off again
        RuntimeEnvironment.getApplication().getSharedPreferences("contractorAssistProfile", 0).edit().putInt("major_version", 1).commit();
        ServiceLocator.get(ContractorAssistController.class).initAirship(RuntimeEnvironment.getApplication());
        SettingPageActivity activity = Robolectric.buildActivity(SettingPageActivity.class,
                ServiceLocator.get(NavigationIntents.class).createSettingsPageIntent(RuntimeEnvironment.getApplication())).setup().get();
        activity.findViewById(R.id.settingsNotificationsRow).performClick();
        Await.settle();
        // The action bar title is what shows that the notifications page replaced the settings
        // list.
        assertEquals(activity.getString(R.string.notificationsTitle), String.valueOf(activity.getSupportActionBar().getTitle()));
        SwitchCompat toggle = Views.layout(activity).findViewById(R.id.news_container).findViewById(R.id.toggle_switch);
        toggle.setChecked(!toggle.isChecked());
        assertEquals(toggle.isChecked(), UAirship.shared().getChannel().getTags().contains("allow_news"));

        // Back must leave the notifications page and bring the settings title back; settling lets
        // that transition finish before the title is read.
        activity.onBackPressed();
        Await.settle();
        assertEquals(activity.getString(R.string.settingsTitle), String.valueOf(activity.getSupportActionBar().getTitle()));
    }

    @Test
    public void turningThePhoneKeepsEachSwitchsPushTag() {
        ServiceLocator.get(UAShipController.class).enable();
        // The ActivityController is kept, not only the activity, because recreate below needs it.
        ActivityController<SettingPageActivity> screen = Robolectric.buildActivity(SettingPageActivity.class,
                ServiceLocator.get(NavigationIntents.class).createSettingsPageIntent(RuntimeEnvironment.getApplication())).setup();
        screen.get().findViewById(R.id.settingsNotificationsRow).performClick();
        Await.settle();
        View page = Views.layout(screen.get());
        ((SwitchCompat) page.findViewById(R.id.promotions_container).findViewById(R.id.toggle_switch)).setChecked(true);
        ((SwitchCompat) page.findViewById(R.id.miscellaneous_container).findViewById(R.id.toggle_switch)).setChecked(false);
        // turning the phone recreates the screen from its saved state
        screen.recreate();
        // Settling after recreate lets the recreated screen finish starting before any tag is
        // read.
        Await.settle();

        // The tags set before recreation must survive it: promotions stays tagged and
        // miscellaneous stays untagged, whatever the new screen does while it starts.
        assertTrue(UAirship.shared().getChannel().getTags().contains("allow_promotions"));
        assertFalse(UAirship.shared().getChannel().getTags().contains("allow_miscellaneous"));
    }
}
