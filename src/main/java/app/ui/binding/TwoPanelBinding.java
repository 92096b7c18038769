/*
 * Binds a LinearLayoutCompat root holding two nested panels. The first is bound as a
 * DetailFormBinding and the second as an ImageCardBinding. A missing panel id throws
 * NullPointerException here, and a missing view inside a panel throws from that panel's own bind.
 */
package app.ui.binding;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.LinearLayoutCompat;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import app.resources.ViewIds;

public final class TwoPanelBinding implements ViewBinding {

    @NonNull
    private final LinearLayoutCompat rootView;

    @NonNull
    public final DetailFormBinding firstPanel;

    @NonNull
    public final ImageCardBinding secondPanel;

    private TwoPanelBinding(
            @NonNull LinearLayoutCompat rootView,
            @NonNull DetailFormBinding firstPanel,
            @NonNull ImageCardBinding secondPanel) {
        this.rootView = rootView;
        this.firstPanel = firstPanel;
        this.secondPanel = secondPanel;
    }

    @Override
    @NonNull
    public LinearLayoutCompat getRoot() {
        return rootView;
    }

    @NonNull
    public static TwoPanelBinding bind(@NonNull View rootView) {
        int id = ViewIds.firstPanel;
        View firstPanelView = ViewBindings.findChildViewById(rootView, id);
        if (firstPanelView != null) {
            // Runs before the second panel is looked up, so an error inside the first panel is
            // reported even if the second panel is missing too.
            DetailFormBinding firstPanel = DetailFormBinding.bind(firstPanelView);
            id = ViewIds.secondPanel;
            View secondPanelView = ViewBindings.findChildViewById(rootView, id);
            if (secondPanelView != null) {
                // The root is cast only after both panels are found and the first is bound. The
                // second panel binds last, inside this call.
                return new TwoPanelBinding((LinearLayoutCompat) rootView, firstPanel, ImageCardBinding.bind(secondPanelView));
            }
        }
        String msg = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(msg));
    }
}
