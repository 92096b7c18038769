/*
 * Runnable that ExpandToggleListener posts to its ScrollView; when it runs, it scrolls that view
 * fully down.
 */
package app.util;

import android.view.View;

class ScrollDownTask implements Runnable {

    final ExpandToggleListener listener;

    ScrollDownTask(ExpandToggleListener listener) {
        this.listener = listener;
    }

    @Override
    public void run() {
        this.listener.scrollView.fullScroll(View.FOCUS_DOWN);
    }
}
