/*
 * Each public method sets one screen state by toggling the list, the empty-state group, the
 * message view and any header or action view, so a screen calls one method per load outcome. Every
 * visibility change runs through setVisible, and every message variant runs through showMessage,
 * which also sets text and typeface. Views are found under rootView by id on every call and
 * nothing is cached, so any layout using these ids can share the helper.
 */
package app.util;

import android.content.Context;
import android.graphics.Typeface;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.selveno.presentation.R;

/**
 * Switches a list screen between its states: the list (content), an empty state (the screen's
 * noDataTextView group, with its helper image) and a message (its errorMessageTextView). Views a
 * layout does not have are skipped.
 */
public final class ViewStateHelper {

    private ViewStateHelper() {
    }

    /** Shows the list and hides the empty state and the message. */
    public static void showContent(View rootView, RecyclerView recyclerView) {
        // The list shows first, then both state views hide, each looked up again by id.
        setVisible(recyclerView, true);
        setVisible(rootView.findViewById(R.id.noDataTextView), false);
        setVisible(rootView.findViewById(R.id.errorMessageTextView), false);
    }

    /** Shows the list together with the view of the given id (its action button). */
    public static void showContent(View rootView, RecyclerView recyclerView, int actionViewId) {
        showContent(rootView, recyclerView);
        // This runs after showContent, so this view's visibility wins even if the id names one of
        // the views showContent just hid.
        setVisible(rootView.findViewById(actionViewId), true);
    }

    /** Shows the list together with its action view. */
    public static void showContent(View rootView, RecyclerView recyclerView, View actionView) {
        showContent(rootView, recyclerView);
        setVisible(actionView, true);
    }

    /** Shows the list; the header shows only when showHeader is true. */
    public static void showContent(View rootView, RecyclerView recyclerView, View header, boolean showHeader) {
        showContent(rootView, recyclerView);
        // With showHeader false the header becomes GONE, not INVISIBLE, so the list moves up into
        // its space.
        setVisible(header, showHeader);
    }

    /** Shows the list; the view of the given id shows only when showAction is true. */
    public static void showList(View rootView, RecyclerView recyclerView, int actionViewId, boolean showAction) {
        showContent(rootView, recyclerView);
        setVisible(rootView.findViewById(actionViewId), showAction);
    }

    /** Hides the empty-state view of the given id and the message, and shows the list. */
    public static void resetEmptyState(View rootView, RecyclerView recyclerView, int emptyViewId) {
        // Unlike showContent, R.id.noDataTextView stays as it was unless emptyViewId names it.
        setVisible(rootView.findViewById(emptyViewId), false);
        setVisible(rootView.findViewById(R.id.errorMessageTextView), false);
        setVisible(recyclerView, true);
    }

    /** Replaces the list by the empty-state group, its helper image loaded from imageUrl. */
    public static void showEmptyState(Context context, View rootView, RecyclerView recyclerView, String imageUrl) {
        // The list hides before the group shows, so the two never appear together.
        setVisible(recyclerView, false);
        setVisible(rootView.findViewById(R.id.errorMessageTextView), false);
        View empty = rootView.findViewById(R.id.noDataTextView);
        setVisible(empty, true);
        // findImage takes the first ImageView found depth-first. Without one, or without a context
        // or url, the image keeps its current drawable.
        ImageView image = findImage(empty);
        if (image != null && context != null && imageUrl != null && !imageUrl.isEmpty()) {
            // Glide loads asynchronously, so the image fills in after this method returns.
            Glide.with(context).load(imageUrl).into(image);
        }
    }

    /** Replaces the list by the message, in the given typeface. */
    public static void showEmptyState(View rootView, RecyclerView recyclerView, Typeface typeface, String message) {
        // This overload shows the message view, not the noDataTextView group that the other
        // showEmptyState shows.
        showMessage(rootView, recyclerView, typeface, message);
    }

    /** Replaces the list by the message. */
    public static void showMessageState(View rootView, RecyclerView recyclerView, String message) {
        // A null typeface keeps the message view's current typeface.
        showMessage(rootView, recyclerView, null, message);
    }

    /** Replaces the list by the error message, in the given typeface. */
    public static void showError(View rootView, RecyclerView recyclerView, Typeface typeface, String message) {
        showMessage(rootView, recyclerView, typeface, message);
    }

    /** Replaces the list by the message and hides the action view, which has nothing to act on. */
    public static void showEmpty(View rootView, RecyclerView recyclerView, String message, View actionView) {
        showMessage(rootView, recyclerView, null, message);
        // The action view hides after the message shows; a null actionView is skipped.
        setVisible(actionView, false);
    }

    /** Replaces the list and its header by the message, in the given typeface. */
    public static void showEmpty(View rootView, RecyclerView recyclerView, View header, Typeface typeface, String message) {
        showMessage(rootView, recyclerView, typeface, message);
        setVisible(header, false);
    }

    private static void showMessage(View rootView, RecyclerView recyclerView, Typeface typeface, String message) {
        setVisible(recyclerView, false);
        setVisible(rootView.findViewById(R.id.noDataTextView), false);
        View view = rootView.findViewById(R.id.errorMessageTextView);
        // If errorMessageTextView is missing or is not a TextView, the list and empty group are
        // still hidden and nothing shows in their place.
        if (view instanceof TextView) {
            TextView text = (TextView) view;
            text.setText(message);
            if (typeface != null) {
                text.setTypeface(typeface);
            }
            text.setVisibility(View.VISIBLE);
        }
    }

    private static ImageView findImage(View view) {
        // Searches depth-first in child order. The view itself counts if it is an ImageView;
        // otherwise the first match in its subtree wins, and the result is null when there is
        // none.
        if (view instanceof ImageView) {
            return (ImageView) view;
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                ImageView image = findImage(group.getChildAt(i));
                if (image != null) {
                    return image;
                }
            }
        }
        return null;
    }

    private static void setVisible(View view, boolean visible) {
        if (view != null) {
            // GONE rather than INVISIBLE, so hidden views give up their layout space.
            view.setVisibility(visible ? View.VISIBLE : View.GONE);
        }
    }
}
