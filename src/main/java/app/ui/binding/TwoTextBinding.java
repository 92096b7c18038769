/*
 * Binds a ConstraintLayout holding a title and a subtitle text view and keeps both as public
 * fields. bind looks up the title, then the subtitle, and throws naming the first ID that is
 * missing. There is no inflate, so the caller passes an already inflated view.
 */
package app.ui.binding;

import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

public final class TwoTextBinding implements ViewBinding {
    private final ConstraintLayout rootLayout;

    /**
     * titleView and subtitleView are non-null whenever bind returns, since construction happens
     * only after both lookups succeed.
     */
    public final TextView titleView;

    public final TextView subtitleView;

    private TwoTextBinding(@NonNull ConstraintLayout rootLayout,
            @NonNull TextView titleView, @NonNull TextView subtitleView) {
        this.rootLayout = rootLayout;
        this.titleView = titleView;
        this.subtitleView = subtitleView;
    }

    @Override
    @NonNull
    public ConstraintLayout getRoot() {
        return rootLayout;
    }

    @NonNull
    public static TwoTextBinding bind(@NonNull View view) {
        // id is set before each lookup so the throw below names twoTextTitle or twoTextSubtitle,
        // whichever came back null.
        int id = res.ViewIds.twoTextTitle;
        TextView titleView = ViewBindings.findChildViewById(view, id);
        if (titleView != null) {
            id = res.ViewIds.twoTextSubtitle;
            TextView subtitleView = ViewBindings.findChildViewById(view, id);
            if (subtitleView != null) {
                // The root is cast after both lookups, so a ViewGroup of another type with both
                // children present fails here with ClassCastException.
                return new TwoTextBinding((ConstraintLayout) view, titleView, subtitleView);
            }
        }
        // Reached only when a lookup returned null; getResourceName converts the integer ID to its
        // resource name for the message.
        throw new NullPointerException("Missing required view with ID: ".concat(view.getResources().getResourceName(id)));
    }
}
