/*
 * Opens the inbox screen and waits for the "Winter service tips" message. It then taps that row
 * and checks three effects: the message body appears, the unread count drops by one, and a request
 * to the inbox read path reaches the test server. The row is found by walking up from the
 * message's text to the list that holds it.
 */
package com.selveno.presentation.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.widget.AbsListView;

import com.urbanairship.messagecenter.Inbox;
import com.urbanairship.messagecenter.MessageCenter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import app.navigation2.NavigationIntents;
import koin.locator.ServiceLocator;
import testsupport.AppTestRunner;
import testsupport.Await;
import testsupport.Views;

/** The message inbox lists the device's pushed messages and opens one on a tap. */
@RunWith(AppTestRunner.class)
public class InboxTest {

    @Test
    public void aTappedMessageOpensAndCountsAsRead() {
        InboxActivity activity = Robolectric.buildActivity(InboxActivity.class,
                ServiceLocator.get(NavigationIntents.class).createTermsIntent(RuntimeEnvironment.getApplication())).setup().get();
        assertNotNull(Views.await(activity, "Winter service tips"));
        Inbox inbox = MessageCenter.shared().getInbox();
        // Read before the tap, so the later check can require a drop of exactly one.
        int unread = inbox.getUnreadCount();
        AbsListView list = findList(activity);
        int row = list.getPositionForView(Views.withText(list, "Winter service tips"));
        // The click goes through the list's item-click path with no child view and id 0, so only
        // the position picks the message.
        list.performItemClick(null, row, 0);
        Await.settle();
        assertNotNull(Views.await(activity, "Check the defrost board"));
        assertEquals(unread - 1, inbox.getUnreadCount());
        // The read mark reaches the server after the screen updates, so the request log is polled
        // rather than read once.
        assertTrue(Await.until(() -> AppTestRunner.server().requests().stream().anyMatch(r -> r.contains("/airship/inbox/read"))));
    }

    private static AbsListView findList(InboxActivity activity) {
        android.view.View v = Views.withText(Views.layout(activity), "Winter service tips");
        while (!(v instanceof AbsListView)) v = (android.view.View) v.getParent();
        return (AbsListView) v;
    }
}
