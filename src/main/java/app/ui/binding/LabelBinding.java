/*
 * Binds a ConstraintLayout that must contain a message TextView, exposing the root, the same root
 * again as rootContent, and the text view. inflate creates the label layout and hands it to bind,
 * so both entry points go through the same check.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

public final class LabelBinding implements ViewBinding {

    @NonNull
    private final ConstraintLayout rootLayout;

    @NonNull
    public final ConstraintLayout rootContent;

    @NonNull
    public final TextView messageText;

    private LabelBinding(@NonNull ConstraintLayout rootLayout, @NonNull ConstraintLayout rootContent,
            @NonNull TextView messageText) {
        this.rootLayout = rootLayout;
        this.rootContent = rootContent;
        this.messageText = messageText;
    }

    @Override
    @NonNull
    public ConstraintLayout getRoot() {
        return rootLayout;
    }

    @NonNull
    public static LabelBinding bind(@NonNull View view) {
        ConstraintLayout rootLayout;
        TextView messageText;
        int id;

        // The cast comes before the lookup, so a root of another type fails with a
        // ClassCastException even if the message view exists.
        rootLayout = (ConstraintLayout) view;
        id = res.ViewIds.messageText;
        messageText = (TextView) ViewBindings.findChildViewById(view, id);
        if (messageText != null) {
            return new LabelBinding(rootLayout, rootLayout, messageText);
        }
        final var error = "Missing required view with ID: ".concat(view.getResources().getResourceName(id));
        throw new NullPointerException(error);
    }

    @NonNull
    public static LabelBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent, boolean attachToParent) {
        // Inflating with parent but attachToRoot false lets the inflater build layout params from
        // parent without adding the view; when asked, addView attaches it before binding.
        View root = inflater.inflate(res.LayoutRes.label, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }
}
