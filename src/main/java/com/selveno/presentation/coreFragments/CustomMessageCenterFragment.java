/*
 * Customizes the library's message center so that tapping a listed message opens it and records a
 * message-details screen view, while long presses select several messages at once.
 */
package com.selveno.presentation.coreFragments;

import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;

import androidx.annotation.NonNull;

import com.urbanairship.messagecenter.MessageCenterFragment;
import com.urbanairship.messagecenter.MessageListFragment;
import com.urbanairship.messagecenter.Message;

import analytics.Analytics;

public class CustomMessageCenterFragment extends MessageCenterFragment {
    public CustomMessageCenterFragment() {
    }

    @Override
    protected void configureMessageListFragment(@NonNull MessageListFragment messageListFragment) {
        messageListFragment.setOnListViewReadyCallback(new MessageListFragment.OnListViewReadyCallback() {
            @Override
            public void onListViewReady(@NonNull AbsListView view) {
                view.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                        // A position with no message is ignored; otherwise the message opens by
                        // its id and the screen view is logged.
                        Message message = messageListFragment.getMessage(position);
                        if (message != null) {
                            CustomMessageCenterFragment.this.showMessage(message.getMessageId());
                            Analytics.trackScreen("Message Details");
                        }
                    }
                });
                // The library's default listener runs the multi-select action mode for this list.
                view.setMultiChoiceModeListener(new com.urbanairship.messagecenter.DefaultMultiChoiceModeListener(messageListFragment));
                // CHOICE_MODE_MULTIPLE_MODAL lets a long press select several messages.
                view.setChoiceMode(AbsListView.CHOICE_MODE_MULTIPLE_MODAL);
                // Turns off the list's own saved view state, so the framework does not restore its
                // selections after recreation.
                view.setSaveEnabled(false);
            }
        });
    }
}
