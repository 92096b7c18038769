/*
 * Binds a scrolling form of eight InputText fields, a submit button, two ConstraintLayout
 * containers, three image views and eight text views, and exposes nineteen of them as public final
 * fields. inflate creates the form under an optional parent and passes it to bind, or bind can be
 * called on a root the caller already has. bind checks twenty-two child IDs in fixed nested order,
 * throws naming the first that is missing, and otherwise builds the binding from all of them.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.widget.NestedScrollView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.es.CEdev.customViews.InputText;

public final class InputFormBinding implements ViewBinding {
    /**
     * Returned by getRoot; bind casts the passed view to NestedScrollView only after every child
     * lookup has succeeded.
     */
    private final NestedScrollView rootScroll;

    public final Button warrantyClaimsSubmitButton;
    public final ConstraintLayout warrantyClaimsHomeownerContainer;
    public final ConstraintLayout warrantyGeneralUnitInformationContainer;
    public final InputText warrantyClaimsAddressLine1InputText;
    public final InputText warrantyClaimsAddressLine2InputText;
    public final InputText warrantyClaimsCityInputText;
    public final InputText warrantyClaimsFirstNameInputText;

    public final TextView warrantyClaimsHomeownerInformationTitle;

    public final InputText warrantyClaimsLastNameInputText;
    public final InputText warrantyClaimsPhoneInputText;
    public final InputText warrantyClaimsStateInputText;
    public final InputText warrantyClaimsZipCodeInputText;

    public final TextView warrantyClaimsGeneralSerialNumber;
    public final TextView warrantyClaimsModelNumber;
    public final TextView warrantyClaimsGeneralUnitInformationTitle;
    public final TextView warrantyClaimsModelInstallationDateTitle;
    public final TextView warrantyClaimsModelInstallationDate;

    public final ImageView warrantyClaimsHomeownerInformationTitleChevron;

    public final ImageView warrantyClaimsGeneralUnitInformationChevron;

    /**
     * Parameters follow bind's lookup order, not field order. titleView, shapeView and sceneView
     * must exist for bind to succeed but are stored in no field.
     */
    private InputFormBinding(@NonNull NestedScrollView rootScroll,
            @NonNull InputText inputOne, @NonNull InputText inputTwo,
            @NonNull InputText inputThree, @NonNull InputText inputFour,
            @NonNull Button submitButton, @NonNull TextView titleView, @NonNull TextView labelView,
            @NonNull TextView shapeView, @NonNull ImageView iconOne, @NonNull TextView valueView,
            @NonNull ConstraintLayout containerLayout, @NonNull TextView captionView,
            @NonNull ImageView iconTwo, @NonNull InputText inputFive,
            @NonNull TextView shapeTwo, @NonNull ImageView sceneView,
            @NonNull TextView detailView, @NonNull TextView footerView,
            @NonNull InputText inputSix, @NonNull InputText inputSeven,
            @NonNull InputText inputEight, @NonNull ConstraintLayout footerLayout) {
        this.rootScroll = rootScroll;
        this.warrantyClaimsAddressLine1InputText = inputOne;
        this.warrantyClaimsAddressLine2InputText = inputTwo;
        this.warrantyClaimsCityInputText = inputThree;
        this.warrantyClaimsFirstNameInputText = inputFour;
        this.warrantyClaimsSubmitButton = submitButton;
        // The homeowner container is the ConstraintLayout under inputFormContainer, while the
        // general unit container is the one under inputFormFooterLayout, the last view bind looks
        // up.
        this.warrantyClaimsHomeownerContainer = containerLayout;
        // The homeowner chevron is the image under inputFormIconOne, and the general unit chevron
        // is the one under inputFormIconTwo.
        this.warrantyClaimsHomeownerInformationTitleChevron = iconOne;
        // The homeowner title field holds the view under inputFormLabel, not the one under
        // inputFormTitle.
        this.warrantyClaimsHomeownerInformationTitle = labelView;
        this.warrantyGeneralUnitInformationContainer = footerLayout;
        // The serial number text comes from inputFormValue, and the model number text from
        // inputFormShapeTwo.
        this.warrantyClaimsGeneralSerialNumber = valueView;
        this.warrantyClaimsGeneralUnitInformationChevron = iconTwo;
        // Last name is inputFormInputFive; phone, state and zip are inputFormInputSix,
        // inputFormInputSeven and inputFormInputEight in that order.
        this.warrantyClaimsLastNameInputText = inputFive;
        this.warrantyClaimsModelNumber = shapeTwo;
        this.warrantyClaimsPhoneInputText = inputSix;
        this.warrantyClaimsStateInputText = inputSeven;
        this.warrantyClaimsZipCodeInputText = inputEight;
        // The general unit title, the installation date title and the installation date take the
        // views under inputFormCaption, inputFormDetail and inputFormFooter.
        this.warrantyClaimsGeneralUnitInformationTitle = captionView;
        this.warrantyClaimsModelInstallationDateTitle = detailView;
        this.warrantyClaimsModelInstallationDate = footerView;
    }

    @Override
    @NonNull
    public NestedScrollView getRoot() {
        return rootScroll;
    }

    @NonNull
    public static InputFormBinding bind(@NonNull View view) {
        // The lookup order matches the constructor's parameter order, so a new view must be
        // inserted at the same position in both the nesting and the constructor call.
        int id = res.ViewIds.inputFormInputOne;
        InputText inputOne = ViewBindings.findChildViewById(view, id);
        if (inputOne != null) {
            id = res.ViewIds.inputFormInputTwo;
            InputText inputTwo = ViewBindings.findChildViewById(view, id);
            if (inputTwo != null) {
                id = res.ViewIds.inputFormInputThree;
                InputText inputThree = ViewBindings.findChildViewById(view, id);
                if (inputThree != null) {
                    id = res.ViewIds.inputFormInputFour;
                    InputText inputFour = ViewBindings.findChildViewById(view, id);
                    if (inputFour != null) {
                        id = res.ViewIds.inputFormSubmitButton;
                        Button submitButton = ViewBindings.findChildViewById(view, id);
                        if (submitButton != null) {
                            id = res.ViewIds.inputFormTitle;
                            TextView titleView = ViewBindings.findChildViewById(view, id);
                            if (titleView != null) {
                                id = res.ViewIds.inputFormLabel;
                                TextView labelView = ViewBindings.findChildViewById(view, id);
                                if (labelView != null) {
                                    id = res.ViewIds.inputFormShape;
                                    TextView shapeView = ViewBindings.findChildViewById(view, id);
                                    if (shapeView != null) {
                                        id = res.ViewIds.inputFormIconOne;
                                        ImageView iconOne = ViewBindings.findChildViewById(view, id);
                                        if (iconOne != null) {
                                            id = res.ViewIds.inputFormValue;
                                            TextView valueView = ViewBindings.findChildViewById(view, id);
                                            if (valueView != null) {
                                                id = res.ViewIds.inputFormContainer;
                                                // The local's declared type fixes the cast applied
                                                // to the lookup result. A view under this ID that is
                                                // not a ConstraintLayout throws ClassCastException
                                                // here rather than the missing-view exception; the
                                                // same holds for every typed lookup.
                                                ConstraintLayout containerLayout = ViewBindings.findChildViewById(view, id);
                                                if (containerLayout != null) {
                                                    id = res.ViewIds.inputFormCaption;
                                                    TextView captionView = ViewBindings.findChildViewById(view, id);
                                                    if (captionView != null) {
                                                        id = res.ViewIds.inputFormIconTwo;
                                                        ImageView iconTwo = ViewBindings.findChildViewById(view, id);
                                                        if (iconTwo != null) {
                                                            id = res.ViewIds.inputFormInputFive;
                                                            InputText inputFive = ViewBindings.findChildViewById(view, id);
                                                            if (inputFive != null) {
                                                                id = res.ViewIds.inputFormShapeTwo;
                                                                TextView shapeTwo = ViewBindings.findChildViewById(view, id);
                                                                if (shapeTwo != null) {
                                                                    id = res.ViewIds.inputFormScene;
                                                                    ImageView sceneView = ViewBindings.findChildViewById(view, id);
                                                                    if (sceneView != null) {
                                                                        id = res.ViewIds.inputFormDetail;
                                                                        TextView detailView = ViewBindings.findChildViewById(view, id);
                                                                        if (detailView != null) {
                                                                            id = res.ViewIds.inputFormFooter;
                                                                            TextView footerView = ViewBindings.findChildViewById(view, id);
                                                                            if (footerView != null) {
                                                                                id = res.ViewIds.inputFormInputSix;
                                                                                InputText inputSix = ViewBindings.findChildViewById(view, id);
                                                                                if (inputSix != null) {
                                                                                    id = res.ViewIds.inputFormInputSeven;
                                                                                    InputText inputSeven = ViewBindings.findChildViewById(view, id);
                                                                                    if (inputSeven != null) {
                                                                                        id = res.ViewIds.inputFormInputEight;
                                                                                        InputText inputEight = ViewBindings.findChildViewById(view, id);
                                                                                        if (inputEight != null) {
                                                                                            id = res.ViewIds.inputFormFooterLayout;
                                                                                            ConstraintLayout footerLayout = ViewBindings.findChildViewById(view, id);
                                                                                            if (footerLayout != null) {
                                                                                                // Reached only after all twenty-two lookups succeed.
                                                                                                // The NestedScrollView cast is the final check, so a
                                                                                                // wrong root type shows up only when every child
                                                                                                // exists.
                                                                                                return new InputFormBinding((NestedScrollView) view,
                                                                                                        inputOne, inputTwo, inputThree, inputFour, submitButton,
                                                                                                        titleView, labelView, shapeView, iconOne, valueView,
                                                                                                        containerLayout, captionView, iconTwo, inputFive,
                                                                                                        shapeTwo, sceneView, detailView, footerView,
                                                                                                        inputSix, inputSeven, inputEight, footerLayout);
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
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }
        // For example, if every view through inputFormFooter exists but inputFormInputSix does
        // not, id was last set to inputFormInputSix, and the message names that resource.
        throw new NullPointerException("Missing required view with ID: ".concat(view.getResources().getResourceName(id)));
    }

    @NonNull
    public static InputFormBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent, boolean attachToParent) {
        View view = inflater.inflate(res.LayoutRes.inputForm, parent, false);
        // attachToParent true with a null parent throws NullPointerException at addView, after the
        // view has already been inflated.
        if (attachToParent) {
            parent.addView(view);
        }
        // bind runs after the view is attached, so a layout missing a child throws while the view
        // remains added to parent.
        return bind(view);
    }
}
