/*
 * Wraps a layout whose root is a LinearLayout with no bound children: inflate builds it from a
 * layout resource, and bind only checks and casts the root.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

public final class EmptyLinearBinding implements ViewBinding {

    @NonNull
    private final LinearLayout rootView;


    private EmptyLinearBinding(@NonNull LinearLayout rootView, @NonNull LinearLayout rootLayout) {
        this.rootView = rootView;
    }

    @Override
    @NonNull
    public LinearLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static EmptyLinearBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent, boolean attachToParent) {
        // Inflating with attach set to false lets the parent supply layout parameters without
        // attaching the view. The addView that follows needs a non-null parent whenever
        // attachToParent is true.
        View root = inflater.inflate(res.LayoutRes.empty_linear, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static EmptyLinearBinding bind(@NonNull View rootView) {
        if (rootView == null) {
            throw new NullPointerException("rootView");
        }

        // A root of any other type throws ClassCastException here.
        LinearLayout rootLayout = (LinearLayout) rootView;

        return new EmptyLinearBinding((LinearLayout) rootView, rootLayout);
    }
}
