/*
 * Keeps direct references to the popup layout's root and its two required child views. inflate
 * builds the layout and hands it to bind. bind finds both children by id and throws if either is
 * absent, so a returned binding never holds a null view.
 */
package viewer;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.selveno.presentation.R;

/**
 * View binding for the full-screen image popup of the case details page: the enlarged image and
 * the close area over it.
 */
public final class PopupImageBinding implements ViewBinding {

    /**
     * The root must be a FrameLayout, because bind casts the given view to one.
     */
    @NonNull private final FrameLayout rootView;

    @NonNull public final FrameLayout ivCloseContainer;
    @NonNull public final ImageView ivExpandedImage;

    private PopupImageBinding(@NonNull FrameLayout rootView, @NonNull FrameLayout ivCloseContainer,
                              @NonNull ImageView ivExpandedImage) {
        this.rootView = rootView;
        this.ivCloseContainer = ivCloseContainer;
        this.ivExpandedImage = ivExpandedImage;
    }

    @NonNull
    @Override
    public FrameLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static PopupImageBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent,
                                            boolean attachToParent) {
        // Inflating with the parent but attach false gives the root the parent's layout params,
        // while attaching stays an explicit step below.
        View root = inflater.inflate(R.layout.popup_image, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static PopupImageBinding bind(@NonNull View rootView) {
        // id always names the view being looked up, so after a failed lookup it still identifies
        // the missing view for the message.
        int id = R.id.ivCloseContainer;
        FrameLayout close = ViewBindings.findChildViewById(rootView, id);
        if (close != null) {
            id = R.id.ivExpandedImage;
            ImageView image = ViewBindings.findChildViewById(rootView, id);
            if (image != null) {
                // The cast throws ClassCastException when the root view is not a FrameLayout.
                return new PopupImageBinding((FrameLayout) rootView, close, image);
            }
        }
        // getResourceName turns the numeric id into its package:type/name form for the error text.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
