/*
 * Binds a constraint-layout block of three label/value text rows. bind looks up the header,
 * secondary and footer pairs in that order, and the first missing view ends the search with a
 * NullPointerException naming its resource. On success, the constructor stores the root and the
 * three label views as firstText, secondText and thirdText. The value views must exist but are not
 * kept.
 */
package app.ui.binding;

import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

public final class TextRowsBinding implements ViewBinding {
    @NonNull
    private final ConstraintLayout rootView;
    @NonNull
    public final TextView firstText;
    @NonNull
    public final TextView secondText;
    @NonNull
    public final TextView thirdText;
    /**
     * Fields are filled from the label parameters only, and every value parameter is skipped.
     */
    private TextRowsBinding(@NonNull ConstraintLayout rootView,
                            @NonNull TextView headerLabel,
                            @NonNull TextView headerValue,
                            @NonNull TextView secondaryLabel,
                            @NonNull TextView secondaryValue,
                            @NonNull TextView footerLabel,
                            @NonNull TextView footerValue) {
        this.rootView = rootView;
        this.firstText = headerLabel;
        this.secondText = secondaryLabel;
        this.thirdText = footerLabel;
    }

    @Override
    @NonNull
    public ConstraintLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static TextRowsBinding bind(@NonNull View rootView) {
        // The header and footer IDs are the same ones that ScrollListBinding requires, so layouts
        // bound by either class must use them for those rows.
        int id = res.ViewIds.listHeaderLabel;
        TextView headerLabel = ViewBindings.findChildViewById(rootView, id);
        if (headerLabel != null) {
            id = res.ViewIds.listHeaderValue;
            TextView headerValue = ViewBindings.findChildViewById(rootView, id);
            if (headerValue != null) {
                id = res.ViewIds.rowSecondaryLabel;
                TextView secondaryLabel = ViewBindings.findChildViewById(rootView, id);
                if (secondaryLabel != null) {
                    id = res.ViewIds.rowSecondaryValue;
                    TextView secondaryValue = ViewBindings.findChildViewById(rootView, id);
                    if (secondaryValue != null) {
                        id = res.ViewIds.listFooterLabel;
                        TextView footerLabel = ViewBindings.findChildViewById(rootView, id);
                        if (footerLabel != null) {
                            id = res.ViewIds.listFooterValue;
                            TextView footerValue = ViewBindings.findChildViewById(rootView, id);
                            if (footerValue != null) {
                                // The root is cast only after all six lookups succeed, so a wrong
                                // root type shows up only when every child is present.
                                return new TextRowsBinding(
                                    (ConstraintLayout) rootView,
                                    headerLabel,
                                    headerValue,
                                    secondaryLabel,
                                    secondaryValue,
                                    footerLabel,
                                    footerValue
                                );
                            }
                        }
                    }
                }
            }
        }
        // id was assigned just before the lookup that returned null, so the message names that
        // view's resource.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
