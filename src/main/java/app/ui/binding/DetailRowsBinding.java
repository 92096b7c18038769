/*
 * Binds a constraint-layout section of label and value text views, plus a divider, to typed
 * fields. bind first casts the passed view to ConstraintLayout, then looks up the divider and four
 * label/value pairs in a fixed order. It stops at the first absent child with a
 * NullPointerException that names its resource. When all nine children exist, the private
 * constructor keeps the root, the divider and only the four views passed in the value parameters.
 * getRoot and the container field return the same layout.
 */
package app.ui.binding;

import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

public final class DetailRowsBinding implements ViewBinding {
    @NonNull
    private final ConstraintLayout rootView;
    /**
     * Same object as rootView, because bind passes the cast root for both.
     */
    @NonNull
    public final ConstraintLayout claimInformationUnitContentSection;
    @NonNull
    public final View divider;
    @NonNull
    public final TextView firstValue;
    @NonNull
    public final TextView secondValue;
    @NonNull
    public final TextView firstLabel;
    @NonNull
    public final TextView secondLabel;
    /**
     * Receives the label views but does not store them. The fields firstLabel and secondLabel are
     * filled from the third and fourth value parameters, so reordering the arguments in bind
     * changes which view each field holds.
     */
    private DetailRowsBinding(@NonNull ConstraintLayout rootView,
                              @NonNull ConstraintLayout container,
                              @NonNull View divider,
                              @NonNull TextView firstLabel,
                              @NonNull TextView firstValue,
                              @NonNull TextView secondLabel,
                              @NonNull TextView secondValue,
                              @NonNull TextView thirdLabel,
                              @NonNull TextView thirdValue,
                              @NonNull TextView fourthLabel,
                              @NonNull TextView fourthValue) {
        this.rootView = rootView;
        this.claimInformationUnitContentSection = container;
        this.divider = divider;
        this.firstValue = firstValue;
        this.secondValue = secondValue;
        this.firstLabel = thirdValue;
        this.secondLabel = fourthValue;
    }

    @Override
    @NonNull
    public ConstraintLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static DetailRowsBinding bind(@NonNull View rootView) {
        // The cast runs before any lookup, so a root that is not a ConstraintLayout throws
        // ClassCastException even when every child exists.
        ConstraintLayout container = (ConstraintLayout) rootView;
        // sectionDivider is also the first ID that SummaryGridBinding looks up, so both layouts
        // must contain a view with it.
        int id = res.ViewIds.sectionDivider;
        View divider = ViewBindings.findChildViewById(rootView, id);
        if (divider != null) {
            id = res.ViewIds.detailFirstLabel;
            TextView firstLabel = ViewBindings.findChildViewById(rootView, id);
            if (firstLabel != null) {
                id = res.ViewIds.detailFirstValue;
                TextView firstValue = ViewBindings.findChildViewById(rootView, id);
                if (firstValue != null) {
                    id = res.ViewIds.detailSecondLabel;
                    TextView secondLabel = ViewBindings.findChildViewById(rootView, id);
                    if (secondLabel != null) {
                        id = res.ViewIds.detailSecondValue;
                        TextView secondValue = ViewBindings.findChildViewById(rootView, id);
                        if (secondValue != null) {
                            id = res.ViewIds.detailThirdLabel;
                            TextView thirdLabel = ViewBindings.findChildViewById(rootView, id);
                            if (thirdLabel != null) {
                                id = res.ViewIds.detailThirdValue;
                                TextView thirdValue = ViewBindings.findChildViewById(rootView, id);
                                if (thirdValue != null) {
                                    id = res.ViewIds.detailFourthLabel;
                                    TextView fourthLabel = ViewBindings.findChildViewById(rootView, id);
                                    if (fourthLabel != null) {
                                        id = res.ViewIds.detailFourthValue;
                                        TextView fourthValue = ViewBindings.findChildViewById(rootView, id);
                                        if (fourthValue != null) {
                                            // container goes in twice: once as the root returned
                                            // by getRoot, and once as the section field.
                                            return new DetailRowsBinding(
                                                container,
                                                container,
                                                divider,
                                                firstLabel,
                                                firstValue,
                                                secondLabel,
                                                secondValue,
                                                thirdLabel,
                                                thirdValue,
                                                fourthLabel,
                                                fourthValue
                                            );
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }
        // id holds the ID of the first lookup that returned null, because each step assigns it
        // just before searching.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
