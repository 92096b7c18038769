/*
 * Holds references to the views of one option-row layout built from res.LayoutRes.radioOption2.
 * inflate inflates the layout unattached, adds it to its parent if asked, and then calls bind.
 * bind checks nine child ids one after another through nested ifs. Only when every lookup succeeds
 * does it call the private constructor, which keeps seven of the views in public final fields. Any
 * failure falls through to one NullPointerException built from the last id tried.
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

/**
 * Binds the radio-option layout's views by ID, where every listed view must exist in the inflated
 * tree. The root is also exposed as container, so both fields refer to the same ConstraintLayout.
 */
public final class WarrantyPartsPageReplacementPartRowBinding implements ViewBinding {
    @NonNull
    private final ConstraintLayout rootView;
    /**
     * Same object as rootView, reachable as a public field as well as through getRoot.
     */
    @NonNull
    public final ConstraintLayout warrantyPartsPageReplacementPartContainer;
    @NonNull
    public final TextView warrantyPartsPageReplacementPartNumber;
    /**
     * Typed as plain View, so any view class under radioOptionDivider passes the lookup.
     */
    @NonNull
    public final View warrantyPartsPageReplacementPartDivider;
    /**
     * Typed as LinearLayout, so a different view class under radioOptionContent fails with
     * ClassCastException at the lookup rather than with the missing-view error.
     */
    @NonNull
    public final LinearLayout warrantyPartsPageReplacementPartErrorsContainer;
    @NonNull
    public final TextView warrantyPartsPageReplacementPartDescription;
    @NonNull
    public final TextView warrantyPartsPageReplacementPartInventory;
    @NonNull
    public final TextView warrantyPartsPageReplacementPartPrice;
    /**
     * The layout must produce an AppCompatRadioButton, or a subclass, under radioOptionButton.
     */
    @NonNull
    public final AppCompatRadioButton warrantyPartsPageReplacementPartRadioButton;
    /**
     * The two guidelines are required arguments but are not stored. They are only checked for
     * presence, so a layout without them still fails in bind.
     */
    private WarrantyPartsPageReplacementPartRowBinding(@NonNull ConstraintLayout rootView,
                                @NonNull ConstraintLayout container,
                                @NonNull TextView titleText,
                                @NonNull View divider,
                                @NonNull LinearLayout contentLayout,
                                @NonNull Guideline guideStart,
                                @NonNull Guideline guideEnd,
                                @NonNull TextView subtitleText,
                                @NonNull TextView detailText,
                                @NonNull TextView noteText,
                                @NonNull AppCompatRadioButton radioButton) {
        // Arguments are stored by position. The title, subtitle, detail and note texts become the
        // number, description, inventory and price fields, and the content layout becomes the
        // errors container.
        this.rootView = rootView;
        this.warrantyPartsPageReplacementPartContainer = container;
        this.warrantyPartsPageReplacementPartNumber = titleText;
        this.warrantyPartsPageReplacementPartDivider = divider;
        this.warrantyPartsPageReplacementPartErrorsContainer = contentLayout;
        this.warrantyPartsPageReplacementPartDescription = subtitleText;
        this.warrantyPartsPageReplacementPartInventory = detailText;
        this.warrantyPartsPageReplacementPartPrice = noteText;
        this.warrantyPartsPageReplacementPartRadioButton = radioButton;
    }

    /**
     * Part of the ViewBinding contract; returns the ConstraintLayout that bind cast and passed in.
     */
    @Override
    @NonNull
    public ConstraintLayout getRoot() {
        return rootView;
    }

    /**
     * The root is cast to ConstraintLayout before any lookup, so a root of another type throws
     * ClassCastException rather than the missing-view error.
     */
    @NonNull
    public static WarrantyPartsPageReplacementPartRowBinding bind(@NonNull View rootView) {
        ConstraintLayout container = (ConstraintLayout) rootView;
        // id is reassigned before each lookup, so when a lookup fails it still holds the ID that
        // failed. The error message below depends on this order.
        int id = res.ViewIds.radioOptionTitle;
        // Lookup order is title, divider, content, both guidelines, subtitle, detail, note,
        // button. Each success moves one level deeper in the nesting.
        TextView titleText = ViewBindings.findChildViewById(rootView, id);
        if (titleText != null) {
            id = res.ViewIds.radioOptionDivider;
            View divider = ViewBindings.findChildViewById(rootView, id);
            if (divider != null) {
                id = res.ViewIds.radioOptionContent;
                LinearLayout contentLayout = ViewBindings.findChildViewById(rootView, id);
                if (contentLayout != null) {
                    id = res.ViewIds.radioOptionGuideStart;
                    Guideline guideStart = ViewBindings.findChildViewById(rootView, id);
                    if (guideStart != null) {
                        id = res.ViewIds.radioOptionGuideEnd;
                        // Both guidelines are typed Guideline, so the layout must use that class
                        // for both ids even though the binding keeps neither.
                        Guideline guideEnd = ViewBindings.findChildViewById(rootView, id);
                        if (guideEnd != null) {
                            id = res.ViewIds.radioOptionSubtitle;
                            TextView subtitleText = ViewBindings.findChildViewById(rootView, id);
                            if (subtitleText != null) {
                                id = res.ViewIds.radioOptionDetail;
                                TextView detailText = ViewBindings.findChildViewById(rootView, id);
                                if (detailText != null) {
                                    id = res.ViewIds.radioOptionNote;
                                    TextView noteText = ViewBindings.findChildViewById(rootView, id);
                                    if (noteText != null) {
                                        id = res.ViewIds.radioOptionButton;
                                        // The button is checked last. A layout missing both the
                                        // button and the title therefore reports the title.
                                        AppCompatRadioButton radioButton = ViewBindings.findChildViewById(rootView, id);
                                        if (radioButton != null) {
                                            // container is passed twice because the root and the
                                            // container field are the same view.
                                            return new WarrantyPartsPageReplacementPartRowBinding(
                                                container,
                                                container,
                                                titleText,
                                                divider,
                                                contentLayout,
                                                guideStart,
                                                guideEnd,
                                                subtitleText,
                                                detailText,
                                                noteText,
                                                radioButton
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
        // Reached only when some lookup returned null. The resource name is resolved from the last
        // ID tried.
        String missingId = rootView.getResources().getResourceName(id);
        // getResourceName gives the full package:type/entry form of the id, which becomes the end
        // of the message.
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }

    /**
     * Always inflates with attachToParent set to false, so the view is returned unattached and
     * then added by hand if requested. With attachToParent true, parent must be non-null, or
     * addView throws a NullPointerException.
     */
    @NonNull
    public static WarrantyPartsPageReplacementPartRowBinding inflate(@NonNull LayoutInflater inflater,
                                              @Nullable ViewGroup parent,
                                              boolean attachToParent) {
        // parent still supplies layout parameters for the inflated root even though it is not
        // attached here.
        View inflatedView = inflater.inflate(res.LayoutRes.radioOption2, parent, false);
        if (attachToParent) {
            parent.addView(inflatedView);
        }
        // bind runs after the optional addView, so a failing bind leaves the view already attached
        // to parent.
        return bind(inflatedView);
    }
}
