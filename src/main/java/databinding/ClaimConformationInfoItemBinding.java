/*
 * View binding for one confirmation row. inflate builds the layout and hands its root to bind,
 * which looks up the three required TextViews by id and throws as soon as one is absent. Views are
 * collected into an array in id order, and the private constructor casts them by that same index,
 * so the ids array and the constructor must stay in step.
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
 * View binding of one customer-return row of the claim confirmation page (layout claim_conformation_info_item).
 */
public final class ClaimConformationInfoItemBinding implements ViewBinding {

    @NonNull private final LinearLayout rootView;
    @NonNull public final TextView claimConformationInfoItemTitle;
    @NonNull public final TextView claimConformationInfoItemMessage;
    @NonNull public final TextView claimConformationInfoItemParts;

    private ClaimConformationInfoItemBinding(@NonNull LinearLayout rootView, View[] views) {
        this.rootView = rootView;
        this.claimConformationInfoItemTitle = (TextView) views[0];
        this.claimConformationInfoItemMessage = (TextView) views[1];
        this.claimConformationInfoItemParts = (TextView) views[2];
    }

    @NonNull
    @Override
    public LinearLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static ClaimConformationInfoItemBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent, boolean attachToParent) {
        // Inflating with false uses the parent only for layout params; attaching is a separate
        // addView call, which needs a non-null parent when attachToParent is true.
        View root = inflater.inflate(R.layout.claim_conformation_info_item, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static ClaimConformationInfoItemBinding bind(@NonNull View rootView) {
        int[] ids = {R.id.claimConformationInfoItemTitle, R.id.claimConformationInfoItemMessage, R.id.claimConformationInfoItemParts};
        View[] views = new View[ids.length];
        for (int i = 0; i < ids.length; i++) {
            views[i] = ViewBindings.findChildViewById(rootView, ids[i]);
            if (views[i] == null) {
                // The message names the missing view's resource, such as
                // com.selveno.presentation:id/claimConformationInfoItemParts, so a layout that
                // drops a view shows which one.
                throw new NullPointerException("Missing required view with ID: ".concat(rootView.getResources().getResourceName(ids[i])));
            }
        }
        // A root that is not a LinearLayout throws ClassCastException here, even after all three
        // views were found.
        return new ClaimConformationInfoItemBinding((LinearLayout) rootView, views);
    }
}
