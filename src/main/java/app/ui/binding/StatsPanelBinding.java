/*
 * Binds a ConstraintLayout panel made of a divider and twelve text views, exposing the root, the
 * root again as a content section, the divider and six of the texts. bind casts the root first and
 * then looks up the thirteen children one by one in a fixed order. The divider comes first, then
 * the lookups alternate between an extra text and a named one. Every child is required, and the
 * first one missing stops the chain with an exception. The six extra texts reach the constructor
 * but are not stored in fields.
 */
package app.ui.binding;

import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

public final class StatsPanelBinding implements ViewBinding {

    @NonNull
    private final ConstraintLayout rootLayout;

    /**
     * Same object as the root; bind passes the root view for both.
     */
    @NonNull
    public final ConstraintLayout claimInformationHomeownerContentSection;

    /**
     * Held as a plain View: its lookup has no cast, so any view type with that ID is accepted.
     */
    @NonNull
    public final View divider;

    @NonNull
    public final TextView primaryText;

    @NonNull
    public final TextView secondaryText;

    @NonNull
    public final TextView tertiaryText;

    @NonNull
    public final TextView footerText;

    @NonNull
    public final TextView statusText;

    @NonNull
    public final TextView detailText;

    /**
     * Parameters follow the order in which bind finds the views, with an extra text before each
     * named text; the extra texts are assigned to no field.
     */
    private StatsPanelBinding(@NonNull ConstraintLayout rootLayout, @NonNull ConstraintLayout contentLayout,
            @NonNull View divider, @NonNull TextView extraText1, @NonNull TextView primaryText,
            @NonNull TextView extraText2, @NonNull TextView secondaryText, @NonNull TextView extraText3,
            @NonNull TextView tertiaryText, @NonNull TextView extraText4, @NonNull TextView footerText,
            @NonNull TextView extraText5, @NonNull TextView statusText, @NonNull TextView extraText6,
            @NonNull TextView detailText) {
        this.rootLayout = rootLayout;
        this.claimInformationHomeownerContentSection = contentLayout;
        this.divider = divider;
        this.primaryText = primaryText;
        this.secondaryText = secondaryText;
        this.tertiaryText = tertiaryText;
        this.footerText = footerText;
        this.statusText = statusText;
        this.detailText = detailText;
    }

    /**
     * Returns the cast root given to bind, the same object as
     * claimInformationHomeownerContentSection.
     */
    @Override
    @NonNull
    public ConstraintLayout getRoot() {
        return rootLayout;
    }

    @NonNull
    public static StatsPanelBinding bind(@NonNull View view) {
        // Casting before any lookup means a root that is not a ConstraintLayout fails with a
        // ClassCastException first, even when every child exists.
        ConstraintLayout rootLayout = (ConstraintLayout) view;
        View divider;
        TextView extraText1;
        TextView primaryText;
        TextView extraText2;
        TextView secondaryText;
        TextView extraText3;
        TextView tertiaryText;
        TextView extraText4;
        TextView footerText;
        TextView extraText5;
        TextView statusText;
        TextView extraText6;
        TextView detailText;
        int id;

        // Each step sets id before its lookup and nests the next step inside its null check, so a
        // missing view ends the chain with id holding that view's ID. If, say, the divider and the
        // first five texts are found but the tertiary text is absent, the message names the
        // tertiary text ID and no later view is looked up.
        id = res.ViewIds.divider;
        // findChildViewById returns null when no child under the root has the ID, and each branch
        // tests for that.
        divider = ViewBindings.findChildViewById(view, id);
        if (divider != null) {
            id = res.ViewIds.statsExtraText1;
            extraText1 = (TextView) ViewBindings.findChildViewById(view, id);
            if (extraText1 != null) {
                id = res.ViewIds.statsPrimaryText;
                primaryText = (TextView) ViewBindings.findChildViewById(view, id);
                if (primaryText != null) {
                    id = res.ViewIds.statsExtraText2;
                    extraText2 = (TextView) ViewBindings.findChildViewById(view, id);
                    if (extraText2 != null) {
                        id = res.ViewIds.statsSecondaryText;
                        secondaryText = (TextView) ViewBindings.findChildViewById(view, id);
                        if (secondaryText != null) {
                            id = res.ViewIds.statsExtraText3;
                            extraText3 = (TextView) ViewBindings.findChildViewById(view, id);
                            if (extraText3 != null) {
                                id = res.ViewIds.statsTertiaryText;
                                tertiaryText = (TextView) ViewBindings.findChildViewById(view, id);
                                if (tertiaryText != null) {
                                    id = res.ViewIds.statsExtraText4;
                                    extraText4 = (TextView) ViewBindings.findChildViewById(view, id);
                                    if (extraText4 != null) {
                                        id = res.ViewIds.statsFooterText;
                                        footerText = (TextView) ViewBindings.findChildViewById(view, id);
                                        if (footerText != null) {
                                            id = res.ViewIds.statsExtraText5;
                                            extraText5 = (TextView) ViewBindings.findChildViewById(view, id);
                                            if (extraText5 != null) {
                                                id = res.ViewIds.statsStatusText;
                                                statusText = (TextView) ViewBindings.findChildViewById(view, id);
                                                if (statusText != null) {
                                                    id = res.ViewIds.statsExtraText6;
                                                    extraText6 = (TextView) ViewBindings.findChildViewById(view, id);
                                                    if (extraText6 != null) {
                                                        id = res.ViewIds.statsDetailText;
                                                        detailText = (TextView) ViewBindings.findChildViewById(view, id);
                                                        if (detailText != null) {
                                                            return new StatsPanelBinding(rootLayout, rootLayout, divider,
                                                                    extraText1, primaryText, extraText2, secondaryText,
                                                                    extraText3, tertiaryText, extraText4, footerText,
                                                                    extraText5, statusText, extraText6, detailText);
                                                        }
                                                    }
                                                }
                                            }
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }
        // Reached only through a failed lookup; getResourceName turns the numeric ID into its
        // resource name for the message, and the failure is reported as an unchecked
        // NullPointerException.
        final var error = "Missing required view with ID: ".concat(view.getResources().getResourceName(id));
        throw new NullPointerException(error);
    }
}
