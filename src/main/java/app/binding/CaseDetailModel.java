/*
 * View binding for the case list section layout: inflate inflates it, bind looks up each required
 * child by id, and the private constructor stores the children as public fields. bind fails fast
 * when any id is absent, so a layout edit that drops or renames one of the six children breaks at
 * bind time rather than later on use.
 */
package app.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.selveno.presentation.R;

/**
 * Binding for the support cases section: a header, the cases container, the empty, loading and
 * log-in states and an action button.
 */
public final class CaseDetailModel implements ViewBinding {
    @NonNull
    private final View rootView;

    @NonNull
    public final View headerView;

    @NonNull
    public final LinearLayout casesContainer;

    @NonNull
    public final View emptyView;

    @NonNull
    public final View loadingView;

    @NonNull
    public final View loginView;

    @NonNull
    public final Button actionButton;

    private CaseDetailModel(@NonNull View rootView, @NonNull View headerView, @NonNull LinearLayout casesContainer,
            @NonNull View emptyView, @NonNull View loadingView, @NonNull View loginView, @NonNull Button actionButton) {
        this.rootView = rootView;
        this.headerView = headerView;
        this.casesContainer = casesContainer;
        this.emptyView = emptyView;
        this.loadingView = loadingView;
        this.loginView = loginView;
        this.actionButton = actionButton;
    }

    @Override
    @NonNull
    public View getRoot() {
        return rootView;
    }

    @NonNull
    public static CaseDetailModel inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent, boolean attachToParent) {
        // Inflated with attachToParent false and then added by hand, so the root handed to bind is
        // the section itself and not the parent.
        View root = inflater.inflate(R.layout.case_list_section, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static CaseDetailModel bind(@NonNull View rootView) {
        // Order matters: views[i] feeds the constructor by position, so the ids and the
        // constructor call must be reordered together.
        int[] ids = {R.id.headerView, R.id.casesContainer, R.id.emptyView, R.id.loadingView, R.id.loginView, R.id.actionButton};
        View[] views = new View[ids.length];
        for (int i = 0; i < ids.length; i++) {
            views[i] = ViewBindings.findChildViewById(rootView, ids[i]);
            if (views[i] == null) {
                // The message names the missing id's resource, so the error points to the layout
                // child that is absent.
                throw new NullPointerException("Missing required view with ID: ".concat(rootView.getResources().getResourceName(ids[i])));
            }
        }
        // The casts require the layout's casesContainer to be a LinearLayout and its actionButton
        // a Button; any other widget type throws ClassCastException here.
        return new CaseDetailModel(rootView, views[0], (LinearLayout) views[1], views[2], views[3], views[4], (Button) views[5]);
    }
}
