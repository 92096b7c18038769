/*
 * Wraps an inflated list_header row and its titleText view. inflate creates the row and attaches
 * it if asked, then bind checks for the title and builds the binding.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.selveno.presentation.R;

/**
 * Binding for a list header row holding only its title.
 */
public final class HeaderBinding implements ViewBinding {
    @NonNull
    private final View rootView;

    @NonNull
    public final TextView titleText;

    private HeaderBinding(@NonNull View rootView, @NonNull TextView titleText) {
        this.rootView = rootView;
        this.titleText = titleText;
    }

    @Override
    @NonNull
    public View getRoot() {
        return rootView;
    }

    @NonNull
    public static HeaderBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent, boolean attachToParent) {
        // Giving parent with attach false lets the inflater build layout params from parent
        // without attaching; when attachToParent is true, parent must be non-null because addView
        // is called on it.
        View root = inflater.inflate(R.layout.list_header, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static HeaderBinding bind(@NonNull View rootView) {
        // A missing titleText throws NullPointerException naming that id; the type of the root is
        // never checked.
        TextView titleText = ViewBindings.findChildViewById(rootView, R.id.titleText);
        if (titleText == null) {
            throw new NullPointerException("Missing required view with ID: ".concat(rootView.getResources().getResourceName(R.id.titleText)));
        }
        return new HeaderBinding(rootView, titleText);
    }
}
