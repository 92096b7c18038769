/* Stand-in for the unserved Urban Airship SDK (com.urbanairship:urbanairship-message-center): only the members this app calls. */
package com.urbanairship.messagecenter;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import java.util.Collections;

/**
 * Shows the inbox list and, when a message is picked, that message.
 */
public class MessageCenterFragment extends Fragment {
    private static final int CONTAINER_ID = android.R.id.widget_frame;

    public MessageCenterFragment() {
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        FrameLayout frame = new FrameLayout(inflater.getContext());
        frame.setId(CONTAINER_ID);
        return frame;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        Fragment current = getChildFragmentManager().findFragmentById(CONTAINER_ID);
        MessageListFragment listFragment;
        if (current instanceof MessageListFragment) {
            listFragment = (MessageListFragment) current;
        } else {
            listFragment = new MessageListFragment();
            getChildFragmentManager().beginTransaction().replace(CONTAINER_ID, listFragment).commitNow();
        }
        configureMessageListFragment(listFragment);
    }

    /** Lets subclasses configure the list fragment. */
    protected void configureMessageListFragment(@NonNull MessageListFragment messageListFragment) {
    }

    /** Shows the message and marks it read. */
    public void showMessage(String messageId) {
        Inbox inbox = MessageCenter.shared().getInbox();
        Message message = inbox.getMessage(messageId);
        if (message == null) {
            return;
        }
        inbox.markRead(Collections.singleton(messageId));
        // Back leaves the message for the list, as the SDK's message screen does.
        getParentFragmentManager().beginTransaction().setPrimaryNavigationFragment(this).commit();
        getChildFragmentManager().beginTransaction()
                .replace(CONTAINER_ID, MessageFragment.newInstance(messageId))
                .addToBackStack(messageId)
                .commit();
    }

    /** The body of one message. */
    public static class MessageFragment extends Fragment {
        static MessageFragment newInstance(String messageId) {
            MessageFragment fragment = new MessageFragment();
            Bundle arguments = new Bundle();
            arguments.putString("message_id", messageId);
            fragment.setArguments(arguments);
            return fragment;
        }

        @Override
        public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
            android.widget.TextView text = new android.widget.TextView(inflater.getContext());
            Message message = MessageCenter.shared().getInbox().getMessage(requireArguments().getString("message_id"));
            if (message != null) {
                // Title and body are shown as plain text, where the real message screen loads the
                // message's web content into a web view.
                text.setText(message.getTitle() + "\n\n" + message.getBody());
            }
            return text;
        }
    }
}
