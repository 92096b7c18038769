/*
 * Wraps a scrolling form with two buttons, two linear containers, a guideline and eight text
 * views, and exposes the views callers use as public final fields. A caller either gets a binding
 * from inflate, which creates the layout and hands it to bind, or calls bind on a root it already
 * holds. bind looks up each child by resource ID in a fixed nested order and throws as soon as one
 * is absent. Only when every lookup succeeds does it reach the private constructor. After
 * construction the binding only holds final references and has no mutable state.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.Guideline;
import androidx.core.widget.NestedScrollView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

public final class ButtonsFormBinding implements ViewBinding {
    /**
     * Returned by getRoot; it is the very view passed to bind, cast to NestedScrollView.
     */
    private final NestedScrollView rootScroll;

    /**
     * Each public field is set once in the constructor and is non-null whenever bind returns,
     * because bind throws before construction if any lookup comes back null.
     */
    public final Button warrantyClaimsPartsAddToCartButton;
    public final Button warrantyClaimsPartsBackButton;
    public final LinearLayout warrantyClaimsPartsErrorsContainer;
    public final LinearLayout warrantyClaimsPartsFailedPartsContainer;
    public final TextView warrantyClaimsPartsTitle;
    public final TextView warrantyClaimsPartsOrderId;
    public final TextView warrantyClaimsPartsName;
    public final TextView warrantyClaimsPartsSalesOrderNumber;
    public final TextView warrantyClaimsPartsReplacementPartsLabel;

    /**
     * Arguments arrive in bind's lookup order. guideline, titleView, textThree and shapeLabel are
     * stored in no field, yet they are still required, because bind reaches this constructor only
     * after finding them.
     */
    private ButtonsFormBinding(@NonNull NestedScrollView rootScroll,
            @NonNull Button buttonOne, @NonNull Button buttonTwo,
            @NonNull LinearLayout layoutOne, @NonNull LinearLayout layoutTwo,
            @NonNull Guideline guideline, @NonNull TextView textTwo, @NonNull TextView titleView,
            @NonNull TextView shapeView, @NonNull TextView textThree,
            @NonNull TextView bodyView, @NonNull TextView labelTwo,
            @NonNull TextView shapeLabel, @NonNull TextView helperView) {
        this.rootScroll = rootScroll;
        this.warrantyClaimsPartsAddToCartButton = buttonOne;
        this.warrantyClaimsPartsBackButton = buttonTwo;
        this.warrantyClaimsPartsErrorsContainer = layoutOne;
        this.warrantyClaimsPartsFailedPartsContainer = layoutTwo;
        // The title field gets the view found under buttonsFormLabelOne, while the view under
        // buttonsFormTitle goes to no field. When editing the layout, match fields by lookup ID,
        // not by parameter name.
        this.warrantyClaimsPartsTitle = textTwo;
        // The order ID, name, sales order number and replacement parts label fields take the views
        // found under buttonsFormLabelTwo, buttonsFormLabelThree, buttonsFormLabelFour and
        // buttonsFormLabelFive respectively.
        this.warrantyClaimsPartsOrderId = shapeView;
        this.warrantyClaimsPartsName = bodyView;
        this.warrantyClaimsPartsSalesOrderNumber = labelTwo;
        this.warrantyClaimsPartsReplacementPartsLabel = helperView;
    }

    @Override
    @NonNull
    public NestedScrollView getRoot() {
        return rootScroll;
    }

    @NonNull
    public static ButtonsFormBinding bind(@NonNull View view) {
        // id is overwritten before each lookup so that, on failure, it still holds the ID that was
        // not found. For example, if buttonsFormLayoutOne is absent, the nesting falls through to
        // the throw with id equal to that ID.
        int id = res.ViewIds.buttonsFormButtonOne;
        Button buttonOne = ViewBindings.findChildViewById(view, id);
        if (buttonOne != null) {
            id = res.ViewIds.buttonsFormButtonTwo;
            Button buttonTwo = ViewBindings.findChildViewById(view, id);
            if (buttonTwo != null) {
                id = res.ViewIds.buttonsFormLayoutOne;
                LinearLayout layoutOne = ViewBindings.findChildViewById(view, id);
                if (layoutOne != null) {
                    id = res.ViewIds.buttonsFormLayoutTwo;
                    LinearLayout layoutTwo = ViewBindings.findChildViewById(view, id);
                    if (layoutTwo != null) {
                        id = res.ViewIds.buttonsFormGuideline;
                        Guideline guideline = ViewBindings.findChildViewById(view, id);
                        if (guideline != null) {
                            id = res.ViewIds.buttonsFormLabelOne;
                            TextView textTwo = ViewBindings.findChildViewById(view, id);
                            if (textTwo != null) {
                                id = res.ViewIds.buttonsFormTitle;
                                TextView titleView = ViewBindings.findChildViewById(view, id);
                                if (titleView != null) {
                                    id = res.ViewIds.buttonsFormLabelTwo;
                                    TextView shapeView = ViewBindings.findChildViewById(view, id);
                                    if (shapeView != null) {
                                        id = res.ViewIds.buttonsFormTextThree;
                                        TextView textThree = ViewBindings.findChildViewById(view, id);
                                        if (textThree != null) {
                                            id = res.ViewIds.buttonsFormLabelThree;
                                            TextView bodyView = ViewBindings.findChildViewById(view, id);
                                            if (bodyView != null) {
                                                id = res.ViewIds.buttonsFormLabelFour;
                                                TextView labelTwo = ViewBindings.findChildViewById(view, id);
                                                if (labelTwo != null) {
                                                    id = res.ViewIds.buttonsFormShapeLabel;
                                                    TextView shapeLabel = ViewBindings.findChildViewById(view, id);
                                                    if (shapeLabel != null) {
                                                        id = res.ViewIds.buttonsFormLabelFive;
                                                        TextView helperView = ViewBindings.findChildViewById(view, id);
                                                        if (helperView != null) {
                                                            // The root is cast only after all thirteen child
                                                            // lookups succeed. A root that is a ViewGroup but
                                                            // not a NestedScrollView therefore fails here with
                                                            // ClassCastException rather than with the
                                                            // missing-view exception.
                                                            return new ButtonsFormBinding((NestedScrollView) view,
                                                                    buttonOne, buttonTwo, layoutOne, layoutTwo, guideline,
                                                                    textTwo, titleView, shapeView, textThree, bodyView,
                                                                    labelTwo, shapeLabel, helperView);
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
            }
        }
        // Reached only when a lookup returned null. getResourceName turns the integer ID into its
        // resource name for the message, and it throws its own exception if the ID is not a known
        // resource.
        throw new NullPointerException("Missing required view with ID: ".concat(view.getResources().getResourceName(id)));
    }

    @NonNull
    public static ButtonsFormBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent, boolean attachToParent) {
        // Passing parent while attachToRoot is false lets the inflater build layout params from
        // parent but leaves the new view unattached.
        View view = inflater.inflate(res.LayoutRes.buttonsForm, parent, false);
        if (attachToParent) {
            parent.addView(view);
        }
        // bind runs after any attach, so a layout missing a child throws even though the view has
        // already been added to parent.
        return bind(view);
    }
}
