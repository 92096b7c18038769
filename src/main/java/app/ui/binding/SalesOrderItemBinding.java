/*
 * Binds the imageCard layout. inflate creates the card, bind looks up its six children in a fixed
 * order, and the constructor stores them together with the root. Each lookup records its id before
 * searching, so the first null result decides which id the thrown error names.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

/**
 * Binding for the image card layout; all six children are required and exposed as non-null fields.
 */
public final class SalesOrderItemBinding implements ViewBinding {

    /**
     * The card root, which getRoot returns.
     */
    @NonNull
    private final ConstraintLayout rootLayout;

    /**
     * Comes from res.ViewIds.divider and is typed as a plain View, so a view of any type with that
     * id passes.
     */
    @NonNull
    public final View divider;

    /**
     * Comes from res.ViewIds.cardIcon.
     */
    @NonNull
    public final AppCompatImageView iconImage;

    /**
     * Comes from res.ViewIds.cardTitle; the next three come from cardSubtitle, cardValue and
     * cardCaption, in that order.
     */
    @NonNull
    public final TextView titleText;

    @NonNull
    public final TextView subtitleText;

    @NonNull
    public final TextView valueText;

    @NonNull
    public final TextView captionText;

    /**
     * The second ConstraintLayout parameter is not stored; bind passes the same root view for it.
     */
    private SalesOrderItemBinding(@NonNull ConstraintLayout rootLayout, @NonNull View divider,
            @NonNull AppCompatImageView iconImage, @NonNull ConstraintLayout root, @NonNull TextView titleText,
            @NonNull TextView subtitleText, @NonNull TextView valueText, @NonNull TextView captionText) {
        this.rootLayout = rootLayout;
        this.divider = divider;
        this.iconImage = iconImage;
        this.titleText = titleText;
        this.subtitleText = subtitleText;
        this.valueText = valueText;
        this.captionText = captionText;
    }

    @Override
    @NonNull
    public ConstraintLayout getRoot() {
        return rootLayout;
    }

    /**
     * The root cast only happens after the divider and icon are found, so a missing divider or
     * icon is reported before a wrong root type would be.
     */
    @NonNull
    public static SalesOrderItemBinding bind(@NonNull View view) {
        View divider;
        AppCompatImageView iconImage;
        ConstraintLayout rootLayout;
        TextView titleText;
        TextView subtitleText;
        TextView valueText;
        TextView captionText;
        int id;

        id = res.ViewIds.divider;
        divider = ViewBindings.findChildViewById(view, id);
        if (divider != null) {
            id = res.ViewIds.cardIcon;
            // A view with this id that is not an AppCompatImageView throws ClassCastException
            // instead of the missing-view error.
            iconImage = (AppCompatImageView) ViewBindings.findChildViewById(view, id);
            if (iconImage != null) {
                // A root that is not a ConstraintLayout throws here, before the title, subtitle,
                // value and caption are looked up, so a missing one of those is never reported in
                // that case.
                rootLayout = (ConstraintLayout) view;
                id = res.ViewIds.cardTitle;
                titleText = (TextView) ViewBindings.findChildViewById(view, id);
                if (titleText != null) {
                    id = res.ViewIds.cardSubtitle;
                    subtitleText = (TextView) ViewBindings.findChildViewById(view, id);
                    if (subtitleText != null) {
                        id = res.ViewIds.cardValue;
                        valueText = (TextView) ViewBindings.findChildViewById(view, id);
                        if (valueText != null) {
                            id = res.ViewIds.cardCaption;
                            captionText = (TextView) ViewBindings.findChildViewById(view, id);
                            if (captionText != null) {
                                return new SalesOrderItemBinding(rootLayout, divider, iconImage, rootLayout, titleText,
                                        subtitleText, valueText, captionText);
                            }
                        }
                    }
                }
            }
        }
        // id holds the resource id of the first lookup that returned null.
        final var error = "Missing required view with ID: ".concat(view.getResources().getResourceName(id));
        throw new NullPointerException(error);
    }

    /**
     * The layout is always inflated detached and added by hand, so bind runs on the card root
     * itself; if attachToParent is true, parent must be non-null or addView throws a
     * NullPointerException.
     */
    @NonNull
    public static SalesOrderItemBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent, boolean attachToParent) {
        View root = inflater.inflate(res.LayoutRes.imageCard, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }
}
