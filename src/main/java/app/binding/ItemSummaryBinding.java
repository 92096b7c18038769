/*
 * Binds the itemSummary layout to title, subtitle, value and divider fields, and stores the
 * ConstraintLayout root both privately and as container. bind checks six child IDs in a fixed
 * order and throws a NullPointerException naming the first missing one. The two guidelines must
 * exist but are not kept.
 */
package app.binding;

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

import app.res.ids.IdResources;
import res.LayoutIds;

public final class ItemSummaryBinding implements ViewBinding {
    @NonNull
    private final ConstraintLayout rootView;

    @NonNull
    public final ConstraintLayout container;

    @NonNull
    public final TextView valueText;

    @NonNull
    public final TextView titleText;

    @NonNull
    public final TextView subtitleText;

    @NonNull
    public final View divider;

    /**
     * Parameter order differs from field order: valueText comes last, matching bind's lookup
     * order, so arguments must follow this list and not the field declarations. divGuide and
     * subGuide are accepted but not stored.
     */
    private ItemSummaryBinding(@NonNull ConstraintLayout rootView, @NonNull ConstraintLayout container,
            @NonNull TextView titleText, @NonNull TextView subtitleText, @NonNull View divider,
            @NonNull Guideline divGuide, @NonNull Guideline subGuide, @NonNull TextView valueText) {
        this.rootView = rootView;
        this.container = container;
        this.valueText = valueText;
        this.titleText = titleText;
        this.subtitleText = subtitleText;
        this.divider = divider;
    }

    @Override
    @NonNull
    public ConstraintLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static ItemSummaryBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent,
            boolean attachToParent) {
        // With attachToParent true, parent must be non-null, since addView is called on it.
        View root = inflater.inflate(LayoutIds.itemSummary, parent, false);
        if (attachToParent) parent.addView(root);
        return bind(root);
    }

    @NonNull
    public static ItemSummaryBinding bind(@NonNull View rootView) {
        // Unlike ItemDetailBinding, this root cast comes before every lookup, so a root that is
        // not a ConstraintLayout fails with ClassCastException before any ID is checked.
        ConstraintLayout container = ((ConstraintLayout) rootView);
        // id tracks the lookup in progress, so after a null it still names the view that was
        // missing.
        int id = IdResources.summaryTitleText;
        TextView titleText = ((TextView) ViewBindings.findChildViewById(rootView, id));
        if (titleText != null) {
            id = IdResources.summarySubtitleText;
            TextView subtitleText = ((TextView) ViewBindings.findChildViewById(rootView, id));
            if (subtitleText != null) {
                id = IdResources.summaryDivider;
                // No cast is applied, so the divider may be any View subclass.
                View divider = ViewBindings.findChildViewById(rootView, id);
                if (divider != null) {
                    id = IdResources.summaryDivGuide;
                    Guideline divGuide = (Guideline) ViewBindings.findChildViewById(rootView, id);
                    if (divGuide != null) {
                        id = IdResources.summarySubGuide;
                        Guideline subGuide = (Guideline) ViewBindings.findChildViewById(rootView, id);
                        if (subGuide != null) {
                            id = IdResources.summaryValueText;
                            TextView valueText = ((TextView) ViewBindings.findChildViewById(rootView, id));
                            if (valueText != null) {
                                // rootView is cast a second time; container and rootView both hold
                                // that same object.
                                return new ItemSummaryBinding(
                                        (ConstraintLayout) rootView, container, titleText, subtitleText,
                                        divider, divGuide, subGuide, valueText);
                            }
                        }
                    }
                }
            }
        }
        // Example: with title, subtitle and divider present but summaryDivGuide absent, id stays
        // at summaryDivGuide and the message names that guideline, whether or not summaryValueText
        // exists.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
