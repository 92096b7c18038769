/*
 * Checks that a ConstraintLayout root holds an image and a label, and exposes only the image
 * through a public field. bind searches for the image first and the label second. It builds the
 * binding only if both exist, and otherwise throws with the resource name of the first ID not
 * found.
 */
package app.ui.binding;

import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

public final class ThumbnailBinding implements ViewBinding {

    @NonNull
    private final ConstraintLayout rootLayout;

    @NonNull
    public final AppCompatImageView ivHomeownerCollapse;

    /**
     * The label is accepted as a parameter but not assigned, so bind checks that it is present and
     * does nothing else with it.
     */
    private ThumbnailBinding(@NonNull ConstraintLayout rootLayout, @NonNull AppCompatImageView thumbnail,
            @NonNull TextView extraText) {
        this.rootLayout = rootLayout;
        this.ivHomeownerCollapse = thumbnail;
    }

    @Override
    @NonNull
    public ConstraintLayout getRoot() {
        return rootLayout;
    }

    @NonNull
    public static ThumbnailBinding bind(@NonNull View view) {
        AppCompatImageView thumbnail;
        TextView extraText;
        ConstraintLayout rootLayout;
        int id;

        id = res.ViewIds.thumbnailImage;
        thumbnail = (AppCompatImageView) ViewBindings.findChildViewById(view, id);
        if (thumbnail != null) {
            id = res.ViewIds.thumbnailLabel;
            extraText = (TextView) ViewBindings.findChildViewById(view, id);
            if (extraText != null) {
                // The cast happens after both lookups, so a wrong root type is reported only once
                // its children are found.
                rootLayout = (ConstraintLayout) view;
                return new ThumbnailBinding(rootLayout, thumbnail, extraText);
            }
        }
        final var error = "Missing required view with ID: ".concat(view.getResources().getResourceName(id));
        throw new NullPointerException(error);
    }
}
