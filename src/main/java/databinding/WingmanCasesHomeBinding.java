/*
 * Binds fragment_raldalix_cases_home_page. inflate builds that layout and calls bind. bind
 * requires the banner image and then the cases RecyclerView, and wraps both with the root
 * LinearLayout. The binding class carries the Wingman name while its layout and list field carry
 * the raldalix names, so code for this screen uses both.
 */
package databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.selveno.presentation.R;

/**
 * View binding for the tech-support cases page: the banner over the list of cases.
 */
public final class WingmanCasesHomeBinding implements ViewBinding {

    @NonNull private final LinearLayout rootView;

    @NonNull public final ImageView bannerImage;
    @NonNull public final RecyclerView raldalixCasesHomeRecyclerview;

    private WingmanCasesHomeBinding(@NonNull LinearLayout rootView, @NonNull ImageView bannerImage,
                                    @NonNull RecyclerView raldalixCasesHomeRecyclerview) {
        this.rootView = rootView;
        this.bannerImage = bannerImage;
        this.raldalixCasesHomeRecyclerview = raldalixCasesHomeRecyclerview;
    }

    @NonNull
    @Override
    public LinearLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static WingmanCasesHomeBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent,
                                                  boolean attachToParent) {
        View root = inflater.inflate(R.layout.fragment_raldalix_cases_home_page, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static WingmanCasesHomeBinding bind(@NonNull View rootView) {
        // bannerImage is checked first. If it is missing, the list is never looked up and the
        // exception names bannerImage.
        int id = R.id.bannerImage;
        ImageView bannerImage = ViewBindings.findChildViewById(rootView, id);
        if (bannerImage != null) {
            id = R.id.raldalixCasesHomeRecyclerview;
            RecyclerView list = ViewBindings.findChildViewById(rootView, id);
            if (list != null) {
                // The local list becomes the raldalixCasesHomeRecyclerview field.
                return new WingmanCasesHomeBinding((LinearLayout) rootView, bannerImage, list);
            }
        }
        // Reached only when a lookup returned null. id still holds that lookup's id, for example
        // the list's id when the banner was found but the list was not.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
