/*
 * Binds a summary block of a divider and six text views under a ConstraintLayout root. bind casts
 * the root first, then looks up the divider, title, value, label, status, time and count views in
 * that order. It throws NullPointerException naming the first id not found. All seven children are
 * stored, and the root fills both rootView and contentLayout.
 */
package app.ui.binding;

import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import app.resources.ViewIds;

public final class SummaryBinding implements ViewBinding {

    @NonNull
    private final ConstraintLayout rootView;

    @NonNull
    public final ConstraintLayout contentLayout;

    @NonNull
    public final View dividerView;

    @NonNull
    public final TextView titleText;

    @NonNull
    public final TextView valueText;

    @NonNull
    public final TextView labelText;

    @NonNull
    public final TextView statusText;

    @NonNull
    public final TextView timeText;

    @NonNull
    public final TextView countText;

    private SummaryBinding(
            @NonNull ConstraintLayout rootView,
            @NonNull ConstraintLayout contentLayout,
            @NonNull View dividerView,
            @NonNull TextView titleText,
            @NonNull TextView valueText,
            @NonNull TextView labelText,
            @NonNull TextView statusText,
            @NonNull TextView timeText,
            @NonNull TextView countText) {
        this.rootView = rootView;
        this.contentLayout = contentLayout;
        this.dividerView = dividerView;
        this.titleText = titleText;
        this.valueText = valueText;
        this.labelText = labelText;
        this.statusText = statusText;
        this.timeText = timeText;
        this.countText = countText;
    }

    @Override
    @NonNull
    public ConstraintLayout getRoot() {
        return rootView;
    }

    /**
     * The parameter is the root to bind; despite its name, it becomes rootView as well as
     * contentLayout.
     */
    @NonNull
    public static SummaryBinding bind(@NonNull View contentLayout) {
        // The cast comes before any lookup, so a root of another type fails with
        // ClassCastException even when children are missing. The other bindings here cast later.
        ConstraintLayout containerLayout = (ConstraintLayout) contentLayout;
        int id = ViewIds.summaryDivider;
        // Not cast, so the divider may be a view of any type.
        View dividerView = ViewBindings.findChildViewById(contentLayout, id);
        if (dividerView != null) {
            id = ViewIds.summaryTitle;
            TextView titleText = (TextView) ViewBindings.findChildViewById(contentLayout, id);
            if (titleText != null) {
                id = ViewIds.summaryValue;
                TextView valueText = (TextView) ViewBindings.findChildViewById(contentLayout, id);
                if (valueText != null) {
                    id = ViewIds.summaryLabel;
                    TextView labelText = (TextView) ViewBindings.findChildViewById(contentLayout, id);
                    if (labelText != null) {
                        id = ViewIds.summaryStatus;
                        TextView statusText = (TextView) ViewBindings.findChildViewById(contentLayout, id);
                        if (statusText != null) {
                            id = ViewIds.summaryTime;
                            TextView timeText = (TextView) ViewBindings.findChildViewById(contentLayout, id);
                            if (timeText != null) {
                                id = ViewIds.summaryCount;
                                TextView countText = (TextView) ViewBindings.findChildViewById(contentLayout, id);
                                if (countText != null) {
                                    // containerLayout is passed twice, so getRoot() and
                                    // contentLayout return the same view.
                                    return new SummaryBinding(containerLayout, containerLayout, dividerView, titleText, valueText, labelText, statusText, timeText, countText);
                                }
                            }
                        }
                    }
                }
            }
        }
        // Example: with divider through status found but time missing, id stays at
        // ViewIds.summaryTime and count is never looked up.
        String msg = contentLayout.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(msg));
    }
}
