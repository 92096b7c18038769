/*
 * Binds a card whose ConstraintLayout root holds an image and many text views. bind casts the root
 * first, then looks up fourteen child ids in a fixed order and throws NullPointerException naming
 * the first absent id. When all are found, the private constructor stores the root, the root again
 * as container, and the thirteen text views under its own field names. NestedSectionsBinding calls
 * bind once per column, and each call builds a new binding over that column's view.
 */
package app.ui.binding;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

public final class SummaryCardBinding implements ViewBinding {

    @NonNull
    private final ConstraintLayout rootView;
    /**
     * This is the same object as rootView, because bind passes its cast root for both arguments.
     */
    @NonNull
    public final ConstraintLayout container;
    @NonNull
    public final TextView headingText;
    @NonNull
    public final TextView amountText;
    @NonNull
    public final TextView subheadingText;
    @NonNull
    public final TextView statusText;
    @NonNull
    public final TextView codeText;
    @NonNull
    public final TextView dateText;
    @NonNull
    public final TextView detailText;
    @NonNull
    public final TextView totalText;
    @NonNull
    public final TextView noteText;
    @NonNull
    public final TextView footerText;
    @NonNull
    public final TextView actionText;
    @NonNull
    public final TextView hintText;
    @NonNull
    public final TextView extraText;

    /**
     * Mapping from lookup id to field: card_title_label to headingText, card_subtitle_label to
     * subheadingText, auxiliary_text to statusText, card_primary_value to codeText,
     * card_secondary_value to dateText, title_hint to detailText, floating_label to totalText,
     * rating to noteText, status_label to footerText, alert_text to actionText, hint_text to
     * hintText, card_title_prefix to amountText, and action_label to extraText.
     */
    private SummaryCardBinding(@NonNull ConstraintLayout rootView, @NonNull ConstraintLayout cardLayout,
            @NonNull TextView titleLabel, @NonNull TextView subtitleLabel, @NonNull ImageView imageView,
            @NonNull TextView auxiliaryText, @NonNull TextView primaryValue, @NonNull TextView secondaryValue,
            @NonNull TextView detailText, @NonNull TextView footerLabel, @NonNull TextView metaLabel,
            @NonNull TextView subtitlePrefix, @NonNull TextView alertText, @NonNull TextView hintText,
            @NonNull TextView titlePrefix, @NonNull TextView actionLabel) {
        this.rootView = rootView;
        this.container = cardLayout;
        this.headingText = titleLabel;
        this.subheadingText = subtitleLabel;
        this.statusText = auxiliaryText;
        this.codeText = primaryValue;
        this.dateText = secondaryValue;
        this.detailText = detailText;
        this.totalText = footerLabel;
        this.noteText = metaLabel;
        this.footerText = subtitlePrefix;
        this.actionText = alertText;
        this.hintText = hintText;
        // amountText is declared second among the text fields but is filled from
        // card_title_prefix, the next-to-last lookup.
        this.amountText = titlePrefix;
        this.extraText = actionLabel;
    }

    @Override
    @NonNull
    public ConstraintLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static SummaryCardBinding bind(@NonNull View rootView) {
        // Breaks out with the id of the first view that is missing.
        int id;
        missingId: {
            // The cast runs before any lookup, so a root of another type throws ClassCastException
            // before a missing id can be reported; this means the column views passed in by
            // NestedSectionsBinding must be ConstraintLayouts.
            ConstraintLayout rootView_ = (ConstraintLayout) rootView;
            id = res.ViewIds.card_title_label;
            TextView titleLabel = ViewBindings.findChildViewById(rootView, id);
            if (titleLabel == null) {
                break missingId;
            }

            id = res.ViewIds.card_subtitle_label;
            TextView subtitleLabel = ViewBindings.findChildViewById(rootView, id);
            if (subtitleLabel == null) {
                break missingId;
            }

            id = res.ViewIds.card_image;
            // card_image must be an ImageView; a view of another class under this id throws
            // ClassCastException at this assignment instead of giving the missing-id message.
            ImageView imageView = ViewBindings.findChildViewById(rootView, id);
            if (imageView == null) {
                break missingId;
            }

            id = res.ViewIds.auxiliary_text;
            TextView auxiliaryText = ViewBindings.findChildViewById(rootView, id);
            if (auxiliaryText == null) {
                break missingId;
            }

            id = res.ViewIds.card_primary_value;
            TextView primaryValue = ViewBindings.findChildViewById(rootView, id);
            if (primaryValue == null) {
                break missingId;
            }

            id = res.ViewIds.card_secondary_value;
            TextView secondaryValue = ViewBindings.findChildViewById(rootView, id);
            if (secondaryValue == null) {
                break missingId;
            }

            // From here on the ids drop the card_ prefix and are shared with DetailPanelBinding.
            // Lookups stay limited to this card's root, so a view with the same id elsewhere is
            // not found.
            id = res.ViewIds.title_hint;
            TextView detailText = ViewBindings.findChildViewById(rootView, id);
            if (detailText == null) {
                break missingId;
            }

            id = res.ViewIds.floating_label;
            TextView footerLabel = ViewBindings.findChildViewById(rootView, id);
            if (footerLabel == null) {
                break missingId;
            }

            id = res.ViewIds.rating;
            TextView metaLabel = ViewBindings.findChildViewById(rootView, id);
            if (metaLabel == null) {
                break missingId;
            }

            id = res.ViewIds.status_label;
            TextView subtitlePrefix = ViewBindings.findChildViewById(rootView, id);
            if (subtitlePrefix == null) {
                break missingId;
            }

            id = res.ViewIds.alert_text;
            TextView alertText = ViewBindings.findChildViewById(rootView, id);
            if (alertText == null) {
                break missingId;
            }

            id = res.ViewIds.hint_text;
            TextView hintText = ViewBindings.findChildViewById(rootView, id);
            if (hintText == null) {
                break missingId;
            }

            id = res.ViewIds.card_title_prefix;
            TextView titlePrefix = ViewBindings.findChildViewById(rootView, id);
            if (titlePrefix == null) {
                break missingId;
            }

            id = res.ViewIds.action_label;
            TextView actionLabel = ViewBindings.findChildViewById(rootView, id);
            if (actionLabel == null) {
                break missingId;
            }

            return new SummaryCardBinding(rootView_, rootView_, titleLabel, subtitleLabel, imageView, auxiliaryText,
                    primaryValue, secondaryValue, detailText, footerLabel, metaLabel, subtitlePrefix, alertText,
                    hintText, titlePrefix, actionLabel);
        }
        // id still holds the value set just before the failed lookup: for example, if every view
        // up to alert_text exists but hint_text does not, the message names hint_text.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
