/*
 * Checks that a ConstraintLayout root holds both an image and a label child, and exposes the image
 * through a public field. bind looks up each ID in turn, stops at the first one missing and throws
 * with that ID's resource name. The label must be present but is kept in no field.
 */
package app.ui.binding;

import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

public final class IconLabelBinding implements ViewBinding {

    @NonNull
    private final ConstraintLayout rootLayout;

    @NonNull
    public final AppCompatImageView ivClaimCollapse;

    private IconLabelBinding(@NonNull ConstraintLayout rootLayout, @NonNull AppCompatImageView badgeImage,
            @NonNull TextView extraText) {
        this.rootLayout = rootLayout;
        this.ivClaimCollapse = badgeImage;
    }

    @Override
    @NonNull
    public ConstraintLayout getRoot() {
        return rootLayout;
    }

    @NonNull
    public static IconLabelBinding bind(@NonNull View view) {
        AppCompatImageView badgeImage;
        TextView extraText;
        ConstraintLayout rootLayout;
        int id;

        // id holds the ID searched last, so the error message below names the view that was not
        // found, e.g. the label's ID when the image exists.
        id = res.ViewIds.badgeImage;
        badgeImage = (AppCompatImageView) ViewBindings.findChildViewById(view, id);
        if (badgeImage != null) {
            id = res.ViewIds.badgeLabel;
            extraText = (TextView) ViewBindings.findChildViewById(view, id);
            if (extraText != null) {
                rootLayout = (ConstraintLayout) view;
                return new IconLabelBinding(rootLayout, badgeImage, extraText);
            }
        }
        final var error = "Missing required view with ID: ".concat(view.getResources().getResourceName(id));
        throw new NullPointerException(error);
    }
}
