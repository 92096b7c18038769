/*
 * Binds a check-row layout made of a check box, a guideline and a description text found under a
 * ConstraintLayout root. inflate builds the layout from LayoutRes.checkRow and hands it to bind.
 * bind looks the children up in that order and throws NullPointerException naming the first
 * missing id.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatCheckBox;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.Guideline;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import res.LayoutRes;
import app.resources.ViewIds;

public final class CheckRowBinding implements ViewBinding {

    @NonNull
    private final ConstraintLayout rootView;

    @NonNull
    public final ConstraintLayout contentLayout;

    @NonNull
    public final TextView descriptionText;

    @NonNull
    public final AppCompatCheckBox checkBox;

    /**
     * guideline must exist for bind to succeed but is not kept in any field.
     */
    private CheckRowBinding(
            @NonNull ConstraintLayout rootView,
            @NonNull AppCompatCheckBox checkBox,
            @NonNull ConstraintLayout contentLayout,
            @NonNull Guideline guideline,
            @NonNull TextView descriptionText) {
        this.rootView = rootView;
        // bind passes the root for both rootView and contentLayout, so these fields hold the same
        // view.
        this.contentLayout = contentLayout;
        this.checkBox = checkBox;
        this.descriptionText = descriptionText;
    }

    @Override
    @NonNull
    public ConstraintLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static CheckRowBinding bind(@NonNull View checkBoxView) {
        int id = ViewIds.checkRowCheckBox;
        AppCompatCheckBox checkBox = (AppCompatCheckBox) ViewBindings.findChildViewById(checkBoxView, id);
        if (checkBox != null) {
            // The cast runs only after the check box is found. A wrong root type with no check box
            // therefore reports the missing id instead of a ClassCastException.
            ConstraintLayout parentLayout = (ConstraintLayout) checkBoxView;
            id = ViewIds.checkRowGuideline;
            Guideline guideline = (Guideline) ViewBindings.findChildViewById(checkBoxView, id);
            if (guideline != null) {
                id = ViewIds.checkRowDescription;
                TextView descriptionText = (TextView) ViewBindings.findChildViewById(checkBoxView, id);
                if (descriptionText != null) {
                    return new CheckRowBinding(parentLayout, checkBox, parentLayout, guideline, descriptionText);
                }
            }
        }
        String msg = checkBoxView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(msg));
    }

    @NonNull
    public static CheckRowBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent, boolean attach) {
        // attachToRoot is false, so the parent only supplies layout params. The view is added
        // below before bind runs, so if bind throws, the view stays in parent.
        View view = inflater.inflate(LayoutRes.checkRow, parent, false);
        if (attach) {
            // Requires a non-null parent whenever attach is true; otherwise this throws
            // NullPointerException.
            parent.addView(view);
        }
        return bind(view);
    }
}
