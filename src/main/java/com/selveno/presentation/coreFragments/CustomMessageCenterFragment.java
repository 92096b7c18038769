package com.selveno.presentation.coreFragments;

import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;

import androidx.annotation.NonNull;

import com.urbanairship.messagecenter.MessageCenterFragment;
import com.urbanairship.messagecenter.MessageListFragment;
import com.urbanairship.messagecenter.f_2;

import analytics.Analytics;

/**
 * A message center that opens a message on tap and records a screen view for it.
 */
public class CustomMessageCenterFragment extends MessageCenterFragment {
    public CustomMessageCenterFragment() {
    }

    @Override
    protected void L(@NonNull MessageListFragment messageListFragment) {
        messageListFragment.S(new MessageListFragment.f_2() {
            @Override
            public void a(@NonNull AbsListView view) {
                view.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                        f_2 message = messageListFragment.U(position);
                        if (message != null) {
                            // Null means no message was found at that position, so the tap is
                            // ignored.
                            CustomMessageCenterFragment.this.R(message.l());
                            Analytics.trackScreen("Message Details");
                        }
                    }
                });
                view.setMultiChoiceModeListener(new com.urbanairship.messagecenter.a_2(messageListFragment));
                // Value 3 is AbsListView.CHOICE_MODE_MULTIPLE_MODAL, which lets a long press
                // select several messages.
                view.setChoiceMode(3);
                // Selection state is not restored by the list's own saved state.
                view.setSaveEnabled(false);
            }
        });
    }
}
