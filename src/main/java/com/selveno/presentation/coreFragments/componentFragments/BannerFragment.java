/*
 * Shows one banner, an image and a line of text, taken from bannerData. onCreateView inflates the
 * layout, looks up the image and text views, applies the app typeface, creates the image loader
 * and then calls updateBanner to fill the views. bannerData must be set before the view is
 * created, because updateBanner reads it with no null check. On save, the banner is serialized
 * into the state bundle.
 */
package com.selveno.presentation.coreFragments.componentFragments;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.URLUtil;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.es.CEdev.framework.BaseFragment;
import app.util.AppUtils;

import banners.BannerContent;

import app.util.FontLoader;
import app.util.GlideImageLoader;

import resources.DrawableRes;
import resources.IdRes;
import app.resources.ViewIds;

/**
 * Fragment responsible for displaying a banner in the view
 */

public class BannerFragment extends BaseFragment {

    /**
     * Assigned from outside and first read in onCreateView through updateBanner, so it has to hold
     * a banner with non-null content by then.
     */
    public 	BannerContent bannerData;

    public GlideImageLoader imageLoader;

    private View rootView;

    ImageView bannerImage;

    TextView bannerText;

    /**
     * Updates banner image and text using the data received
     */
    private void updateBanner() {
        // URLUtil.isValidUrl returns false for null or empty strings, so a missing image URL falls
        // through to the placeholder drawable instead of reaching the loader.
        if (URLUtil.isValidUrl(this.bannerData.getBanner().getImageUrl())) {
            imageLoader.loadUrlSafely(getFragmentContext(), this.bannerData.getBanner().getImageUrl(), this.bannerImage);
        } else {
            this.bannerImage.setImageResource(DrawableRes.banner_placeholder);
        }
        this.bannerText.setText(this.bannerData.getBanner().getText());
    }

    @Override
    protected int getLayoutId() {
        return ViewIds.fragment_banner;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated without attaching (false), so the container can add the returned view itself.
        this.rootView = inflater.inflate(getLayoutId(), container, false);
        RelativeLayout bannerDivider = (RelativeLayout) rootView.findViewById(IdRes.banner_container);
        this.bannerImage = (ImageView) rootView.findViewById(IdRes.banner_image);
        this.bannerText = (TextView) rootView.findViewById(IdRes.banner_text);
        this.bannerText.setTypeface(FontLoader.getTypeface(getFragmentContext()));
        // Built here, before updateBanner, which needs it; any loader assigned to the public field
        // earlier is replaced.
        this.imageLoader = new GlideImageLoader(getFragmentContext());
        this.updateBanner();

        return this.rootView;
    }

    @Override
    public void onSaveInstanceState(Bundle savedInstanceState) {
        super.onSaveInstanceState(savedInstanceState);
        // The serialized banner is stored under the "product" key.
        savedInstanceState.putString("product", AppUtils.serialize(this.bannerData));
    }
}
