/*
 * Binds a summary section laid out in a ConstraintLayout with a divider and five label/value
 * text-view pairs. bind casts the root first and then looks up eleven children in order. It stops
 * at the first missing one with a NullPointerException that names its resource. The private
 * constructor keeps the root, the container (the same object), the divider and the five value
 * views, and does not store the five labels. getRoot returns the cast root.
 */
package app.ui.binding;

import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

public final class SummaryGridBinding implements ViewBinding {
    @NonNull
    private final ConstraintLayout rootView;
    /**
     * Same object as rootView, since bind passes the cast root for both.
     */
    @NonNull
    public final ConstraintLayout claimInformationContentSection;
    @NonNull
    public final View divider;
    @NonNull
    public final TextView value;
    @NonNull
    public final TextView status;
    @NonNull
    public final TextView label;
    @NonNull
    public final TextView note;
    @NonNull
    public final TextView unit;
    /**
     * value, status, label, note and unit receive the first through fifth value parameters in that
     * order, and none of the label parameters is stored. Reordering the value arguments in bind
     * therefore changes which view each field holds.
     */
    private SummaryGridBinding(@NonNull ConstraintLayout rootView,
                               @NonNull ConstraintLayout container,
                               @NonNull View divider,
                               @NonNull TextView firstLabel,
                               @NonNull TextView firstValue,
                               @NonNull TextView secondLabel,
                               @NonNull TextView secondValue,
                               @NonNull TextView thirdLabel,
                               @NonNull TextView thirdValue,
                               @NonNull TextView fourthLabel,
                               @NonNull TextView fourthValue,
                               @NonNull TextView fifthLabel,
                               @NonNull TextView fifthValue) {
        this.rootView = rootView;
        this.claimInformationContentSection = container;
        this.divider = divider;
        this.value = firstValue;
        this.status = secondValue;
        this.label = thirdValue;
        this.note = fourthValue;
        this.unit = fifthValue;
    }

    @Override
    @NonNull
    public ConstraintLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static SummaryGridBinding bind(@NonNull View rootView) {
        // The cast runs before any lookup, so a root of another type throws ClassCastException
        // even when all eleven children exist.
        ConstraintLayout container = (ConstraintLayout) rootView;
        // The divider ID is shared with DetailRowsBinding, which also looks it up first.
        int id = res.ViewIds.sectionDivider;
        View divider = ViewBindings.findChildViewById(rootView, id);
        if (divider != null) {
            id = res.ViewIds.summaryFirstLabel;
            TextView firstLabel = ViewBindings.findChildViewById(rootView, id);
            if (firstLabel != null) {
                id = res.ViewIds.summaryFirstValue;
                TextView firstValue = ViewBindings.findChildViewById(rootView, id);
                if (firstValue != null) {
                    id = res.ViewIds.summarySecondLabel;
                    TextView secondLabel = ViewBindings.findChildViewById(rootView, id);
                    if (secondLabel != null) {
                        id = res.ViewIds.summarySecondValue;
                        TextView secondValue = ViewBindings.findChildViewById(rootView, id);
                        if (secondValue != null) {
                            id = res.ViewIds.summaryThirdLabel;
                            TextView thirdLabel = ViewBindings.findChildViewById(rootView, id);
                            if (thirdLabel != null) {
                                id = res.ViewIds.summaryThirdValue;
                                TextView thirdValue = ViewBindings.findChildViewById(rootView, id);
                                if (thirdValue != null) {
                                    id = res.ViewIds.summaryFourthLabel;
                                    TextView fourthLabel = ViewBindings.findChildViewById(rootView, id);
                                    if (fourthLabel != null) {
                                        id = res.ViewIds.summaryFourthValue;
                                        TextView fourthValue = ViewBindings.findChildViewById(rootView, id);
                                        if (fourthValue != null) {
                                            id = res.ViewIds.summaryFifthLabel;
                                            TextView fifthLabel = ViewBindings.findChildViewById(rootView, id);
                                            if (fifthLabel != null) {
                                                id = res.ViewIds.summaryFifthValue;
                                                TextView fifthValue = ViewBindings.findChildViewById(rootView, id);
                                                if (fifthValue != null) {
                                                    // container fills both the root and the section
                                                    // field.
                                                    return new SummaryGridBinding(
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
                                                        fourthValue,
                                                        fifthLabel,
                                                        fifthValue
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
            }
        }
        // id names the lookup that failed. For example, if every view up to the fourth value
        // exists but summaryFifthLabel is absent, id was last set to summaryFifthLabel, and that
        // resource name is reported.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
