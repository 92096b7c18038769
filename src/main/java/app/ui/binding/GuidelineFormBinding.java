/*
 * Binds a ConstraintLayout form made of text views laid out against a guideline. inflate builds
 * the view tree from a layout resource, optionally adds it to a parent, and delegates to bind.
 * bind looks up five children in order and throws NullPointerException naming the first absent id.
 * Otherwise it hands them to the private constructor, which stores the root and three label views
 * in public fields.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.Guideline;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

public final class GuidelineFormBinding implements ViewBinding {

    @NonNull
    private final ConstraintLayout rootView;
    @NonNull
    public final TextView primaryField;
    @NonNull
    public final TextView secondaryField;
    @NonNull
    public final TextView leadingField;

    /**
     * Fields follow the parameters: primaryField comes from form_primary_label, secondaryField
     * from form_secondary_label, and leadingField from form_tertiary_label.
     */
    private GuidelineFormBinding(@NonNull ConstraintLayout rootView, @NonNull TextView primaryField, @NonNull TextView secondaryField,
            @NonNull TextView leadingField, @NonNull TextView formSpacer,
            @NonNull Guideline guideline) {
        this.rootView = rootView;
        this.primaryField = primaryField;
        this.secondaryField = secondaryField;
        this.leadingField = leadingField;
    }

    @Override
    @NonNull
    public ConstraintLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static GuidelineFormBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent, boolean attachToParent) {
        // Passing false keeps the inflater from attaching the view while still letting parent set
        // its layout parameters; a true attachToParent with a null parent fails at addView.
        View root = inflater.inflate(res.LayoutRes.guideline_form, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static GuidelineFormBinding bind(@NonNull View rootView) {
        // Breaks out with the id of the first view that is missing.
        int id;
        missingId: {
            id = res.ViewIds.form_primary_label;
            TextView primaryField = ViewBindings.findChildViewById(rootView, id);
            if (primaryField == null) {
                break missingId;
            }

            id = res.ViewIds.form_secondary_label;
            TextView secondaryField = ViewBindings.findChildViewById(rootView, id);
            if (secondaryField == null) {
                break missingId;
            }

            id = res.ViewIds.form_tertiary_label;
            TextView leadingField = ViewBindings.findChildViewById(rootView, id);
            if (leadingField == null) {
                break missingId;
            }

            id = res.ViewIds.form_spacer;
            // form_spacer must resolve to a TextView and form_guideline to a Guideline; a view of
            // another class under either id throws ClassCastException instead of giving the
            // missing-id message.
            TextView formSpacer = ViewBindings.findChildViewById(rootView, id);
            if (formSpacer == null) {
                break missingId;
            }

            id = res.ViewIds.form_guideline;
            Guideline guideline = ViewBindings.findChildViewById(rootView, id);
            if (guideline == null) {
                break missingId;
            }

            // The root is cast only after all five lookups succeed, so a root of the wrong type is
            // detected last.
            return new GuidelineFormBinding((ConstraintLayout) rootView, primaryField, secondaryField, leadingField,
                    formSpacer, guideline);
        }
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
