/*
 * Shows the message center inbox with the usual toolbar. onCreate sets up the toolbar and creates
 * one CustomMessageCenterFragment. Each onResume places that same instance in the fragment
 * container under the tag "message_center" and records a "Message Results" screen view.
 */
package com.selveno.presentation.activity;

import android.os.Bundle;

import androidx.appcompat.widget.Toolbar;

import com.urbanairship.messagecenter.MessageCenterFragment;
import com.selveno.presentation.coreFragments.CustomMessageCenterFragment;

import app.base.BaseActivity2;
import resources.IdRes;
import resources.StringRes;

import analytics.Analytics;

public class InboxActivity extends BaseActivity2 {

    private MessageCenterFragment messageCenterFragment;
    private Toolbar toolbar;

    @Override
    protected int getToolbarId() {
        return IdRes.toolbar;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        currentActivity = this;
        toolbar = (Toolbar) findViewById(getToolbarId());
        setupToolbar(toolbar);
        setActionBarTitle(getResources().getString(StringRes.inboxTitle));
        setHomeEnabled(true);
        showHomeUp = true;
        // Created once here and reused by every later onResume.
        messageCenterFragment = new CustomMessageCenterFragment();
    }

    @Override
    public void onResume(){
        super.onResume();
        // set the content view of the fragment
        getSupportFragmentManager().beginTransaction().replace(IdRes.fragmentContainer, messageCenterFragment, "message_center").commit();
        // Runs on every resume, so returning to this screen records another screen view.
        Analytics.trackScreen("Message Results");
    }


}
