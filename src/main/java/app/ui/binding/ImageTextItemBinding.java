/*
 * Binds a ConstraintLayout holding an image view and a text view, and keeps only the image as
 * ivHistoryCollapse. bind requires both children and throws naming the first missing ID. There is
 * no inflate, so the caller must pass an already inflated view.
 */
package app.ui.binding;

import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

public final class ImageTextItemBinding implements ViewBinding {
    private final ConstraintLayout rootLayout;

    public final AppCompatImageView ivHistoryCollapse;

    /**
     * The text view argument is required by bind but not stored.
     */
    private ImageTextItemBinding(@NonNull ConstraintLayout rootLayout,
            @NonNull AppCompatImageView imageView, @NonNull TextView textView) {
        this.rootLayout = rootLayout;
        this.ivHistoryCollapse = imageView;
    }

    @Override
    @NonNull
    public ConstraintLayout getRoot() {
        return rootLayout;
    }

    @NonNull
    public static ImageTextItemBinding bind(@NonNull View view) {
        int id = res.ViewIds.imageTextItemImage;
        AppCompatImageView imageView = ViewBindings.findChildViewById(view, id);
        if (imageView != null) {
            // This looks up the same itemLabel ID as ImageCaptionBinding, so one layout ID serves
            // both bindings' text views.
            id = res.ViewIds.itemLabel;
            TextView textView = ViewBindings.findChildViewById(view, id);
            if (textView != null) {
                // The cast comes last, so a non-ConstraintLayout ViewGroup root that has both
                // children throws ClassCastException here.
                return new ImageTextItemBinding((ConstraintLayout) view, imageView, textView);
            }
        }
        throw new NullPointerException("Missing required view with ID: ".concat(view.getResources().getResourceName(id)));
    }
}
