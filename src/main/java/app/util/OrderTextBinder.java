/*
 * Static helpers for the empty state. bindEmptyView walks the whole view tree to set one typeface,
 * and bindLabel replaces a text only when a label is given.
 */
package app.util;

import android.app.Activity;
import android.graphics.Typeface;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

/**
 * Fills the texts of the express orders card's empty state.
 */
public final class OrderTextBinder {

    private OrderTextBinder() {
    }

    /** Gives every text of the empty state the app's typeface. */
    public static void bindEmptyView(Activity activity, View emptyView) {
        applyTypeface(emptyView, FontLoader.getTypeface(activity));
    }

    private static void applyTypeface(View view, Typeface typeface) {
        // Buttons and EditTexts extend TextView, so they get the typeface too; other leaf views
        // are left alone.
        if (view instanceof TextView) {
            ((TextView) view).setTypeface(typeface);
        } else if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                applyTypeface(group.getChildAt(i), typeface);
            }
        }
    }

    /** Shows the module's label in the view; an empty label keeps the view's text. */
    public static void bindLabel(Activity activity, TextView view, String label) {
        // A null label also keeps the existing text.
        if (label != null && !label.isEmpty()) {
            view.setText(label);
        }
    }
}
