/*
 * Binds a screen holding a header text and a RecyclerView under a ConstraintLayout root. bind
 * needs the header first, then the recycler view, and throws NullPointerException naming whichever
 * id is missing. Only the recycler view is exposed.
 */
package app.ui.binding;

import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import app.resources.ViewIds;

public final class ListScreenBinding implements ViewBinding {

    @NonNull
    private final ConstraintLayout rootView;

    @NonNull
    public final RecyclerView recyclerView;

    /**
     * header is passed in so that its presence is enforced, but it is dropped here.
     */
    private ListScreenBinding(
            @NonNull ConstraintLayout rootView,
            @NonNull TextView header,
            @NonNull RecyclerView recyclerView) {
        this.rootView = rootView;
        this.recyclerView = recyclerView;
    }

    @Override
    @NonNull
    public ConstraintLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static ListScreenBinding bind(@NonNull View rootView) {
        int id = ViewIds.listHeader;
        TextView header = (TextView) ViewBindings.findChildViewById(rootView, id);
        if (header != null) {
            id = ViewIds.listRecyclerView;
            RecyclerView recyclerView = (RecyclerView) ViewBindings.findChildViewById(rootView, id);
            if (recyclerView != null) {
                return new ListScreenBinding((ConstraintLayout) rootView, header, recyclerView);
            }
        }
        // If the header is missing, id is still ViewIds.listHeader and the recycler view is never
        // looked up.
        String msg = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(msg));
    }
}
