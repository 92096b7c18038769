/*
 * Binds a card with an icon and two text views under a ConstraintLayout root. bind looks up the
 * icon, label and value in that order and throws NullPointerException naming the first missing id.
 * The icon must exist but is not stored; the root also serves as contentLayout.
 */
package app.ui.binding;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import app.resources.ViewIds;

public final class ImageCardBinding implements ViewBinding {

    @NonNull
    private final ConstraintLayout rootView;

    @NonNull
    public final ConstraintLayout contentLayout;

    @NonNull
    public final TextView titleText;

    @NonNull
    public final TextView descriptionText;

    private ImageCardBinding(
            @NonNull ConstraintLayout rootView,
            @NonNull ImageView iconView,
            @NonNull ConstraintLayout contentLayout,
            @NonNull TextView labelText,
            @NonNull TextView valueText) {
        this.rootView = rootView;
        this.contentLayout = contentLayout;
        // The label view is exposed as titleText and the value view as descriptionText.
        this.titleText = labelText;
        this.descriptionText = valueText;
    }

    @Override
    @NonNull
    public ConstraintLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static ImageCardBinding bind(@NonNull View rootView) {
        int id = ViewIds.cardIcon;
        ImageView iconView = (ImageView) ViewBindings.findChildViewById(rootView, id);
        if (iconView != null) {
            // The cast comes after the icon is found. If the root is not a ConstraintLayout, this
            // throws ClassCastException before the label and value are checked.
            ConstraintLayout contentLayout = (ConstraintLayout) rootView;
            id = ViewIds.cardLabel;
            TextView labelText = (TextView) ViewBindings.findChildViewById(rootView, id);
            if (labelText != null) {
                id = ViewIds.cardValue;
                TextView valueText = (TextView) ViewBindings.findChildViewById(rootView, id);
                if (valueText != null) {
                    return new ImageCardBinding(contentLayout, iconView, contentLayout, labelText, valueText);
                }
            }
        }
        // Example: with the icon present but the label missing, id is ViewIds.cardLabel in the
        // message.
        String msg = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(msg));
    }
}
