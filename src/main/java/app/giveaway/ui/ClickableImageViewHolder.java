/*
 * Shows one configured invite image in a list row and makes the whole row open a share action. All
 * the work happens once, in the constructor, so the image and click listener are set when the
 * holder is created rather than on each bind.
 */
package app.giveaway.ui;

import android.app.Activity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import app.config.AppConfig;
import koin.locator.ServiceLocator;
import resources.IdRes;
import app.util.CardActions;
import app.util.GlideImageLoader;

public class ClickableImageViewHolder extends RecyclerView.ViewHolder {

    private LinearLayout container;
    private ImageView imageView;

    private Activity activity;

    public ClickableImageViewHolder(@NonNull View itemView, Activity activity) {
        super(itemView);
        this.activity = activity;
        bindViews(itemView);
    }

    private void setClickListener() {
        container.setOnClickListener(CardActions.createShareListener(activity));
    }

    private void bindViews(View itemView) {
        imageView = itemView.findViewById(IdRes.clickable_image);
        container = itemView.findViewById(IdRes.clickable_image_container);

        // The URL comes from a static config value and not from a bound item, so every holder of
        // this type shows the same image.
        String mImageUrl = AppConfig.dailyGiveawayInviteImageUrl;
        ServiceLocator.get(GlideImageLoader.class).loadUrlSafely(activity, mImageUrl, imageView);

        setClickListener();
    }
}
