/*
 * Wraps an inflated card-row view tree so callers reach its child views through typed fields
 * instead of repeated lookups. The static bind method finds each required child by ID in a fixed
 * order. The first child it cannot find ends the search with a NullPointerException that names
 * that ID's resource. Only when every lookup succeeds does it call the private constructor, which
 * keeps the root and stores some of the found views in public final fields. getRoot returns the
 * same root that was passed to bind, and the binding holds no other state.
 */
package app.ui.binding;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.cardview.widget.CardView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

public final class CardRowBinding implements ViewBinding {
    /**
     * The root returned by getRoot; bind passes the same LinearLayout as both the root and the
     * container argument, so the two refer to one view.
     */
    @NonNull
    private final LinearLayout rootView;
    @NonNull
    public final View indicator;
    @NonNull
    public final LinearLayout body;
    @NonNull
    public final TextView statusText;
    @NonNull
    public final TextView dateText;
    @NonNull
    public final TextView titleText;
    @NonNull
    public final TextView amountText;
    @NonNull
    public final TextView subtitleText;
    /**
     * Takes every view that bind resolved, including the card and the container, but keeps only
     * the root, the indicator, the content layout and the five text views. The order of the five
     * TextView parameters decides which field each one lands in.
     */
    private CardRowBinding(@NonNull LinearLayout rootView,
                           @NonNull View indicator,
                           @NonNull CardView card,
                           @NonNull LinearLayout container,
                           @NonNull LinearLayout contentLayout,
                           @NonNull TextView firstText,
                           @NonNull TextView secondText,
                           @NonNull TextView thirdText,
                           @NonNull TextView fourthText,
                           @NonNull TextView fifthText) {
        this.rootView = rootView;
        this.indicator = indicator;
        this.body = contentLayout;
        this.statusText = firstText;
        this.dateText = secondText;
        this.titleText = thirdText;
        this.amountText = fourthText;
        this.subtitleText = fifthText;
    }

    @Override
    @NonNull
    public LinearLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static CardRowBinding bind(@NonNull View rootView) {
        int id = res.ViewIds.cardRowIndicator;
        View indicator = ViewBindings.findChildViewById(rootView, id);
        if (indicator != null) {
            id = res.ViewIds.cardRowCard;
            CardView card = ViewBindings.findChildViewById(rootView, id);
            if (card != null) {
                // The argument itself is cast rather than looked up, so bind requires rootView to
                // be a LinearLayout and otherwise throws ClassCastException; the cast runs only
                // after the indicator and card are found.
                LinearLayout root = (LinearLayout) rootView;
                id = res.ViewIds.cardRowContent;
                LinearLayout contentLayout = ViewBindings.findChildViewById(rootView, id);
                if (contentLayout != null) {
                    id = res.ViewIds.cardRowFirstText;
                    TextView firstText = ViewBindings.findChildViewById(rootView, id);
                    if (firstText != null) {
                        id = res.ViewIds.cardRowSecondText;
                        TextView secondText = ViewBindings.findChildViewById(rootView, id);
                        if (secondText != null) {
                            id = res.ViewIds.cardRowThirdText;
                            TextView thirdText = ViewBindings.findChildViewById(rootView, id);
                            if (thirdText != null) {
                                id = res.ViewIds.cardRowFourthText;
                                TextView fourthText = ViewBindings.findChildViewById(rootView, id);
                                if (fourthText != null) {
                                    id = res.ViewIds.cardRowFifthText;
                                    TextView fifthText = ViewBindings.findChildViewById(rootView, id);
                                    if (fifthText != null) {
                                        // root is passed twice, once as the root view and once as
                                        // the container.
                                        return new CardRowBinding(
                                            root,
                                            indicator,
                                            card,
                                            root,
                                            contentLayout,
                                            firstText,
                                            secondText,
                                            thirdText,
                                            fourthText,
                                            fifthText
                                        );
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }
        // Reached from any failed lookup; getResourceName turns the last assigned id into its full
        // resource name for the exception message.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
