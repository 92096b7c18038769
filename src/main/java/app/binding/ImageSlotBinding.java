/*
 * View binding for the image slot layout, whose root is the ConstraintLayout that groups the slot.
 * inflate inflates it detached and adds it to the parent when asked, and bind then finds the
 * image, icon and placeholder text by id.
 */
package app.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.selveno.presentation.R;

/**
 * Binding for one image slot of a summary row: the slot group (the root), its image, its action
 * icon and its placeholder text.
 */
public final class ImageSlotBinding implements ViewBinding {
    @NonNull
    public final ConstraintLayout clImageGroup;

    @NonNull
    public final ImageView image;

    @NonNull
    public final ImageView icon;

    @NonNull
    public final TextView tvImagePlaceholderText;

    private ImageSlotBinding(@NonNull ConstraintLayout clImageGroup, @NonNull ImageView image, @NonNull ImageView icon,
            @NonNull TextView tvImagePlaceholderText) {
        this.clImageGroup = clImageGroup;
        this.image = image;
        this.icon = icon;
        this.tvImagePlaceholderText = tvImagePlaceholderText;
    }

    @Override
    @NonNull
    public ConstraintLayout getRoot() {
        // getRoot returns the group itself, typed as ConstraintLayout so callers need no cast.
        return clImageGroup;
    }

    @NonNull
    public static ImageSlotBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent, boolean attachToParent) {
        View root = inflater.inflate(R.layout.image_slot, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static ImageSlotBinding bind(@NonNull View rootView) {
        // Only three children are looked up; the root is the group and is not searched for.
        int[] ids = {R.id.image, R.id.icon, R.id.tvImagePlaceholderText};
        View[] views = new View[ids.length];
        for (int i = 0; i < ids.length; i++) {
            views[i] = ViewBindings.findChildViewById(rootView, ids[i]);
            if (views[i] == null) {
                // A missing child throws with its id's resource name, so a layout that drops one
                // fails on bind, not on first use.
                throw new NullPointerException("Missing required view with ID: ".concat(rootView.getResources().getResourceName(ids[i])));
            }
        }
        // The cast requires the layout's root to be a ConstraintLayout; any other root throws
        // ClassCastException.
        return new ImageSlotBinding((ConstraintLayout) rootView, (ImageView) views[0], (ImageView) views[1], (TextView) views[2]);
    }
}
