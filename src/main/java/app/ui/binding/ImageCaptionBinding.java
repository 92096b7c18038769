/*
 * Binds a ConstraintLayout holding an image view and a text view, and keeps only the image as
 * ivOrderCollapse. bind requires both children under their IDs and throws naming the first one
 * missing. There is no inflate, so the caller supplies the inflated view.
 */
package app.ui.binding;

import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

public final class ImageCaptionBinding implements ViewBinding {
    private final ConstraintLayout rootLayout;

    public final AppCompatImageView ivOrderCollapse;

    /**
     * The text view is required by bind but not stored, so only the image and the root stay
     * reachable from the binding.
     */
    private ImageCaptionBinding(@NonNull ConstraintLayout rootLayout,
            @NonNull AppCompatImageView imageView, @NonNull TextView textView) {
        this.rootLayout = rootLayout;
        this.ivOrderCollapse = imageView;
    }

    @Override
    @NonNull
    public ConstraintLayout getRoot() {
        return rootLayout;
    }

    @NonNull
    public static ImageCaptionBinding bind(@NonNull View view) {
        int id = res.ViewIds.imageCaptionImage;
        AppCompatImageView imageView = ViewBindings.findChildViewById(view, id);
        if (imageView != null) {
            // itemLabel is the same ID that ImageTextItemBinding uses for its text view.
            id = res.ViewIds.itemLabel;
            TextView textView = ViewBindings.findChildViewById(view, id);
            if (textView != null) {
                // The root is cast after both lookups, so a ViewGroup of another type fails with
                // ClassCastException only once both children have been found.
                return new ImageCaptionBinding((ConstraintLayout) view, imageView, textView);
            }
        }
        throw new NullPointerException("Missing required view with ID: ".concat(view.getResources().getResourceName(id)));
    }
}
