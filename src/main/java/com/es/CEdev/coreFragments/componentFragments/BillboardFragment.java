/*
 * Shows one billboard image. onCreate hands the fragment arguments to a BannerHelper, which sizes
 * and initialises the banner. onCreateView then inflates the layout and loads either a bundled
 * placeholder or the image named by the inherited title field. Only the URL branch makes the image
 * clickable, and the click target is the inherited subtitle field.
 */
package com.es.CEdev.coreFragments.componentFragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.Nullable;

import com.es.CEdev.framework.BillboardBaseFragment;

import resources.DrawableRes;
import resources.IdRes;
import app.resources.ViewIds;
import app.util.AppUtils;
import app.util.DeepLinkHandler;
import app.util.GlideImageLoader;

import app.billboard.BannerHelper;
import app.billboard.BillboardView;

public class BillboardFragment extends BillboardBaseFragment implements BillboardView {

    private ImageView imageView;

    BannerHelper bannerHelper;


    @Override
    protected int getLayoutId() {
        return ViewIds.fragment_billboard;
    }


    @Override public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The helper gets this fragment as its BillboardView and is set up in a fixed order: first
        // the arguments, then the size (count is passed for both values), then init with the host
        // activity and requestCode.
        bannerHelper = new BannerHelper(this);
        Bundle bundle = getArguments();
        bannerHelper.bindArguments(bundle);
        bannerHelper.setSize(count, count);
        bannerHelper.init(getActivity(), requestCode);
    }

    @Nullable @Override public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        ViewGroup view = (ViewGroup) inflater.inflate(getLayoutId(), container, false);
        imageView = view.findViewById(IdRes.billboard_image);
        // presenter is an inherited field that is replaced each time the view is created.
        presenter = new GlideImageLoader(getActivity());

        // "-1" means there is no image URL, so the bundled drawable is shown instead
        if(title.equals("-1")) {
            presenter.loadResourceImageSafely(getActivity().getApplicationContext(), DrawableRes.billboard_placeholder, imageView);
        } else {
            presenter.loadUrlWithWidth(getActivity().getApplicationContext(), title, imageView, pageIndex);
            // The placeholder branch never sets a listener, so tapping the placeholder does
            // nothing.
            imageView.setOnClickListener(clickListener);
        }

        // The image's proportions come from the inherited count and offset values.
        AppUtils.setViewAspectRatio(getActivity(), imageView, count, offset);

        return view;
    }


    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override public void onClick(View v) {
            // A null or empty target ends the click here, before the enabled flag is read.
            if(subtitle == null || subtitle.isEmpty())
                return;
            if(enabled) {
                DeepLinkHandler.openExternalUrl(getActivity(), subtitle);
            }
            else {
                // The checks run in order, so a string that is both a deep link and a Play Store
                // link is opened as a deep link.
                if(DeepLinkHandler.isDeepLink(subtitle)) {
                    DeepLinkHandler.openDeepLink(subtitle, getActivity());
                } else if(DeepLinkHandler.isPlayStoreLink(subtitle)) {
                    DeepLinkHandler.openPlayStore(getActivity());
                } else {
                    DeepLinkHandler.openBannerUrl(getActivity(), subtitle);
                }
            }
        }
    };

    /**
     * Only delegates to the superclass and adds no behaviour.
     */
    @Override public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
    }

}
