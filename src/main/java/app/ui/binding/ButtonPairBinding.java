/*
 * Binds a ConstraintLayout root that holds two buttons. bind looks each button up by id, casts the
 * root, and hands all three views to the private constructor; if a button is absent it throws
 * NullPointerException naming the first id it could not find.
 */
package app.ui.binding;

import android.view.View;
import android.widget.Button;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

public final class ButtonPairBinding implements ViewBinding {

    @NonNull
    private final ConstraintLayout rootView;

    @NonNull
    public final Button request;
    @NonNull
    public final Button orderButton;
    @NonNull
    public final ConstraintLayout cancel;

    /**
     * The constructor only stores references: request gets the view found under remove_button,
     * orderButton the one under modify_button, and cancel the root itself.
     */
    private ButtonPairBinding(@NonNull ConstraintLayout rootView, @NonNull Button removeButton,
            @NonNull Button modifyButton, @NonNull ConstraintLayout buttonsLayout) {
        this.rootView = rootView;
        this.request = removeButton;
        this.orderButton = modifyButton;
        this.cancel = buttonsLayout;
    }

    @Override
    @NonNull
    public ConstraintLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static ButtonPairBinding bind(@NonNull View rootView) {
        // Breaks out with the id of the first view that is missing.
        int id;
        missingId: {
            id = res.ViewIds.remove_button;
            Button removeButton = ViewBindings.findChildViewById(rootView, id);
            if (removeButton == null) {
                break missingId;
            }

            id = res.ViewIds.modify_button;
            Button modifyButton = ViewBindings.findChildViewById(rootView, id);
            if (modifyButton == null) {
                break missingId;
            }

            // The root is cast only after both lookups, so a root that is not a ConstraintLayout
            // throws ClassCastException only when both buttons are present; cancel and getRoot
            // then return the same object.
            ConstraintLayout buttonsLayout = (ConstraintLayout) rootView;

            return new ButtonPairBinding((ConstraintLayout) rootView, removeButton, modifyButton,
                buttonsLayout);
        }
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
