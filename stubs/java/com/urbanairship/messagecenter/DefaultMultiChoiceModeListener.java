/* Stand-in for the unserved Urban Airship SDK (com.urbanairship:urbanairship-message-center): only the members this app calls. */
package com.urbanairship.messagecenter;

import android.util.SparseBooleanArray;
import android.view.ActionMode;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.AbsListView;

import java.util.ArrayList;
import java.util.List;

/**
 * Multi-select on the inbox list: the checked messages
 * can be marked read or deleted.
 */
public class DefaultMultiChoiceModeListener implements AbsListView.MultiChoiceModeListener {
    private static final int MARK_READ = 1;
    private static final int DELETE = 2;

    private final MessageListFragment fragment;

    public DefaultMultiChoiceModeListener(MessageListFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onItemCheckedStateChanged(ActionMode mode, int position, long id, boolean checked) {
        AbsListView list = fragment.getAbsListView();
        if (list != null) {
            mode.setTitle(String.valueOf(list.getCheckedItemCount()));
        }
    }

    @Override
    public boolean onCreateActionMode(ActionMode mode, Menu menu) {
        // Only two actions are offered, with fixed English titles, while the real listener builds
        // its action mode from a menu that also offers mark unread and select all.
        menu.add(Menu.NONE, MARK_READ, Menu.NONE, "Mark read");
        menu.add(Menu.NONE, DELETE, Menu.NONE, "Delete");
        return true;
    }

    @Override
    public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
        return false;
    }

    @Override
    public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
        List<String> ids = new ArrayList<>();
        AbsListView list = fragment.getAbsListView();
        SparseBooleanArray checked = list == null ? null : list.getCheckedItemPositions();
        for (int i = 0; checked != null && i < checked.size(); i++) {
            Message message = checked.valueAt(i) ? fragment.getMessage(checked.keyAt(i)) : null;
            if (message != null) {
                ids.add(message.getMessageId());
            }
        }
        if (item.getItemId() == MARK_READ) {
            MessageCenter.shared().getInbox().markRead(ids);
        } else if (item.getItemId() == DELETE) {
            MessageCenter.shared().getInbox().delete(ids);
        } else {
            return false;
        }
        mode.finish();
        return true;
    }

    @Override
    public void onDestroyActionMode(ActionMode mode) {
    }
}
