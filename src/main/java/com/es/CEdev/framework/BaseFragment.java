/*
 * Lets subclasses either name a layout, which onCreateView inflates, or build their own view. The
 * many activity getters all return the same cast of getActivity().
 */
package com.es.CEdev.framework;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;

/**
 * Base of the app's fragments. It gives subclasses their hosting activity under the names they
 * use, and inflates the layout a subclass names when it does not build its own view.
 */
public abstract class BaseFragment extends Fragment {

    /**
     * Tag of the fragment's log lines (subclasses may declare their own).
     */
    public static String logTag = "BaseFragment";

    /**
     * The layout this fragment shows; 0 when the subclass inflates its own view.
     */
    protected int getLayoutId() {
        // Zero means no layout, which sends onCreateView on to Fragment's own implementation.
        return 0;
    }

    /**
     * The same layout under the other name that subclasses override.
     */
    protected int getLayoutResId() {
        // A subclass that overrides this instead of getLayoutId bypasses getLayoutId entirely.
        return getLayoutId();
    }

    /**
     * The activity this fragment is attached to, or null once it is detached.
     */
    @Nullable
    public AppCompatActivity getHostActivity() {
        // Casting null yields null, but a host that is not an AppCompatActivity throws
        // ClassCastException here and in every alias below.
        return (AppCompatActivity) getActivity();
    }

    @Nullable
    public AppCompatActivity hostActivity() {
        return getHostActivity();
    }

    @Nullable
    public AppCompatActivity getParentActivity() {
        return getHostActivity();
    }

    @Nullable
    public AppCompatActivity getBaseActivity() {
        return getHostActivity();
    }

    @Nullable
    public AppCompatActivity getActivityOrNull() {
        return getHostActivity();
    }

    @Nullable
    public AppCompatActivity getHostContext() {
        return getHostActivity();
    }

    @Nullable
    public AppCompatActivity getFragmentContext() {
        return getHostActivity();
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        int layout = getLayoutResId();
        if (layout != 0) {
            // Inflated without attaching, because the fragment manager adds the returned view to
            // the container itself.
            return inflater.inflate(layout, container, false);
        }
        return super.onCreateView(inflater, container, savedInstanceState);
    }
}
