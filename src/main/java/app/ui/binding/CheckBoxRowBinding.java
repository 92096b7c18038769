/*
 * Gives typed access to a row's check box, title and subtitle views. bind looks them up under the
 * given root in that order and stops at the first one missing, throwing NullPointerException that
 * names its resource. Otherwise it casts the root to ConstraintLayout, which getRoot returns.
 */
package app.ui.binding;

import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import app.resources.ViewIds;

public final class CheckBoxRowBinding implements ViewBinding {

    @NonNull
    private final ConstraintLayout rootView;

    @NonNull
    public final CheckBox checkBox;

    @NonNull
    public final TextView titleText;

    @NonNull
    public final TextView subtitleText;

    private CheckBoxRowBinding(
            @NonNull ConstraintLayout rootView,
            @NonNull CheckBox checkBox,
            @NonNull TextView titleText,
            @NonNull TextView subtitleText) {
        this.rootView = rootView;
        this.checkBox = checkBox;
        this.titleText = titleText;
        this.subtitleText = subtitleText;
    }

    @Override
    @NonNull
    public ConstraintLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static CheckBoxRowBinding bind(@NonNull View rootView) {
        // id is reassigned before each lookup so that, on failure, it still holds the id that was
        // not found.
        int id = ViewIds.rowCheckBox;
        CheckBox checkBox = (CheckBox) ViewBindings.findChildViewById(rootView, id);
        if (checkBox != null) {
            id = ViewIds.rowTitle;
            TextView titleText = (TextView) ViewBindings.findChildViewById(rootView, id);
            if (titleText != null) {
                id = ViewIds.rowSubtitle;
                TextView subtitleText = (TextView) ViewBindings.findChildViewById(rootView, id);
                if (subtitleText != null) {
                    // If the root is not a ConstraintLayout, this cast throws ClassCastException
                    // even though every child was found.
                    return new CheckBoxRowBinding((ConstraintLayout) rootView, checkBox, titleText, subtitleText);
                }
            }
        }
        // Example: with the check box present but the title missing, id stays at ViewIds.rowTitle,
        // so the message names that resource.
        String msg = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(msg));
    }
}
