/*
 * Binds a ConstraintLayout row holding a divider, a linear container, a guideline, two text views
 * and a radio button, and can inflate that row itself. inflate optionally attaches the new row to
 * a parent and hands it to bind. bind casts the root first and then looks up six children in fixed
 * order. It throws naming the first missing ID, or constructs the binding with every view found.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatRadioButton;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.Guideline;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

public final class RadioOptionBinding implements ViewBinding {
    private final ConstraintLayout rootLayout;

    /**
     * This is the same object as rootLayout, because bind passes the cast root twice.
     */
    public final ConstraintLayout warrantyPartsPageFailedPartContainerRow;

    public final View warrantyPartsPageFailedPartDivider;

    public final LinearLayout warrantyPartsPageFailedPartErrorsContainer;

    /**
     * The part number field holds the view under radioOptionText. The view under radioOptionLabel
     * is required but kept in no field.
     */
    public final TextView warrantyPartsPageFailedPartNumber;

    public final AppCompatRadioButton warrantyPartsPageFailedPartRadioButton;

    /**
     * guideline and labelOne are checked by bind but not stored, so only the root, divider,
     * container, number text and radio button remain reachable.
     */
    private RadioOptionBinding(@NonNull ConstraintLayout rootLayout,
            @NonNull ConstraintLayout containerLayout, @NonNull View dividerView,
            @NonNull LinearLayout layoutOne, @NonNull Guideline guideline,
            @NonNull TextView labelOne, @NonNull TextView textView,
            @NonNull AppCompatRadioButton radioButton) {
        this.rootLayout = rootLayout;
        this.warrantyPartsPageFailedPartContainerRow = containerLayout;
        this.warrantyPartsPageFailedPartDivider = dividerView;
        this.warrantyPartsPageFailedPartErrorsContainer = layoutOne;
        this.warrantyPartsPageFailedPartNumber = textView;
        this.warrantyPartsPageFailedPartRadioButton = radioButton;
    }

    @Override
    @NonNull
    public ConstraintLayout getRoot() {
        return rootLayout;
    }

    @NonNull
    public static RadioOptionBinding bind(@NonNull View view) {
        // The cast precedes every lookup, so a root that is not a ConstraintLayout throws
        // ClassCastException before any child is searched.
        ConstraintLayout containerLayout = (ConstraintLayout) view;
        int id = res.ViewIds.radioOptionDivider;
        View dividerView = ViewBindings.findChildViewById(view, id);
        if (dividerView != null) {
            id = res.ViewIds.radioOptionLayout;
            LinearLayout layoutOne = ViewBindings.findChildViewById(view, id);
            if (layoutOne != null) {
                id = res.ViewIds.radioOptionGuideline;
                Guideline guideline = ViewBindings.findChildViewById(view, id);
                if (guideline != null) {
                    id = res.ViewIds.radioOptionLabel;
                    TextView labelOne = ViewBindings.findChildViewById(view, id);
                    if (labelOne != null) {
                        id = res.ViewIds.radioOptionText;
                        TextView textView = ViewBindings.findChildViewById(view, id);
                        if (textView != null) {
                            id = res.ViewIds.radioOptionButton;
                            AppCompatRadioButton radioButton = ViewBindings.findChildViewById(view, id);
                            if (radioButton != null) {
                                // Reached only when the divider, layout, guideline, label, text
                                // and radio button all resolve to non-null views.
                                return new RadioOptionBinding(containerLayout, containerLayout,
                                        dividerView, layoutOne, guideline, labelOne, textView, radioButton);
                            }
                        }
                    }
                }
            }
        }
        // id holds the last ID assigned, which is always the lookup that returned null, so the
        // message names the missing view.
        throw new NullPointerException("Missing required view with ID: ".concat(view.getResources().getResourceName(id)));
    }

    @NonNull
    public static RadioOptionBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent, boolean attachToParent) {
        // Inflating with parent but without attaching gives the root layout params from parent;
        // attaching happens only through the explicit addView.
        View view = inflater.inflate(res.LayoutRes.radioOption, parent, false);
        // If attachToParent is true, parent must be non-null, or addView throws
        // NullPointerException.
        if (attachToParent) {
            parent.addView(view);
        }
        return bind(view);
    }
}
