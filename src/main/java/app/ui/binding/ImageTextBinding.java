/*
 * Binds a constraint-layout row that holds an icon and a text label. bind looks up the icon and
 * then the label, and throws a NullPointerException naming the first missing ID. The constructor
 * keeps the root and the icon but not the label, so the label is checked only for presence.
 */
package app.ui.binding;

import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

public final class ImageTextBinding implements ViewBinding {
    @NonNull
    private final ConstraintLayout rootView;
    @NonNull
    public final AppCompatImageView ivUnitCollapse;
    private ImageTextBinding(@NonNull ConstraintLayout rootView,
                             @NonNull AppCompatImageView icon,
                             @NonNull TextView label) {
        this.rootView = rootView;
        this.ivUnitCollapse = icon;
    }

    @Override
    @NonNull
    public ConstraintLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static ImageTextBinding bind(@NonNull View rootView) {
        int id = res.ViewIds.imageTextIcon;
        AppCompatImageView icon = ViewBindings.findChildViewById(rootView, id);
        if (icon != null) {
            id = res.ViewIds.imageTextLabel;
            TextView label = ViewBindings.findChildViewById(rootView, id);
            if (label != null) {
                // The root is cast only after both lookups succeed, so a missing child is reported
                // before a wrong root type would be.
                return new ImageTextBinding((ConstraintLayout) rootView, icon, label);
            }
        }
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
