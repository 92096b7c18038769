/*
 * Holds direct references to the views of one inflated input-row layout so callers need no
 * repeated lookups. inflate inflates res.LayoutRes.input_form without attaching it, adds it to the
 * parent if asked, then passes the root to bind. bind looks up six child views by id in a fixed
 * order. It either builds the binding through the private constructor or throws
 * NullPointerException naming the first missing id. The root must be a ConstraintLayout, because
 * bind casts it.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.es.CEdev.customViews.InputText;

/**
 * Binding for an input form with email, password, provider and advisor fields.
 */
public final class WarrantyPartsPagePartInputRowBinding implements ViewBinding {

    /**
     * Returned by getRoot. It is the view passed to bind, and every other field is a descendant
     * found under it.
     */
    @NonNull
    private final ConstraintLayout rootView;
    @NonNull
    public final TextView warrantyPartsPageFailedDate;
    @NonNull
    public final InputText warrantyPartsPageSerialNumberInputText;
    @NonNull
    public final InputText warrantyPartsPagePoNumberInputText;
    @NonNull
    public final Spinner warrantyPartsPageReasonForFailureSpinner;
    @NonNull
    public final InputText warrantyPartsPageLabor;

    /**
     * subtitleLabel is required by bind but not stored in a field.
     */
    private WarrantyPartsPagePartInputRowBinding(@NonNull ConstraintLayout rootView, @NonNull TextView titleLabel,
            @NonNull TextView subtitleLabel, @NonNull InputText emailField, @NonNull InputText passwordField,
            @NonNull Spinner providerSelector, @NonNull InputText advisorField) {
        // Fields are filled by position. The first TextView, found under title_label, becomes
        // warrantyPartsPageFailedDate. The three InputText arguments fill the serial, PO and labor
        // fields in the order email, password, advisor.
        this.rootView = rootView;
        this.warrantyPartsPageFailedDate = titleLabel;
        this.warrantyPartsPageSerialNumberInputText = emailField;
        this.warrantyPartsPagePoNumberInputText = passwordField;
        this.warrantyPartsPageReasonForFailureSpinner = providerSelector;
        this.warrantyPartsPageLabor = advisorField;
    }

    /**
     * Part of the ViewBinding contract; returns the root given to bind, typed as ConstraintLayout.
     */
    @Override
    @NonNull
    public ConstraintLayout getRoot() {
        return rootView;
    }

    /**
     * parent is passed to the inflater only so layout parameters can be computed for the root; the
     * final false keeps the inflater from attaching it.
     */
    @NonNull
    public static WarrantyPartsPagePartInputRowBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent, boolean attachToParent) {
        // Inflates unattached so bind gets the form root; attaching, if asked, happens afterwards.
        View root = inflater.inflate(res.LayoutRes.input_form, parent, false);
        if (attachToParent) {
            // parent must be non-null here despite the Nullable mark.
            parent.addView(root);
        }
        // Binding happens after any addView, so a layout missing a view is already attached to
        // parent when bind throws.
        return bind(root);
    }

    @NonNull
    public static WarrantyPartsPagePartInputRowBinding bind(@NonNull View rootView) {
        // Breaks out with the id of the first view that is missing.
        int id;
        // The labeled block lets every failed lookup jump to the shared error code after it.
        // Control leaves the block without returning only through break.
        missingId: {
            id = res.ViewIds.title_label;
            TextView titleLabel = ViewBindings.findChildViewById(rootView, id);
            if (titleLabel == null) {
                break missingId;
            }

            id = res.ViewIds.subtitle_label;
            TextView subtitleLabel = ViewBindings.findChildViewById(rootView, id);
            if (subtitleLabel == null) {
                break missingId;
            }

            id = res.ViewIds.email_field;
            // InputText is a custom view; the lookup only succeeds if the view with this id
            // actually is an InputText, else the assignment throws ClassCastException.
            InputText emailField = ViewBindings.findChildViewById(rootView, id);
            if (emailField == null) {
                break missingId;
            }

            id = res.ViewIds.password_field;
            InputText passwordField = ViewBindings.findChildViewById(rootView, id);
            if (passwordField == null) {
                break missingId;
            }

            id = res.ViewIds.provider_selector;
            // The spinner is looked up like the rest; a missing one raises the missing-id error
            // naming provider_selector.
            Spinner providerSelector = ViewBindings.findChildViewById(rootView, id);
            if (providerSelector == null) {
                break missingId;
            }

            id = res.ViewIds.advisor_field;
            InputText advisorField = ViewBindings.findChildViewById(rootView, id);
            if (advisorField == null) {
                break missingId;
            }

            // The cast is the last step, so a root that is not a ConstraintLayout but has all six
            // views throws ClassCastException only here.
            return new WarrantyPartsPagePartInputRowBinding((ConstraintLayout) rootView, titleLabel, subtitleLabel, emailField,
                passwordField, providerSelector, advisorField);
        }
        // id holds the first view not found, in the order title, subtitle, email, password,
        // provider, advisor.
        String missingId = rootView.getResources().getResourceName(id);
        // The exception type is NullPointerException, so a caller that wants to handle a missing
        // view must catch that type.
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
