/*
 * Binds the listScreen layout. inflate creates it, bind looks up eight children by id in a fixed
 * order, and the constructor keeps seven of them plus the root ConstraintLayout. The first lookup
 * that returns null decides the id named in the NullPointerException. Every field is non-null once
 * bind returns.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.Guideline;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.es.CEdev.customViews.InputText;

/**
 * Binding for the list screen. The extra text and the guideline are required by bind but not kept.
 */
public final class SearchOrderBinding implements ViewBinding {

    /**
     * Returned by getRoot; it is the view passed to bind, cast.
     */
    @NonNull
    private final ConstraintLayout rootLayout;

    /**
     * Comes from res.ViewIds.submitButton.
     */
    @NonNull
    public final Button submitButton;

    /**
     * Comes from res.ViewIds.queryInput.
     */
    @NonNull
    public final InputText queryInput;

    /**
     * Comes from res.ViewIds.buttonRow.
     */
    @NonNull
    public final LinearLayout buttonRow;

    /**
     * Comes from res.ViewIds.itemList.
     */
    @NonNull
    public final RecyclerView itemList;

    /**
     * Comes from res.ViewIds.sortSpinner.
     */
    @NonNull
    public final Spinner sortSpinner;

    /**
     * Comes from res.ViewIds.listExtraText; the field name and the id differ.
     */
    @NonNull
    public final TextView extraText;
    /**
     * Comes from res.ViewIds.emptyText.
     */
    @NonNull
    public final TextView emptyText;

    /**
     * The guideline is accepted but never assigned, so a layout without it still fails bind even
     * though nothing uses it afterwards.
     */
    private SearchOrderBinding(@NonNull ConstraintLayout rootLayout, @NonNull Button submitButton,
            @NonNull InputText queryInput, @NonNull LinearLayout buttonRow, @NonNull RecyclerView itemList,
            @NonNull Spinner sortSpinner, @NonNull TextView extraText, @NonNull TextView emptyText,
            @NonNull Guideline guideline) {
        this.rootLayout = rootLayout;
        this.submitButton = submitButton;
        this.queryInput = queryInput;
        this.buttonRow = buttonRow;
        this.itemList = itemList;
        this.sortSpinner = sortSpinner;
        this.extraText = extraText;
        this.emptyText = emptyText;
    }

    @Override
    @NonNull
    public ConstraintLayout getRoot() {
        return rootLayout;
    }

    /**
     * The root is cast to ConstraintLayout only at construction, after all eight lookups succeed.
     * Any lookup whose view is not of the cast type throws ClassCastException rather than the
     * missing-view error.
     */
    @NonNull
    public static SearchOrderBinding bind(@NonNull View view) {
        Button submitButton;
        InputText queryInput;
        LinearLayout buttonRow;
        RecyclerView itemList;
        Spinner sortSpinner;
        TextView extraText;
        TextView emptyText;
        Guideline guideline;
        // Set before each lookup, so it names the missing view. For example, with buttonRow and
        // emptyText both absent, the error names buttonRow, because the chain stops at the first
        // gap.
        int id;

        id = res.ViewIds.submitButton;
        submitButton = (Button) ViewBindings.findChildViewById(view, id);
        if (submitButton != null) {
            id = res.ViewIds.queryInput;
            // InputText is a custom view type; a view with this id of any other type throws
            // ClassCastException.
            queryInput = (InputText) ViewBindings.findChildViewById(view, id);
            if (queryInput != null) {
                id = res.ViewIds.buttonRow;
                buttonRow = (LinearLayout) ViewBindings.findChildViewById(view, id);
                if (buttonRow != null) {
                    id = res.ViewIds.itemList;
                    // The view with this id must be a RecyclerView or a subclass, or the cast
                    // throws.
                    itemList = (RecyclerView) ViewBindings.findChildViewById(view, id);
                    if (itemList != null) {
                        id = res.ViewIds.sortSpinner;
                        sortSpinner = (Spinner) ViewBindings.findChildViewById(view, id);
                        if (sortSpinner != null) {
                            id = res.ViewIds.listExtraText;
                            extraText = (TextView) ViewBindings.findChildViewById(view, id);
                            if (extraText != null) {
                                id = res.ViewIds.emptyText;
                                emptyText = (TextView) ViewBindings.findChildViewById(view, id);
                                if (emptyText != null) {
                                    // The guideline is the last required view; if it is missing,
                                    // the error names listGuideline.
                                    id = res.ViewIds.listGuideline;
                                    guideline = (Guideline) ViewBindings.findChildViewById(view, id);
                                    if (guideline != null) {
                                        return new SearchOrderBinding((ConstraintLayout) view, submitButton, queryInput,
                                                buttonRow, itemList, sortSpinner, extraText, emptyText, guideline);
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }
        // id holds the resource id of the first lookup that returned null.
        final var error = "Missing required view with ID: ".concat(view.getResources().getResourceName(id));
        throw new NullPointerException(error);
    }

    /**
     * If attachToParent is true, parent must be non-null or addView throws a NullPointerException.
     */
    @NonNull
    public static SearchOrderBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent, boolean attachToParent) {
        // Inflated detached, with parent used only for layout params, then added by hand; bind
        // therefore always runs on the screen root itself.
        View root = inflater.inflate(res.LayoutRes.listScreen, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }
}
