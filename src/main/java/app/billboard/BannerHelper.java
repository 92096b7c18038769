/*
 * Copies a billboard card's arguments bundle onto a BillboardView and wires the card to its
 * activity, and holds static helpers that load the banner image or a placeholder. bindArguments
 * runs first, and again on restore. setSize then fills any aspect side that the arguments left at
 * zero or below, and init gives the view its request code, typeface and logger before load
 * attaches it.
 */
package app.billboard;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import com.selveno.presentation.R;

import app.util.FontLoader;
import app.util.GlideImageLoader;
import koin.locator.ServiceLocator;
import logging.Logger;

/**
 * Fills a billboard card from the arguments its pager gave it: "image" (the banner URL, "-1"
 * when there is none), "uri" (the tap-through link), "aspectWidth"/"aspectHeight", "height"
 * (the width the image is requested at) and "isBrowserTargeted".
 */
public class BannerHelper {
    private final BillboardView view;
    /**
     * Aspect sides are kept across calls: each is the default when a later bundle lacks its key,
     * and setSize replaces only values that are not positive.
     */
    private int width;
    private int height;

    public BannerHelper(BillboardView view) {
        this.view = view;
    }

    public void bindArguments(Bundle args) {
        if (args == null) {
            // With no bundle the card still gets the no-image marker "-1", so loadBanner shows the
            // placeholder.
            view.setTitle("-1");
            return;
        }
        String image = args.getString("image");
        view.setTitle(image == null || image.isEmpty() ? "-1" : image);
        view.setSubtitle(args.getString("uri", ""));
        // The previous value is the default, so a restored bundle without the key keeps the
        // earlier size.
        width = args.getInt("aspectWidth", width);
        height = args.getInt("aspectHeight", height);
        view.setCount(width);
        view.setOffset(height);
        view.setPageIndex(args.getInt("height", 0));
        view.setEnabled(args.getBoolean("isBrowserTargeted", false));
    }

    /**
     * Arguments restored with the card (they are the same as the pager's).
     */
    public void restoreState(Bundle state) {
        bindArguments(state);
    }

    /**
     * The aspect ratio when the arguments gave none.
     */
    public void setSize(int width, int height) {
        // Zero or negative counts as unset: after the arguments gave width 0 and height 5,
        // setSize(16, 9) leaves width 16 and height 5.
        if (this.width <= 0) {
            this.width = width;
            view.setCount(width);
        }
        if (this.height <= 0) {
            this.height = height;
            view.setOffset(height);
        }
    }

    public void init(Activity activity, int requestCode) {
        view.setRequestCode(requestCode);
        view.setTypeface(FontLoader.getTypeface(activity));
        view.setLogger(ServiceLocator.get(Logger.class));
        view.load(activity);
    }

    public void setLayout(Activity activity, int requestCode) {
        init(activity, requestCode);
    }

    /**
     * Shows the banner image, or the placeholder when the banner has none.
     */
    public static void loadBanner(Context context, GlideImageLoader imageLoader, View container, ImageView imageView, String imageUrl) {
        container.setVisibility(View.VISIBLE);
        // Null, empty and the "-1" marker all mean no banner, so the placeholder drawable is
        // loaded instead of a URL.
        if (imageUrl == null || imageUrl.isEmpty() || imageUrl.equals("-1")) {
            imageLoader.loadResourceImageSafely(context, R.drawable.billboard_placeholder, imageView);
        } else {
            imageLoader.loadUrlSafely(context, imageUrl, imageView);
        }
    }

    /**
     * The same banner image for a card; returns the view it was loaded into. The last value
     * (the card's width or tint) is not needed to load it.
     */
    public static ImageView loadImage(Context context, GlideImageLoader imageLoader, View container, ImageView imageView, String imageUrl, int size) {
        // A card's first bind has no image view yet: it gets one at the top of the card.
        if (imageView == null && container instanceof android.view.ViewGroup) {
            imageView = new ImageView(context);
            imageView.setAdjustViewBounds(true);
            ((android.view.ViewGroup) container).addView(imageView, 0, new android.view.ViewGroup.LayoutParams(
                    android.view.ViewGroup.LayoutParams.MATCH_PARENT, android.view.ViewGroup.LayoutParams.WRAP_CONTENT));
        }
        // Returning the view lets a caller pass it back next time, so no second image view is
        // added to the container.
        loadBanner(context, imageLoader, container, imageView, imageUrl);
        return imageView;
    }
}
