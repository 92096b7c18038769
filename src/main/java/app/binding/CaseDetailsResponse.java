/*
 * View binding for the case card layout: inflate inflates it, and bind finds its seven required
 * children, failing with the missing id's resource name if any is absent. The root itself is the
 * card, so caseCard and getRoot return the same view, and no lookup is made for it.
 */
package app.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.selveno.presentation.R;

/**
 * Binding for a support case card: its number, status, schedule and description.
 */
public final class CaseDetailsResponse implements ViewBinding {
    @NonNull
    private final View rootView;

    @NonNull
    public final View caseCard;

    @NonNull
    public final TextView caseNumberLabel;

    @NonNull
    public final TextView caseNumber;

    @NonNull
    public final TextView caseStatus;

    @NonNull
    public final ImageView statusIcon;

    @NonNull
    public final TextView caseSchedule;

    @NonNull
    public final TextView caseDescription;

    @NonNull
    public final View divider;

    private CaseDetailsResponse(@NonNull View rootView, @NonNull TextView caseNumberLabel, @NonNull TextView caseNumber,
            @NonNull TextView caseStatus, @NonNull ImageView statusIcon, @NonNull TextView caseSchedule,
            @NonNull TextView caseDescription, @NonNull View divider) {
        this.rootView = rootView;
        // The card is the root view and not a child, so it needs no id lookup.
        this.caseCard = rootView;
        this.caseNumberLabel = caseNumberLabel;
        this.caseNumber = caseNumber;
        this.caseStatus = caseStatus;
        this.statusIcon = statusIcon;
        this.caseSchedule = caseSchedule;
        this.caseDescription = caseDescription;
        this.divider = divider;
    }

    @Override
    @NonNull
    public View getRoot() {
        return rootView;
    }

    @NonNull
    public static CaseDetailsResponse inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent, boolean attachToParent) {
        View root = inflater.inflate(R.layout.case_card, parent, false);
        // Inflating detached and then adding by hand keeps the view passed to bind the card, not
        // the parent.
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static CaseDetailsResponse bind(@NonNull View rootView) {
        // Positions must match the casts and constructor arguments below; inserting an id shifts
        // every later index.
        int[] ids = {R.id.caseNumberLabel, R.id.caseNumber, R.id.caseStatus, R.id.statusIcon, R.id.caseSchedule,
                R.id.caseDescription, R.id.divider};
        View[] views = new View[ids.length];
        for (int i = 0; i < ids.length; i++) {
            views[i] = ViewBindings.findChildViewById(rootView, ids[i]);
            if (views[i] == null) {
                throw new NullPointerException("Missing required view with ID: ".concat(rootView.getResources().getResourceName(ids[i])));
            }
        }
        // The divider is kept as a plain View, so any widget type works there, while the other six
        // must match their cast types or a ClassCastException is thrown.
        return new CaseDetailsResponse(rootView, (TextView) views[0], (TextView) views[1], (TextView) views[2],
                (ImageView) views[3], (TextView) views[4], (TextView) views[5], views[6]);
    }
}
