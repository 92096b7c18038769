package com.selveno.presentation;

import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.selveno.presentation.activity.SplashActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.koin.core.context.GlobalContext;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

import testsupport.AppTestRunner;

/** Job 1-2: the process starts from the manifest's Application and the launcher routes the user. */
@RunWith(AppTestRunner.class)
public class AppStartTest {

    @After
    public void stopKoin() {
        GlobalContext.INSTANCE.stopKoin();
    }

    @Test
    public void launcherRoutesToTheNextScreen() {
        ActivityController<SplashActivity> splash = Robolectric.buildActivity(SplashActivity.class).setup();
        for (int i = 0; i < 50; i++) {
            ShadowLooper.idleMainLooper();
            if (shadowOf(splash.get()).peekNextStartedActivity() != null) break;
            try { Thread.sleep(100); } catch (InterruptedException ignored) { }
        }
        Intent next = shadowOf(splash.get()).getNextStartedActivity();
        System.out.println("started: " + next + " requests: " + AppTestRunner.server().requests());
        assertNotNull(next);
    }
}
