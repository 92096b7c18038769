/*
 * Binds a panel whose ConstraintLayout root holds a spacer, a divider, a status dot and many text
 * views. bind casts the root, then looks up nineteen child ids in a fixed order and stops at the
 * first one that is absent, reporting its resource name through NullPointerException. When every
 * id is found, the views go to the private constructor, which stores the root, spacer, divider,
 * dot and a set of the text views in public fields. Callers read those fields after bind returns,
 * and nothing here reassigns them.
 */
package app.ui.binding;

import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

public final class DetailPanelBinding implements ViewBinding {

    @NonNull
    private final ConstraintLayout rootView;
    /**
     * This is the same object as rootView, because bind passes its cast root for both constructor
     * arguments.
     */
    @NonNull
    public final ConstraintLayout claimInformationPartsContentSection;
    @NonNull
    public final View topSpacer;
    @NonNull
    public final View divider;
    @NonNull
    public final View statusDot;
    @NonNull
    public final TextView failedPartModel;
    @NonNull
    public final TextView failedPartSerial;
    @NonNull
    public final TextView failureDescription;
    @NonNull
    public final TextView dateReplaced;
    @NonNull
    public final TextView failedPartToReturn;
    @NonNull
    public final TextView replacementModel;
    @NonNull
    public final TextView replacementSerial;

    /**
     * Parameters arrive in bind's lookup order and are stored under different names:
     * failedPartModel from headline, failedPartSerial from caption, failureDescription from
     * floating_label, dateReplaced from primary_value, failedPartToReturn from secondary_value,
     * replacementModel from status_label, and replacementSerial from subtitle_end.
     */
    private DetailPanelBinding(@NonNull ConstraintLayout rootView, @NonNull ConstraintLayout panelLayout, @NonNull View topSpacer,
            @NonNull View divider, @NonNull TextView metaText, @NonNull View statusDot, @NonNull TextView metaValue,
            @NonNull TextView metaLabel, @NonNull TextView headline, @NonNull TextView titleEnd, @NonNull TextView caption,
            @NonNull TextView titleHint, @NonNull TextView floatingLabel, @NonNull TextView titlePrefix,
            @NonNull TextView primaryValue, @NonNull TextView prefix, @NonNull TextView secondaryValue,
            @NonNull TextView rating, @NonNull TextView statusLabel, @NonNull TextView ratingHint, @NonNull TextView subtitleEnd) {
        this.rootView = rootView;
        this.claimInformationPartsContentSection = panelLayout;
        this.topSpacer = topSpacer;
        this.divider = divider;
        this.statusDot = statusDot;
        this.failedPartModel = headline;
        this.failedPartSerial = caption;
        this.failureDescription = floatingLabel;
        this.dateReplaced = primaryValue;
        this.failedPartToReturn = secondaryValue;
        this.replacementModel = statusLabel;
        this.replacementSerial = subtitleEnd;
    }

    @Override
    @NonNull
    public ConstraintLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static DetailPanelBinding bind(@NonNull View rootView) {
        // Breaks out with the id of the first view that is missing.
        int id;
        missingId: {
            // The root is cast before any lookup, so a root of another type throws
            // ClassCastException before any missing id can be reported.
            ConstraintLayout panelLayout = (ConstraintLayout) rootView;
            id = res.ViewIds.top_spacer;
            // findChildViewById searches the root's children rather than the root itself. Each
            // result is assigned to its declared type, so a view of an incompatible class under
            // this id throws ClassCastException instead of the missing-id message.
            View topSpacer = ViewBindings.findChildViewById(rootView, id);
            if (topSpacer == null) {
                break missingId;
            }

            id = res.ViewIds.divider;
            View divider = ViewBindings.findChildViewById(rootView, id);
            if (divider == null) {
                break missingId;
            }

            // The order of the checks decides which id is named when several are absent: if both
            // meta_text and headline are missing, the message names meta_text.
            id = res.ViewIds.meta_text;
            TextView metaText = ViewBindings.findChildViewById(rootView, id);
            if (metaText == null) {
                break missingId;
            }

            id = res.ViewIds.status_dot;
            View statusDot = ViewBindings.findChildViewById(rootView, id);
            if (statusDot == null) {
                break missingId;
            }

            id = res.ViewIds.meta_value;
            TextView metaValue = ViewBindings.findChildViewById(rootView, id);
            if (metaValue == null) {
                break missingId;
            }

            id = res.ViewIds.meta_label;
            TextView metaLabel = ViewBindings.findChildViewById(rootView, id);
            if (metaLabel == null) {
                break missingId;
            }

            id = res.ViewIds.headline;
            TextView headline = ViewBindings.findChildViewById(rootView, id);
            if (headline == null) {
                break missingId;
            }

            id = res.ViewIds.title_end;
            TextView titleEnd = ViewBindings.findChildViewById(rootView, id);
            if (titleEnd == null) {
                break missingId;
            }

            id = res.ViewIds.caption;
            TextView caption = ViewBindings.findChildViewById(rootView, id);
            if (caption == null) {
                break missingId;
            }

            id = res.ViewIds.title_hint;
            TextView titleHint = ViewBindings.findChildViewById(rootView, id);
            if (titleHint == null) {
                break missingId;
            }

            id = res.ViewIds.floating_label;
            TextView floatingLabel = ViewBindings.findChildViewById(rootView, id);
            if (floatingLabel == null) {
                break missingId;
            }

            id = res.ViewIds.title_prefix;
            TextView titlePrefix = ViewBindings.findChildViewById(rootView, id);
            if (titlePrefix == null) {
                break missingId;
            }

            id = res.ViewIds.primary_value;
            TextView primaryValue = ViewBindings.findChildViewById(rootView, id);
            if (primaryValue == null) {
                break missingId;
            }

            id = res.ViewIds.prefix;
            TextView prefix = ViewBindings.findChildViewById(rootView, id);
            if (prefix == null) {
                break missingId;
            }

            id = res.ViewIds.secondary_value;
            TextView secondaryValue = ViewBindings.findChildViewById(rootView, id);
            if (secondaryValue == null) {
                break missingId;
            }

            // rating and status_label, like title_hint and floating_label, are ids that
            // SummaryCardBinding also looks up; each binding searches only under its own root.
            id = res.ViewIds.rating;
            TextView rating = ViewBindings.findChildViewById(rootView, id);
            if (rating == null) {
                break missingId;
            }

            id = res.ViewIds.status_label;
            TextView statusLabel = ViewBindings.findChildViewById(rootView, id);
            if (statusLabel == null) {
                break missingId;
            }

            id = res.ViewIds.rating_hint;
            TextView ratingHint = ViewBindings.findChildViewById(rootView, id);
            if (ratingHint == null) {
                break missingId;
            }

            // subtitle_end is the last check, so once it passes every lookup has succeeded and the
            // constructor never receives null.
            id = res.ViewIds.subtitle_end;
            TextView subtitleEnd = ViewBindings.findChildViewById(rootView, id);
            if (subtitleEnd == null) {
                break missingId;
            }

            // The root is passed both as the binding root and, through panelLayout, as
            // claimInformationPartsContentSection; every looked-up view follows in lookup order.
            return new DetailPanelBinding((ConstraintLayout) rootView, panelLayout, topSpacer, divider, metaText, statusDot,
                    metaValue, metaLabel, headline, titleEnd, caption, titleHint, floatingLabel, titlePrefix,
                    primaryValue, prefix, secondaryValue, rating, statusLabel, ratingHint, subtitleEnd);
        }
        // This point is reached only through a break, so id holds the absent view's id;
        // getResourceName turns it into its package:type/name form for the message.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
