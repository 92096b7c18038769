/*
 * Binds a ConstraintLayout header that holds profile_image and affiliation_label, keeping only the
 * image. bind finds both children by id, then casts the root and builds the binding. Any missing
 * child ends in a NullPointerException that names it.
 */
package app.ui.binding;

import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

/**
 * Binding with a profile image; the affiliation label must be present but is not kept.
 */
public final class PartsSectionHeaderBinding implements ViewBinding {

    @NonNull
    private final ConstraintLayout rootView;
    /**
     * Filled from the view with id profile_image.
     */
    @NonNull
    public final AppCompatImageView ivPartsCollapse;


    /**
     * bind checks that affiliationLabel exists, but it is dropped here.
     */
    private PartsSectionHeaderBinding(@NonNull ConstraintLayout rootView, @NonNull AppCompatImageView profileImage,
            @NonNull TextView affiliationLabel) {
        this.rootView = rootView;
        this.ivPartsCollapse = profileImage;
    }

    @Override
    @NonNull
    public ConstraintLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static PartsSectionHeaderBinding bind(@NonNull View rootView) {
        // Breaks out with the id of the first view that is missing.
        int id;
        missingId: {
            id = res.ViewIds.profile_image;
            AppCompatImageView profileImage = ViewBindings.findChildViewById(rootView, id);
            if (profileImage == null) {
                break missingId;
            }

            // A layout without affiliation_label still fails to bind, even though callers cannot
            // reach this view.
            id = res.ViewIds.affiliation_label;
            TextView affiliationLabel = ViewBindings.findChildViewById(rootView, id);
            if (affiliationLabel == null) {
                break missingId;
            }

            // The cast comes after both lookups: a root that is not a ConstraintLayout throws
            // ClassCastException only once both children are found, so a missing child is reported
            // first.
            return new PartsSectionHeaderBinding((ConstraintLayout) rootView, profileImage, affiliationLabel);
        }
        // Reached only by a break, with id set to the missing view's id.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
