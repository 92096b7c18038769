/* Stand-in for the unserved Urban Airship SDK (com.urbanairship:urbanairship-message-center): only the members this app calls. */
package com.urbanairship.messagecenter;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

/**
 * The inbox as a list, refreshed whenever the inbox changes.
 */
public class MessageListFragment extends Fragment {

    /** Told once the list view exists. */
    public interface OnListViewReadyCallback {
        void onListViewReady(@NonNull AbsListView listView);
    }

    private OnListViewReadyCallback readyCallback;
    private ListView listView;
    private ArrayAdapter<Message> adapter;

    private final InboxListener inboxListener = new InboxListener() {
        @Override
        public void onInboxUpdated() {
            View view = getView();
            if (view != null) {
                view.post(MessageListFragment.this::refresh);
            }
        }
    };

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        listView = new ListView(inflater.getContext());
        // A row shows the title and, as the SDK's unread dot does, whether the message is unread.
        adapter = new ArrayAdapter<Message>(inflater.getContext(), android.R.layout.simple_list_item_activated_2, android.R.id.text1) {
            @NonNull
            @Override
            public View getView(int position, @Nullable View convertView, @NonNull ViewGroup parent) {
                View row = super.getView(position, convertView, parent);
                ((android.widget.TextView) row.findViewById(android.R.id.text2)).setText(getItem(position).isRead() ? "" : "Unread");
                return row;
            }
        };
        listView.setAdapter(adapter);
        return listView;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        refresh();
        MessageCenter.shared().getInbox().addListener(inboxListener);
        // The SDK's message center refreshes the inbox when it opens.
        MessageCenter.shared().getInbox().fetchMessages();
        if (readyCallback != null) {
            readyCallback.onListViewReady(listView);
        }
    }

    @Override
    public void onDestroyView() {
        MessageCenter.shared().getInbox().removeListener(inboxListener);
        listView = null;
        super.onDestroyView();
    }

    private void refresh() {
        if (adapter != null) {
            adapter.clear();
            adapter.addAll(MessageCenter.shared().getInbox().getMessages());
        }
    }

    /** Sets the callback, calling it at once if the list view already exists. */
    public void setOnListViewReadyCallback(OnListViewReadyCallback callback) {
        readyCallback = callback;
        if (callback != null && listView != null) {
            callback.onListViewReady(listView);
        }
    }

    /** The message at the list position, or null. */
    public Message getMessage(int position) {
        return adapter != null && position >= 0 && position < adapter.getCount() ? adapter.getItem(position) : null;
    }

    AbsListView getAbsListView() {
        return listView;
    }
}
