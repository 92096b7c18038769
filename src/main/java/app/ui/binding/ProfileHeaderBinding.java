/*
 * Binds a header layout of a guideline, an icon and three text views under a ConstraintLayout
 * root. inflate builds LayoutRes.profileHeader and passes it to bind, which looks the five
 * children up in that order. bind throws NullPointerException naming the first missing id. Only
 * the three text views are kept, under the warrantyClaims field names.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.Guideline;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import res.LayoutRes;
import app.resources.ViewIds;

public final class ProfileHeaderBinding implements ViewBinding {

    @NonNull
    private final ConstraintLayout rootView;

    @NonNull
    public final TextView warrantyClaimsPartsFailedPart;

    @NonNull
    public final TextView warrantyClaimsPartsFailedPartsLabel;

    @NonNull
    public final TextView warrantyClaimsPartsGroup;

    /**
     * guideLine and bodyIcon must be present for bind to succeed but are not stored.
     */
    private ProfileHeaderBinding(
            @NonNull ConstraintLayout rootView,
            @NonNull Guideline guideLine,
            @NonNull ImageView bodyIcon,
            @NonNull TextView titleText,
            @NonNull TextView bodyText,
            @NonNull TextView footerText) {
        this.rootView = rootView;
        // Title maps to warrantyClaimsPartsFailedPart, body to warrantyClaimsPartsFailedPartsLabel
        // and footer to warrantyClaimsPartsGroup.
        this.warrantyClaimsPartsFailedPart = titleText;
        this.warrantyClaimsPartsFailedPartsLabel = bodyText;
        this.warrantyClaimsPartsGroup = footerText;
    }

    @Override
    @NonNull
    public ConstraintLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static ProfileHeaderBinding bind(@NonNull View rootView) {
        int id = ViewIds.profileGuideline;
        Guideline guideLine = (Guideline) ViewBindings.findChildViewById(rootView, id);
        if (guideLine != null) {
            id = ViewIds.profileIcon;
            ImageView bodyIcon = (ImageView) ViewBindings.findChildViewById(rootView, id);
            if (bodyIcon != null) {
                id = ViewIds.profileTitle;
                TextView titleText = (TextView) ViewBindings.findChildViewById(rootView, id);
                if (titleText != null) {
                    id = ViewIds.profileBody;
                    TextView bodyText = (TextView) ViewBindings.findChildViewById(rootView, id);
                    if (bodyText != null) {
                        id = ViewIds.profileFooter;
                        TextView footerText = (TextView) ViewBindings.findChildViewById(rootView, id);
                        if (footerText != null) {
                            // The root is cast only after all five lookups succeed, so a wrong
                            // root type surfaces as ClassCastException last.
                            return new ProfileHeaderBinding((ConstraintLayout) rootView, guideLine, bodyIcon, titleText, bodyText, footerText);
                        }
                    }
                }
            }
        }
        String msg = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(msg));
    }

    @NonNull
    public static ProfileHeaderBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent, boolean attach) {
        // Inflated detached, with parent used only for layout params. When attach is true the view
        // is added before bind, so parent must then be non-null and keeps the view even if bind
        // throws.
        View view = inflater.inflate(LayoutRes.profileHeader, parent, false);
        if (attach) {
            parent.addView(view);
        }
        return bind(view);
    }
}
