/*
 * Binds a ConstraintLayout that holds four label text views. inflate builds the tree from a layout
 * resource, optionally attaches it, and calls bind. bind finds the four labels by id in order and
 * reports the first absent one by resource name through NullPointerException. Otherwise it passes
 * them with the cast root to the private constructor, which stores them in public fields.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

public final class QuadTextBinding implements ViewBinding {

    @NonNull
    private final ConstraintLayout rootView;
    @NonNull
    public final TextView warrantyClaimsPartsFailedPart;
    @NonNull
    public final TextView warrantyClaimsPartsFailedPartsLabel;
    @NonNull
    public final TextView warrantyClaimsPartsGroup;
    @NonNull
    public final TextView warrantyClaimsPartsGroupLabel;

    /**
     * Parameters map to fields by position: the primary label to warrantyClaimsPartsFailedPart,
     * the secondary to warrantyClaimsPartsFailedPartsLabel, the tertiary to
     * warrantyClaimsPartsGroup, and the quaternary to warrantyClaimsPartsGroupLabel.
     */
    private QuadTextBinding(@NonNull ConstraintLayout rootView, @NonNull TextView formPrimaryLabel,
            @NonNull TextView formSecondaryLabel, @NonNull TextView formTertiaryLabel,
            @NonNull TextView formQuaternaryLabel) {
        this.rootView = rootView;
        this.warrantyClaimsPartsFailedPart = formPrimaryLabel;
        this.warrantyClaimsPartsFailedPartsLabel = formSecondaryLabel;
        this.warrantyClaimsPartsGroup = formTertiaryLabel;
        this.warrantyClaimsPartsGroupLabel = formQuaternaryLabel;
    }

    @Override
    @NonNull
    public ConstraintLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static QuadTextBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent, boolean attachToParent) {
        // Inflating with false lets parent supply layout parameters without attaching the view.
        // The explicit addView requires a non-null parent when attachToParent is true.
        View root = inflater.inflate(res.LayoutRes.quad_text, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static QuadTextBinding bind(@NonNull View rootView) {
        // Breaks out with the id of the first view that is missing.
        int id;
        missingId: {
            // The first three ids are the ones GuidelineFormBinding also looks up, so both
            // bindings read labels with the same names, each from its own layout.
            id = res.ViewIds.form_primary_label;
            TextView formPrimaryLabel = ViewBindings.findChildViewById(rootView, id);
            if (formPrimaryLabel == null) {
                break missingId;
            }

            id = res.ViewIds.form_secondary_label;
            TextView formSecondaryLabel = ViewBindings.findChildViewById(rootView, id);
            if (formSecondaryLabel == null) {
                break missingId;
            }

            id = res.ViewIds.form_tertiary_label;
            TextView formTertiaryLabel = ViewBindings.findChildViewById(rootView, id);
            if (formTertiaryLabel == null) {
                break missingId;
            }

            id = res.ViewIds.form_quaternary_label;
            TextView formQuaternaryLabel = ViewBindings.findChildViewById(rootView, id);
            if (formQuaternaryLabel == null) {
                break missingId;
            }

            // A root that is not a ConstraintLayout throws ClassCastException here, after all four
            // labels have been found.
            return new QuadTextBinding((ConstraintLayout) rootView, formPrimaryLabel, formSecondaryLabel,
                    formTertiaryLabel, formQuaternaryLabel);
        }
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
