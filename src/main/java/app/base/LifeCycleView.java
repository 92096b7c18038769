/*
 * Builds a LinearLayout holding one centred TextView per LifeCycleStep, in list order, and styles
 * each by whether that step is done. All the work happens in the constructor, so the view shows
 * the steps as they were at construction, and changing the list afterwards has no effect. A
 * horizontal row gives every step an equal share of the width, and a vertical column stacks
 * full-width rows.
 */
package app.base;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.List;

/**
 * The steps of an order's life cycle in a row (or a column when vertical): completed steps are
 * shown in bold and coloured, pending ones greyed.
 */
public class LifeCycleView {
    private static final int COMPLETED_COLOR = Color.parseColor("#2E7D32");
    private static final int PENDING_COLOR = Color.parseColor("#757575");

    /** The built view; view and rootView are the same object. */
    public final LinearLayout view;
    public final LinearLayout rootView;

    public LifeCycleView(Context context, List<LifeCycleStep> steps, boolean vertical) {
        view = new LinearLayout(context);
        view.setOrientation(vertical ? LinearLayout.VERTICAL : LinearLayout.HORIZONTAL);
        rootView = view;
        for (LifeCycleStep step : steps) {
            TextView text = new TextView(context);
            // Boolean.TRUE.equals treats a null completed flag as pending instead of throwing on
            // unboxing.
            boolean completed = Boolean.TRUE.equals(step.completed);
            // A null or empty label adds nothing, so no leading space appears; label "Paid" with
            // display "Mon" gives "Paid Mon", and a null display adds nothing either.
            String label = step.label == null || step.label.isEmpty() ? "" : step.label + " ";
            text.setText(label + (step.display == null ? "" : step.display));
            text.setTextColor(completed ? COMPLETED_COLOR : PENDING_COLOR);
            text.setTypeface(null, completed ? Typeface.BOLD : Typeface.NORMAL);
            text.setGravity(Gravity.CENTER);
            // Width 0 with weight 1 shares the row equally, so three steps each get a third of the
            // width whatever their text length.
            LinearLayout.LayoutParams params = vertical
                    ? new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT)
                    : new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1f);
            view.addView(text, params);
        }
    }

    /** One step: an optional label, its display text and whether it is done. */
    public static class LifeCycleStep {
        public final String label;
        public final String display;
        public final Boolean completed;

        public LifeCycleStep(String label, String display, Boolean completed) {
            this.label = label;
            this.display = display;
            this.completed = completed;
        }
    }
}
