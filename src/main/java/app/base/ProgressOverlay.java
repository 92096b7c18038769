/*
 * Shows or hides a dimmed, click-absorbing layer with an indeterminate spinner on top of an
 * activity's content view. The layer is found again by its tag, so repeated calls reuse one
 * overlay instead of stacking new ones, and it is built only when first asked to show.
 */
package app.base;

import android.app.Activity;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

/**
 * The "please wait" overlay of a screen: a dimmed layer with a spinner over the whole content,
 * which also swallows taps while it shows. Created on first use.
 */
public final class ProgressOverlay {
    /**
     * The class object is used as a tag that no other view sets, which lets findViewWithTag locate
     * the overlay later.
     */
    private static final Object TAG = ProgressOverlay.class;

    private ProgressOverlay() {
    }

    public static void setVisible(Activity activity, boolean visible) {
        ViewGroup content = activity.findViewById(android.R.id.content);
        // With no content frame the call does nothing.
        if (content == null) {
            return;
        }
        View overlay = content.findViewWithTag(TAG);
        if (overlay == null) {
            // Hiding an overlay that was never built needs no view.
            if (!visible) {
                return;
            }
            FrameLayout layer = new FrameLayout(activity);
            layer.setTag(TAG);
            layer.setBackgroundColor(Color.argb(96, 0, 0, 0));
            layer.setClickable(true);
            ProgressBar spinner = new ProgressBar(activity);
            spinner.setIndeterminate(true);
            layer.addView(spinner, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER));
            content.addView(layer, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT));
            overlay = layer;
        }
        overlay.setVisibility(visible ? View.VISIBLE : View.GONE);
        if (visible) {
            // Brought to front so that views added to the content after the overlay stay beneath
            // it.
            overlay.bringToFront();
        }
    }
}
