/*
 * Binds the callout card layout. There is no inflate here, so callers inflate the layout first and
 * pass its root to bind. bind looks up the card and its text under that root FrameLayout and keeps
 * them in final public fields. The root is exposed both through getRoot and as calloutContainer.
 */
package databinding;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.cardview.widget.CardView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.selveno.presentation.R;

/**
 * View binding of the callout card (layout item_callout_module).
 */
public final class ItemGenericModuleBinding implements ViewBinding {
    @NonNull
    private final FrameLayout rootView;
    @NonNull
    public final FrameLayout calloutContainer;
    @NonNull
    public final CardView calloutCard;
    @NonNull
    public final TextView calloutText;

    private ItemGenericModuleBinding(@NonNull FrameLayout rootView, @NonNull CardView calloutCard, @NonNull TextView calloutText) {
        this.rootView = rootView;
        // calloutContainer is the root itself, so both fields point to one view and it needs no
        // lookup of its own.
        this.calloutContainer = rootView;
        this.calloutCard = calloutCard;
        this.calloutText = calloutText;
    }

    @Override
    @NonNull
    public FrameLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static ItemGenericModuleBinding bind(@NonNull View rootView) {
        CardView calloutCard = ViewBindings.findChildViewById(rootView, R.id.calloutCard);
        TextView calloutText = ViewBindings.findChildViewById(rootView, R.id.calloutText);
        if (calloutCard == null || calloutText == null) {
            throw new NullPointerException("Missing required view in " + rootView.getResources().getResourceName(rootView.getId()));
        }
        // The cast requires the inflated root to be a FrameLayout; any other root type throws
        // ClassCastException here.
        return new ItemGenericModuleBinding((FrameLayout) rootView, calloutCard, calloutText);
    }
}
