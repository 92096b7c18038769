/*
 * Onboarding page that shows an image, a header and an information text taken from its arguments.
 * Each text gets a typeface and its own content description. setInformation and setImage change
 * the views afterwards. They depend on onCreateView having run with non-null arguments, because
 * the views are only looked up inside that branch.
 */
package com.es.CEdev.coreFragments.componentFragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.es.CEdev.framework.BaseFragment;

import resources.IdRes;
import app.resources.ViewIds;
import app.util.FontLoader;

public class OnboardingPageFragment extends BaseFragment {

    private ImageView imageView;
    private TextView headerView, informationView;

    @Override
    protected int getLayoutId() {
        return ViewIds.fragment_onboarding_page;
    }

    public void setInformation(String information){
        // informationView is null until onCreateView has bound it, so this may only be called
        // after that.
        informationView.setText(information);
    }

    public void setImage(int image){
        imageView.setImageResource(image);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        ViewGroup view = (ViewGroup) inflater.inflate(getLayoutId(), container, false);
        Bundle bundle = getArguments();
        int image;
        String header, information, contentDescHeader, contentDescDescription;

        // With no arguments the inflated layout is returned without any content, and all view
        // fields stay null.
        if(bundle != null) {

            // A missing key gives 0 for the image and null for the strings.
            image = bundle.getInt("image");
            header = bundle.getString("header");
            information = bundle.getString("information");

            contentDescHeader = bundle.getString("content_desc_text_header");
            contentDescDescription = bundle.getString("content_desc_text_description");

            imageView = view.findViewById(IdRes.onboarding_image);
            imageView.setImageResource(image);
            headerView = view.findViewById(IdRes.onboarding_header);
            // The default typeface is loaded separately for each text view.
            headerView.setTypeface(FontLoader.loadDefaultTypeface(getActivity()));
            headerView.setText(header);
            // Content descriptions come from separate keys, so the text read aloud can differ from
            // the text shown.
            headerView.setContentDescription(contentDescHeader);
            informationView = view.findViewById(IdRes.onboarding_information);
            informationView.setTypeface(FontLoader.loadDefaultTypeface(getActivity()));
            informationView.setText(information);
            informationView.setContentDescription(contentDescDescription);
        }
        return view;
    }
}
