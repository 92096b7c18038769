/*
 * Binds the eligible-parts screen's six required views. inflate builds the layout unattached,
 * optionally adds it to the parent, and passes the root to bind. bind finds each id in a fixed
 * order, throws NullPointerException naming the first missing one, and passes each view, cast by
 * position, to the private constructor. The root stays a plain View, so any root type is accepted.
 */
package databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.selveno.presentation.R;

/**
 * View binding for the eligible-parts screen (layout eligible_parts_to_replace): the sales order
 * header, the unit summary, the parts container and the claim button.
 */
public final class EligiblePartsToReplaceBinding implements ViewBinding {

    @NonNull private final View rootView;
    @NonNull public final TextView headerText;
    @NonNull public final TextView eligiblePartsSerialNumberValue;
    @NonNull public final TextView eligiblePartsModelNumberValue;
    @NonNull public final TextView eligiblePartsCustomerNameValue;
    @NonNull public final LinearLayout partsContainer;
    @NonNull public final Button claimButton;

    /**
     * Parameters come in the same order as the ids in bind; serialNumber, modelNumber and
     * customerName go to the fields ending in Value.
     */
    private EligiblePartsToReplaceBinding(@NonNull View rootView, @NonNull TextView headerText,
            @NonNull TextView serialNumber, @NonNull TextView modelNumber, @NonNull TextView customerName,
            @NonNull LinearLayout partsContainer, @NonNull Button claimButton) {
        this.rootView = rootView;
        this.headerText = headerText;
        this.eligiblePartsSerialNumberValue = serialNumber;
        this.eligiblePartsModelNumberValue = modelNumber;
        this.eligiblePartsCustomerNameValue = customerName;
        this.partsContainer = partsContainer;
        this.claimButton = claimButton;
    }

    @NonNull
    @Override
    public View getRoot() {
        return rootView;
    }

    @NonNull
    public static EligiblePartsToReplaceBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent,
            boolean attachToParent) {
        // The false flag keeps the root unattached during inflation and uses the parent only for
        // layout params; attaching calls addView on the parent, so it must be non-null.
        View root = inflater.inflate(R.layout.eligible_parts_to_replace, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static EligiblePartsToReplaceBinding bind(@NonNull View rootView) {
        int[] ids = {R.id.headerText, R.id.eligiblePartsSerialNumberValue, R.id.eligiblePartsModelNumberValue,
                R.id.eligiblePartsCustomerNameValue, R.id.partsContainer, R.id.claimButton};
        View[] views = new View[ids.length];
        for (int i = 0; i < ids.length; i++) {
            views[i] = ViewBindings.findChildViewById(rootView, ids[i]);
            if (views[i] == null) {
                throw new NullPointerException("Missing required view with ID: ".concat(rootView.getResources().getResourceName(ids[i])));
            }
        }
        // Casts follow the ids array by index: 0 to 3 are TextViews, 4 is the LinearLayout and 5
        // is the Button; a view of another class at an index throws ClassCastException here.
        return new EligiblePartsToReplaceBinding(rootView, (TextView) views[0], (TextView) views[1], (TextView) views[2],
                (TextView) views[3], (LinearLayout) views[4], (Button) views[5]);
    }
}
