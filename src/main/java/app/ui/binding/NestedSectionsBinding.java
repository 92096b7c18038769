/*
 * Binds a LinearLayoutCompat screen built from included sections: it finds each section's root
 * view by id and hands it to that section's own binding. A button pair, two summary cards and a
 * text-rows block are bound in that order. A missing section id ends the search with
 * NullPointerException naming that id, and any failure inside a nested bind propagates before
 * later sections are looked up. Each nested binding is exposed as a public field.
 */
package app.ui.binding;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.LinearLayoutCompat;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

public final class NestedSectionsBinding implements ViewBinding {

    @NonNull
    private final LinearLayoutCompat rootView;
    @NonNull
    public final ButtonPairBinding cancelClaimSection;
    @NonNull
    public final SummaryCardBinding partStatusSection;
    @NonNull
    public final SummaryCardBinding pickupStatusSection;
    /**
     * Holds the binding built from the footer_section view.
     */
    @NonNull
    public final TextRowsBinding headerSection;

    private NestedSectionsBinding(@NonNull LinearLayoutCompat rootView, @NonNull ButtonPairBinding buttonsSection,
            @NonNull SummaryCardBinding firstColumn, @NonNull SummaryCardBinding secondColumn,
            @NonNull TextRowsBinding footerSection) {
        this.rootView = rootView;
        this.cancelClaimSection = buttonsSection;
        this.partStatusSection = firstColumn;
        this.pickupStatusSection = secondColumn;
        this.headerSection = footerSection;
    }

    @Override
    @NonNull
    public LinearLayoutCompat getRoot() {
        return rootView;
    }

    @NonNull
    public static NestedSectionsBinding bind(@NonNull View rootView) {
        // Breaks out with the id of the first view that is missing.
        int id;
        missingId: {
            id = res.ViewIds.buttons_section;
            View buttonsSection = ViewBindings.findChildViewById(rootView, id);
            if (buttonsSection == null) {
                break missingId;
            }
            // ButtonPairBinding.bind needs remove_button and modify_button inside this view and
            // casts it to ConstraintLayout, so an error here may name a child id rather than
            // buttons_section.
            ButtonPairBinding binding_buttonsSection = ButtonPairBinding.bind(buttonsSection);

            id = res.ViewIds.first_column;
            View firstColumn = ViewBindings.findChildViewById(rootView, id);
            if (firstColumn == null) {
                break missingId;
            }
            // Both columns use SummaryCardBinding, so each must contain the full card id set; each
            // call returns its own binding object over its own column.
            SummaryCardBinding binding_firstColumn = SummaryCardBinding.bind(firstColumn);

            id = res.ViewIds.second_column;
            View secondColumn = ViewBindings.findChildViewById(rootView, id);
            if (secondColumn == null) {
                break missingId;
            }
            SummaryCardBinding binding_secondColumn = SummaryCardBinding.bind(secondColumn);

            id = res.ViewIds.footer_section;
            View footerSection = ViewBindings.findChildViewById(rootView, id);
            if (footerSection == null) {
                break missingId;
            }
            TextRowsBinding binding_footerSection = TextRowsBinding.bind(footerSection);

            // The root is cast only after every section has bound without error.
            return new NestedSectionsBinding((LinearLayoutCompat) rootView, binding_buttonsSection,
                    binding_firstColumn, binding_secondColumn, binding_footerSection);
        }
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
