/*
 * Binds the itemDetail layout to label, value, title, subtitle and divider fields, and exposes the
 * root ConstraintLayout a second time as container. bind checks eight child IDs in a fixed order
 * and constructs the binding only if all of them exist. Otherwise it throws a NullPointerException
 * naming the first missing ID. The icon layout and both guidelines are required but not stored.
 */
package app.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.Guideline;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import app.res.ids.IdResources;
import res.LayoutIds;

public final class ItemDetailBinding implements ViewBinding {
    @NonNull
    private final ConstraintLayout rootView;

    /**
     * Not a child view: bind assigns the root itself here, so container and getRoot return the
     * same ConstraintLayout.
     */
    @NonNull
    public final ConstraintLayout container;

    @NonNull
    public final TextView labelText;

    @NonNull
    public final TextView valueText;

    @NonNull
    public final TextView titleText;

    @NonNull
    public final TextView subtitleText;

    /**
     * Looked up as a plain View with no cast, so any widget type under detailDivider is accepted.
     */
    @NonNull
    public final View divider;

    /**
     * iconLayout, guideline and guideline2 arrive only because bind required them; nothing here
     * keeps them.
     */
    private ItemDetailBinding(@NonNull ConstraintLayout rootView, @NonNull LinearLayout iconLayout,
            @NonNull ConstraintLayout container, @NonNull TextView labelText, @NonNull TextView valueText,
            @NonNull View divider, @NonNull Guideline guideline, @NonNull Guideline guideline2,
            @NonNull TextView titleText, @NonNull TextView subtitleText) {
        this.rootView = rootView;
        this.container = container;
        this.labelText = labelText;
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
    public static ItemDetailBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent,
            boolean attachToParent) {
        View root = inflater.inflate(LayoutIds.itemDetail, parent, false);
        // Attachment happens before bind, so a bind failure leaves the root already added to
        // parent.
        if (attachToParent) parent.addView(root);
        return bind(root);
    }

    @NonNull
    public static ItemDetailBinding bind(@NonNull View rootView) {
        int id = IdResources.detailIconLayout;
        LinearLayout iconLayout = ((LinearLayout) ViewBindings.findChildViewById(rootView, id));
        if (iconLayout != null) {
            // This cast sits after the first lookup. A missing iconLayout is reported as a
            // NullPointerException even when the root is not a ConstraintLayout. Once iconLayout
            // is found, a wrong root type throws ClassCastException here instead.
            ConstraintLayout container = ((ConstraintLayout) rootView);

            id = IdResources.detailLabelText;
            TextView labelText = ((TextView) ViewBindings.findChildViewById(rootView, id));
            if (labelText != null) {
                id = IdResources.detailValueText;
                TextView valueText = ((TextView) ViewBindings.findChildViewById(rootView, id));
                if (valueText != null) {
                    id = IdResources.detailDivider;
                    View divider = ViewBindings.findChildViewById(rootView, id);
                    if (divider != null) {
                        id = IdResources.detailGuideline;
                        // The Guideline casts require these IDs to name ConstraintLayout
                        // guidelines; an ordinary view under either ID throws ClassCastException.
                        Guideline guideline = (Guideline) ViewBindings.findChildViewById(rootView, id);
                        if (guideline != null) {
                            id = IdResources.detailGuideline2;
                            Guideline guideline2 = (Guideline) ViewBindings.findChildViewById(rootView, id);
                            if (guideline2 != null) {
                                id = IdResources.detailTitleText;
                                TextView titleText = ((TextView) ViewBindings.findChildViewById(rootView, id));
                                if (titleText != null) {
                                    id = IdResources.detailSubtitleText;
                                    TextView subtitleText = ((TextView) ViewBindings.findChildViewById(rootView, id));
                                    if (subtitleText != null) {
                                        // The root is cast again for the rootView parameter, so
                                        // rootView and container end up holding one object.
                                        return new ItemDetailBinding((ConstraintLayout) rootView, iconLayout,
                                                container, labelText, valueText, divider, guideline, guideline2,
                                                titleText, subtitleText);
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }
        // Example: if labelText and titleText are both missing, id stops at detailLabelText,
        // because the title lookup is never reached, and only that name appears in the message.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
