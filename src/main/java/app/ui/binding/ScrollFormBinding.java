/*
 * Binds a form laid out under a ScrollView root. bind looks up fourteen children in a fixed order
 * and throws NullPointerException naming the first id not found. inflate builds
 * LayoutRes.scrollForm and passes it to bind. Six of the children are exposed as fields, some
 * under different names; the other eight are required for binding but not kept.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.Guideline;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import res.LayoutRes;
import app.resources.ViewIds;

public final class ScrollFormBinding implements ViewBinding {

    /**
     * getRoot returns this ScrollView itself, not a ConstraintLayout as in the sibling bindings.
     */
    @NonNull
    private final ScrollView rootView;

    @NonNull
    public final TextView titleText;

    @NonNull
    public final TextView subtitleText;

    @NonNull
    public final LinearLayout contentLayout;

    @NonNull
    public final Button actionButton;

    @NonNull
    public final TextView footerText;

    @NonNull
    public final TextView summaryText;

    /**
     * Parameters follow bind's lookup order, so a new required view must be added here and in
     * bind's chain at matching positions.
     */
    private ScrollFormBinding(
            @NonNull ScrollView rootView,
            @NonNull TextView header,
            @NonNull TextView titleText,
            @NonNull TextView topLeftText,
            @NonNull TextView subtitleText,
            @NonNull LinearLayout contentLayout,
            @NonNull Button cancelButton,
            @NonNull Guideline guideline,
            @NonNull TextView leftBodyText,
            @NonNull TextView leftHeaderText,
            @NonNull TextView summaryText,
            @NonNull TextView rightBodyText,
            @NonNull TextView rightHeaderText,
            @NonNull ConstraintLayout leftBodyLayout,
            @NonNull ConstraintLayout rightBodyLayout) {
        // Kept are title, subtitle, content layout, summary, the cancel button as actionButton and
        // the left header as footerText. Dropped are the header, top-left text, guideline, left
        // and right body texts, right header and both body layouts.
        this.rootView = rootView;
        this.titleText = titleText;
        this.subtitleText = subtitleText;
        this.contentLayout = contentLayout;
        this.actionButton = cancelButton;
        // footerText holds the view found under ViewIds.formLeftHeader, not a footer id.
        this.footerText = leftHeaderText;
        this.summaryText = summaryText;
    }

    @Override
    @NonNull
    public ScrollView getRoot() {
        return rootView;
    }

    @NonNull
    public static ScrollFormBinding bind(@NonNull View rootView) {
        // id is overwritten before every lookup, so after a failure it names the view that was
        // missing.
        int id = ViewIds.formHeader;
        TextView header = (TextView) ViewBindings.findChildViewById(rootView, id);
        if (header != null) {
            id = ViewIds.formTitle;
            TextView titleText = (TextView) ViewBindings.findChildViewById(rootView, id);
            if (titleText != null) {
                id = ViewIds.formTopLeft;
                TextView topLeftText = (TextView) ViewBindings.findChildViewById(rootView, id);
                if (topLeftText != null) {
                    id = ViewIds.formSubtitle;
                    TextView subtitleText = (TextView) ViewBindings.findChildViewById(rootView, id);
                    if (subtitleText != null) {
                        id = ViewIds.formContent;
                        // Typed as LinearLayout, so a view of another type under formContent
                        // throws ClassCastException here rather than the missing-view error.
                        LinearLayout contentLayout = (LinearLayout) ViewBindings.findChildViewById(rootView, id);
                        if (contentLayout != null) {
                            id = ViewIds.formCancelButton;
                            // Cast to Button, so any Button subclass is accepted.
                            Button cancelButton = (Button) ViewBindings.findChildViewById(rootView, id);
                            if (cancelButton != null) {
                                id = ViewIds.formGuideline;
                                Guideline guideline = (Guideline) ViewBindings.findChildViewById(rootView, id);
                                if (guideline != null) {
                                    id = ViewIds.formLeftBody;
                                    TextView leftBodyText = (TextView) ViewBindings.findChildViewById(rootView, id);
                                    if (leftBodyText != null) {
                                        id = ViewIds.formLeftHeader;
                                        TextView leftHeaderText = (TextView) ViewBindings.findChildViewById(rootView, id);
                                        if (leftHeaderText != null) {
                                            id = ViewIds.formSummary;
                                            TextView summaryText = (TextView) ViewBindings.findChildViewById(rootView, id);
                                            if (summaryText != null) {
                                                id = ViewIds.formRightBody;
                                                TextView rightBodyText = (TextView) ViewBindings.findChildViewById(rootView, id);
                                                if (rightBodyText != null) {
                                                    id = ViewIds.formRightHeader;
                                                    TextView rightHeaderText = (TextView) ViewBindings.findChildViewById(rootView, id);
                                                    if (rightHeaderText != null) {
                                                        id = ViewIds.formLeftBodyLayout;
                                                        // Both body layouts are cast to ConstraintLayout
                                                        // even though the root is a ScrollView. They are
                                                        // found under the root, not the root itself.
                                                        ConstraintLayout leftBodyLayout = (ConstraintLayout) ViewBindings.findChildViewById(rootView, id);
                                                        if (leftBodyLayout != null) {
                                                            id = ViewIds.formRightBodyLayout;
                                                            ConstraintLayout rightBodyLayout = (ConstraintLayout) ViewBindings.findChildViewById(rootView, id);
                                                            if (rightBodyLayout != null) {
                                                                // Reached only when all fourteen lookups succeeded.
                                                                // A root that is not a ScrollView still throws
                                                                // ClassCastException here.
                                                                return new ScrollFormBinding((ScrollView) rootView, header, titleText, topLeftText, subtitleText, contentLayout, cancelButton, guideline, leftBodyText, leftHeaderText, summaryText, rightBodyText, rightHeaderText, leftBodyLayout, rightBodyLayout);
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
                    }
                }
            }
        }
        // Example: with everything through the cancel button found but the guideline missing, id
        // stays at ViewIds.formGuideline and no later view is looked up.
        String msg = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(msg));
    }

    @NonNull
    public static ScrollFormBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent, boolean attach) {
        // Inflated detached, with parent supplying only layout params. The view is attached before
        // bind, so a bind failure still leaves it in parent.
        View view = inflater.inflate(LayoutRes.scrollForm, parent, false);
        if (attach) {
            // attach true requires a non-null parent, otherwise NullPointerException is thrown
            // here.
            parent.addView(view);
        }
        return bind(view);
    }
}
