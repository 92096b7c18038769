/*
 * Binds the confirmation page's six required views. bind looks up each id in a fixed order and
 * throws if one is missing; the private constructor then casts the array by position. inflate
 * builds the layout without attaching it, optionally adds it to the parent, and delegates to bind.
 */
package databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.selveno.presentation.R;

/**
 * View binding of the partner claim confirmation page (layout claim_conformation_page): header, message, claim number, parts summary, the customer-return list and its button.
 */
public final class ClaimConformationPageBinding implements ViewBinding {

    @NonNull private final ScrollView rootView;
    @NonNull public final TextView claimConformationHeader;
    @NonNull public final TextView claimConformationMessage;
    @NonNull public final TextView claimConformationClaimNumber;
    @NonNull public final TextView claimConformationPartsSummary;
    @NonNull public final LinearLayout claimConformationCustomerReturnContainer;
    @NonNull public final Button claimConformationButton;

    /**
     * Index order is header, message, claim number, parts summary, container, button, the same as
     * the ids in bind. If indices 0 and 5 were swapped, the Button would cast to TextView
     * silently, but the TextView at 5 would throw ClassCastException.
     */
    private ClaimConformationPageBinding(@NonNull ScrollView rootView, View[] views) {
        this.rootView = rootView;
        this.claimConformationHeader = (TextView) views[0];
        this.claimConformationMessage = (TextView) views[1];
        this.claimConformationClaimNumber = (TextView) views[2];
        this.claimConformationPartsSummary = (TextView) views[3];
        this.claimConformationCustomerReturnContainer = (LinearLayout) views[4];
        this.claimConformationButton = (Button) views[5];
    }

    @NonNull
    @Override
    public ScrollView getRoot() {
        return rootView;
    }

    @NonNull
    public static ClaimConformationPageBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent, boolean attachToParent) {
        // Inflating with false uses the parent only for layout params; the root is attached
        // afterwards by addView, which needs a non-null parent when attachToParent is true.
        View root = inflater.inflate(R.layout.claim_conformation_page, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static ClaimConformationPageBinding bind(@NonNull View rootView) {
        int[] ids = {R.id.claimConformationHeader, R.id.claimConformationMessage, R.id.claimConformationClaimNumber, R.id.claimConformationPartsSummary, R.id.claimConformationCustomerReturnContainer, R.id.claimConformationButton};
        View[] views = new View[ids.length];
        for (int i = 0; i < ids.length; i++) {
            views[i] = ViewBindings.findChildViewById(rootView, ids[i]);
            if (views[i] == null) {
                // The thrown message names the first missing id in array order; later ids are not
                // checked.
                throw new NullPointerException("Missing required view with ID: ".concat(rootView.getResources().getResourceName(ids[i])));
            }
        }
        // A root that is not a ScrollView throws ClassCastException here, after all six views were
        // found.
        return new ClaimConformationPageBinding((ScrollView) rootView, views);
    }
}
