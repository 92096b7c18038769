/*
 * Binds a scrolling screen whose root is a NestedScrollView containing two buttons, header and
 * footer text rows, a message, a hint, a guideline and a RecyclerView. inflate creates the layout
 * without attaching it, optionally adds it to the parent, and then hands it to bind. bind looks up
 * ten children in a fixed order and stops at the first missing one with a NullPointerException
 * naming its resource. The constructor keeps the root, both buttons, the header and footer labels,
 * the message and the RecyclerView. The guideline, the header and footer values and the hint are
 * required but not stored.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.Guideline;
import androidx.core.widget.NestedScrollView;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

public final class ScrollListBinding implements ViewBinding {
    @NonNull
    private final NestedScrollView rootView;
    @NonNull
    public final Button primaryButton;
    @NonNull
    public final TextView headerLabel;
    @NonNull
    public final Button secondaryButton;
    @NonNull
    public final TextView messageText;
    @NonNull
    public final RecyclerView recyclerView;
    @NonNull
    public final TextView footerLabel;
    /**
     * The parameters follow the lookup order in bind. The views that are dropped here can only be
     * reached again through their own lookups on the root.
     */
    private ScrollListBinding(@NonNull NestedScrollView rootView,
                              @NonNull Button primaryButton,
                              @NonNull Guideline guideline,
                              @NonNull TextView headerLabel,
                              @NonNull TextView headerValue,
                              @NonNull Button secondaryButton,
                              @NonNull TextView messageText,
                              @NonNull TextView hintText,
                              @NonNull RecyclerView recyclerView,
                              @NonNull TextView footerLabel,
                              @NonNull TextView footerValue) {
        this.rootView = rootView;
        this.primaryButton = primaryButton;
        this.headerLabel = headerLabel;
        this.secondaryButton = secondaryButton;
        this.messageText = messageText;
        this.recyclerView = recyclerView;
        this.footerLabel = footerLabel;
    }

    @Override
    @NonNull
    public NestedScrollView getRoot() {
        return rootView;
    }

    @NonNull
    public static ScrollListBinding bind(@NonNull View rootView) {
        int id = res.ViewIds.scrollListPrimaryButton;
        Button primaryButton = ViewBindings.findChildViewById(rootView, id);
        if (primaryButton != null) {
            id = res.ViewIds.scrollListGuideline;
            Guideline guideline = ViewBindings.findChildViewById(rootView, id);
            if (guideline != null) {
                // listHeaderLabel, listHeaderValue, listFooterLabel and listFooterValue are the
                // same IDs that TextRowsBinding requires, so this layout must contain those rows
                // among its descendants.
                id = res.ViewIds.listHeaderLabel;
                TextView headerLabel = ViewBindings.findChildViewById(rootView, id);
                if (headerLabel != null) {
                    id = res.ViewIds.listHeaderValue;
                    TextView headerValue = ViewBindings.findChildViewById(rootView, id);
                    if (headerValue != null) {
                        id = res.ViewIds.scrollListSecondaryButton;
                        Button secondaryButton = ViewBindings.findChildViewById(rootView, id);
                        if (secondaryButton != null) {
                            id = res.ViewIds.scrollListMessage;
                            TextView messageText = ViewBindings.findChildViewById(rootView, id);
                            if (messageText != null) {
                                id = res.ViewIds.scrollListHint;
                                TextView hintText = ViewBindings.findChildViewById(rootView, id);
                                if (hintText != null) {
                                    id = res.ViewIds.scrollListRecycler;
                                    RecyclerView recyclerView = ViewBindings.findChildViewById(rootView, id);
                                    if (recyclerView != null) {
                                        id = res.ViewIds.listFooterLabel;
                                        TextView footerLabel = ViewBindings.findChildViewById(rootView, id);
                                        if (footerLabel != null) {
                                            id = res.ViewIds.listFooterValue;
                                            TextView footerValue = ViewBindings.findChildViewById(rootView, id);
                                            if (footerValue != null) {
                                                // The root is cast only on success, so a root that
                                                // is not a NestedScrollView throws
                                                // ClassCastException only after all ten lookups
                                                // pass.
                                                return new ScrollListBinding(
                                                    (NestedScrollView) rootView,
                                                    primaryButton,
                                                    guideline,
                                                    headerLabel,
                                                    headerValue,
                                                    secondaryButton,
                                                    messageText,
                                                    hintText,
                                                    recyclerView,
                                                    footerLabel,
                                                    footerValue
                                                );
                                            }
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }
        // id keeps the last assigned ID, which is the one whose lookup returned null; for example,
        // if the hint is absent, the message carries the resource name for scrollListHint.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }

    @NonNull
    public static ScrollListBinding inflate(@NonNull LayoutInflater inflater,
                                            @Nullable ViewGroup parent,
                                            boolean attachToParent) {
        // Passing false stops the inflater from attaching the view, while a non-null parent still
        // supplies layout parameters; the view is then added explicitly below.
        View inflatedView = inflater.inflate(res.LayoutRes.scrollList, parent, false);
        // When attachToParent is true, parent must be non-null, because addView is called on it
        // directly.
        if (attachToParent) {
            parent.addView(inflatedView);
        }
        // bind runs after attaching, so a missing child throws even though the view has already
        // been added to the parent.
        return bind(inflatedView);
    }
}
