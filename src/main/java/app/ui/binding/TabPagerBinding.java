/*
 * Binds a ConstraintLayout holding a TabLayout and a CustomViewPager and exposes both along with
 * the root. bind finds the tabs first, then the pager, and throws with the name of the first one
 * absent. inflate creates the tab pager layout and passes it to bind.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.es.CEdev.customViews.CustomViewPager;
import com.google.android.material.tabs.TabLayout;

public final class TabPagerBinding implements ViewBinding {

    @NonNull
    private final ConstraintLayout rootLayout;

    @NonNull
    public final TabLayout tabs;

    @NonNull
    public final CustomViewPager viewPager;

    private TabPagerBinding(@NonNull ConstraintLayout rootLayout, @NonNull TabLayout tabs,
            @NonNull CustomViewPager viewPager) {
        this.rootLayout = rootLayout;
        this.tabs = tabs;
        this.viewPager = viewPager;
    }

    @Override
    @NonNull
    public ConstraintLayout getRoot() {
        return rootLayout;
    }

    @NonNull
    public static TabPagerBinding bind(@NonNull View view) {
        TabLayout tabs;
        CustomViewPager viewPager;
        ConstraintLayout rootLayout;
        int id;

        id = res.ViewIds.tabs;
        tabs = (TabLayout) ViewBindings.findChildViewById(view, id);
        // The pager is searched only once the tabs are found, so when both are missing the error
        // names the tabs ID.
        if (tabs != null) {
            id = res.ViewIds.viewPager;
            viewPager = (CustomViewPager) ViewBindings.findChildViewById(view, id);
            if (viewPager != null) {
                rootLayout = (ConstraintLayout) view;
                return new TabPagerBinding(rootLayout, tabs, viewPager);
            }
        }
        final var error = "Missing required view with ID: ".concat(view.getResources().getResourceName(id));
        throw new NullPointerException(error);
    }

    @NonNull
    public static TabPagerBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent, boolean attachToParent) {
        // parent is used for layout params only; with attachToParent true the root is added by
        // addView, and bind then runs on the inflated root, not on parent.
        View root = inflater.inflate(res.LayoutRes.tabPager, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }
}
