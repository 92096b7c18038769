/*
 * Wraps a LinearLayout root for typed access; bind casts the given view and stores it both as the
 * root and as the public container field, since here the two are the same view.
 */
package app.ui.binding;

import android.view.View;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.viewbinding.ViewBinding;

import java.util.Objects;

public final class ContainerBinding implements ViewBinding {

    @NonNull
    private final LinearLayout rootLayout;

    @NonNull
    public final LinearLayout llClaimHistoryContainer;

    private ContainerBinding(@NonNull LinearLayout rootLayout, @NonNull LinearLayout contentLayout) {
        this.rootLayout = rootLayout;
        this.llClaimHistoryContainer = contentLayout;
    }

    @Override
    @NonNull
    public LinearLayout getRoot() {
        return rootLayout;
    }

    @NonNull
    public static ContainerBinding bind(@NonNull View view) {
        // Null fails here with a NullPointerException; a view that is not a LinearLayout fails at
        // the cast below with a ClassCastException.
        Objects.requireNonNull(view, "rootView");
        LinearLayout rootLayout = (LinearLayout) view;
        return new ContainerBinding(rootLayout, rootLayout);
    }
}
