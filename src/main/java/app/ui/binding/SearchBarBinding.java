/*
 * Binds a ConstraintLayout search bar holding three image buttons and an EditText, exposing two of
 * the buttons and the input as fields. bind checks the four IDs in a fixed order and builds the
 * binding only when all are found. The third button must be present but is stored in no field.
 * inflate creates the search bar layout and passes it to bind.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageButton;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

public final class SearchBarBinding implements ViewBinding {

    @NonNull
    private final ConstraintLayout rootLayout;

    @NonNull
    public final ImageButton firstButton;

    @NonNull
    public final ImageButton secondButton;

    @NonNull
    public final EditText searchInput;

    private SearchBarBinding(@NonNull ConstraintLayout rootLayout, @NonNull ImageButton firstButton,
            @NonNull ImageButton secondButton, @NonNull ImageButton extraButton, @NonNull EditText searchInput) {
        this.rootLayout = rootLayout;
        this.firstButton = firstButton;
        this.secondButton = secondButton;
        this.searchInput = searchInput;
    }

    @Override
    @NonNull
    public ConstraintLayout getRoot() {
        return rootLayout;
    }

    @NonNull
    public static SearchBarBinding bind(@NonNull View view) {
        ConstraintLayout rootLayout;
        ImageButton firstButton;
        ImageButton secondButton;
        ImageButton extraButton;
        EditText searchInput;
        int id;

        // Each lookup runs only if the previous one succeeded, and id is overwritten just before
        // each, so on failure it holds the first missing ID; with both buttons found but no third
        // button, the message names the third button's resource.
        id = res.ViewIds.searchFirstButton;
        firstButton = (ImageButton) ViewBindings.findChildViewById(view, id);
        if (firstButton != null) {
            id = res.ViewIds.searchSecondButton;
            secondButton = (ImageButton) ViewBindings.findChildViewById(view, id);
            if (secondButton != null) {
                id = res.ViewIds.searchExtraButton;
                extraButton = (ImageButton) ViewBindings.findChildViewById(view, id);
                if (extraButton != null) {
                    id = res.ViewIds.searchInput;
                    searchInput = (EditText) ViewBindings.findChildViewById(view, id);
                    if (searchInput != null) {
                        // The root type is checked last, only after all four children are found.
                        rootLayout = (ConstraintLayout) view;
                        return new SearchBarBinding(rootLayout, firstButton, secondButton, extraButton, searchInput);
                    }
                }
            }
        }
        final var error = "Missing required view with ID: ".concat(view.getResources().getResourceName(id));
        throw new NullPointerException(error);
    }

    @NonNull
    public static SearchBarBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent, boolean attachToParent) {
        // With attachToRoot false, inflate returns the layout's own root rather than parent, which
        // is what bind needs; the later addView attaches it.
        View root = inflater.inflate(res.LayoutRes.searchBar, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }
}
