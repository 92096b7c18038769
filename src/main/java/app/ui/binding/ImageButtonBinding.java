/*
 * Binds a ConstraintLayout row made of an image button, a message text and a guideline, and can
 * also inflate that row. inflate creates the row, optionally adds it to a parent, and then passes
 * it to bind. bind requires the button, casts the root, and then requires the text and the
 * guideline, throwing with the first missing ID.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.Guideline;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

public final class ImageButtonBinding implements ViewBinding {
    private final ConstraintLayout rootLayout;

    public final ImageButton warrantyClaimsPartsFailedPartsErrorCancelButtom;

    /**
     * This is the same object as rootLayout, because bind passes the cast root for both
     * constructor arguments.
     */
    public final ConstraintLayout warrantyClaimsPartsFailedPartsErrorContainer;

    public final TextView warrantyClaimsPartsFailedPartsErrorMessage;

    /**
     * guideline must exist for bind to succeed, but no field keeps it.
     */
    private ImageButtonBinding(@NonNull ConstraintLayout rootLayout,
            @NonNull ImageButton imageButton, @NonNull ConstraintLayout containerLayout,
            @NonNull TextView textView, @NonNull Guideline guideline) {
        this.rootLayout = rootLayout;
        this.warrantyClaimsPartsFailedPartsErrorCancelButtom = imageButton;
        this.warrantyClaimsPartsFailedPartsErrorContainer = containerLayout;
        this.warrantyClaimsPartsFailedPartsErrorMessage = textView;
    }

    @Override
    @NonNull
    public ConstraintLayout getRoot() {
        return rootLayout;
    }

    @NonNull
    public static ImageButtonBinding bind(@NonNull View view) {
        int id = res.ViewIds.imageButtonButton;
        ImageButton imageButton = ViewBindings.findChildViewById(view, id);
        if (imageButton != null) {
            // The cast follows the button lookup. A root that is not a ViewGroup therefore fails
            // with the missing-view exception for imageButtonButton, while a ViewGroup of another
            // type fails here with ClassCastException.
            ConstraintLayout containerLayout = (ConstraintLayout) view;
            id = res.ViewIds.imageButtonLabel;
            TextView textView = ViewBindings.findChildViewById(view, id);
            if (textView != null) {
                id = res.ViewIds.imageButtonGuideline;
                Guideline guideline = ViewBindings.findChildViewById(view, id);
                if (guideline != null) {
                    return new ImageButtonBinding(containerLayout, imageButton, containerLayout, textView,
                            guideline);
                }
            }
        }
        // id holds whichever of imageButtonButton, imageButtonLabel or imageButtonGuideline was
        // tried last, which is the one that came back null.
        throw new NullPointerException("Missing required view with ID: ".concat(view.getResources().getResourceName(id)));
    }

    @NonNull
    public static ImageButtonBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent, boolean attachToParent) {
        View view = inflater.inflate(res.LayoutRes.imageButton, parent, false);
        if (attachToParent) {
            parent.addView(view);
        }
        return bind(view);
    }
}
