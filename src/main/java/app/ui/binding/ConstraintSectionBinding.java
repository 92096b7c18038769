/*
 * Binds a ConstraintLayout section that holds a divider and ten text views, and exposes the root,
 * the divider and the five value views as fields. There is no inflate here, so the caller must
 * pass an already inflated section to bind. bind casts the root first, then looks up eleven
 * children by ID in a fixed order, and throws naming the first ID that is missing.
 */
package app.ui.binding;

import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

public final class ConstraintSectionBinding implements ViewBinding {
    private final ConstraintLayout rootLayout;

    /**
     * This is the same object as rootLayout, because bind passes the cast root for both
     * constructor arguments, so this field and getRoot always return one view.
     */
    public final ConstraintLayout claimInformationOrderContentSection;

    public final View dividerView;

    /**
     * valueOne through valueFive hold the views under sectionValueOne through sectionValueFive, in
     * that order. The label views sectionLabelTwo through sectionLabelSix are checked by bind but
     * kept in no field.
     */
    public final TextView valueOne;

    public final TextView valueTwo;

    public final TextView valueThree;

    public final TextView valueFour;

    public final TextView valueFive;

    private ConstraintSectionBinding(@NonNull ConstraintLayout rootLayout,
            @NonNull ConstraintLayout containerLayout, @NonNull View dividerView,
            @NonNull TextView labelTwo, @NonNull TextView textOne, @NonNull TextView textTwo,
            @NonNull TextView labelThree, @NonNull TextView textThree,
            @NonNull TextView labelFour, @NonNull TextView textFour,
            @NonNull TextView labelFive, @NonNull TextView textFive,
            @NonNull TextView labelSix) {
        this.rootLayout = rootLayout;
        this.claimInformationOrderContentSection = containerLayout;
        this.dividerView = dividerView;
        this.valueOne = textOne;
        this.valueTwo = textTwo;
        this.valueThree = textThree;
        this.valueFour = textFour;
        this.valueFive = textFive;
    }

    @Override
    @NonNull
    public ConstraintLayout getRoot() {
        return rootLayout;
    }

    @NonNull
    public static ConstraintSectionBinding bind(@NonNull View view) {
        // The cast runs before any lookup, so a root that is not a ConstraintLayout throws
        // ClassCastException at once, before any missing child could be reported.
        ConstraintLayout containerLayout = (ConstraintLayout) view;
        // Lookups alternate between label and value IDs, and id is overwritten before each one so
        // the throw below can report the ID that failed.
        int id = res.ViewIds.sectionDivider;
        View dividerView = ViewBindings.findChildViewById(view, id);
        if (dividerView != null) {
            id = res.ViewIds.sectionLabelTwo;
            TextView labelTwo = ViewBindings.findChildViewById(view, id);
            if (labelTwo != null) {
                id = res.ViewIds.sectionValueOne;
                TextView textOne = ViewBindings.findChildViewById(view, id);
                if (textOne != null) {
                    id = res.ViewIds.sectionValueTwo;
                    TextView textTwo = ViewBindings.findChildViewById(view, id);
                    if (textTwo != null) {
                        id = res.ViewIds.sectionLabelThree;
                        TextView labelThree = ViewBindings.findChildViewById(view, id);
                        if (labelThree != null) {
                            id = res.ViewIds.sectionValueThree;
                            TextView textThree = ViewBindings.findChildViewById(view, id);
                            if (textThree != null) {
                                id = res.ViewIds.sectionLabelFour;
                                TextView labelFour = ViewBindings.findChildViewById(view, id);
                                if (labelFour != null) {
                                    id = res.ViewIds.sectionValueFour;
                                    TextView textFour = ViewBindings.findChildViewById(view, id);
                                    if (textFour != null) {
                                        id = res.ViewIds.sectionLabelFive;
                                        TextView labelFive = ViewBindings.findChildViewById(view, id);
                                        if (labelFive != null) {
                                            id = res.ViewIds.sectionValueFive;
                                            TextView textFive = ViewBindings.findChildViewById(view, id);
                                            if (textFive != null) {
                                                id = res.ViewIds.sectionLabelSix;
                                                TextView labelSix = ViewBindings.findChildViewById(view, id);
                                                if (labelSix != null) {
                                                    // Reached only when all eleven child lookups
                                                    // returned non-null views.
                                                    return new ConstraintSectionBinding(containerLayout,
                                                            containerLayout, dividerView, labelTwo, textOne, textTwo,
                                                            labelThree, textThree, labelFour, textFour, labelFive,
                                                            textFive, labelSix);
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
        // For example, if every view up to sectionValueTwo is found but sectionLabelThree is not,
        // id was last set to sectionLabelThree, and the message carries that resource's name.
        throw new NullPointerException("Missing required view with ID: ".concat(view.getResources().getResourceName(id)));
    }
}
