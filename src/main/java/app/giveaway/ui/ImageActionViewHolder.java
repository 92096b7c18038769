/*
 * Shows one module image in a row and makes the row open the giveaway list screen. The constructor
 * binds the views and gets the image loader. Each bind attaches the click listener again and loads
 * the item's image, picking the URL variant from whether dark mode is on.
 */
package app.giveaway.ui;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.selveno.domain.models.genericLayout.GenericModuleData;

import koin.locator.ServiceLocator;
import app.navigation2.NavigationIntents;
import resources.IdRes;
import app.util.Compat;
import app.util.GlideImageLoader;

public class ImageActionViewHolder extends RecyclerView.ViewHolder {

    private ImageView imageView;
    private LinearLayout container;

    private Activity activity;
    private GlideImageLoader imageLoader;

    public ImageActionViewHolder(@NonNull View itemView, Activity activity) {
        super(itemView);
        this.activity = activity;
        this.imageLoader = ServiceLocator.get(GlideImageLoader.class);
        bindViews(itemView);
    }

    /**
     * The listener uses the activity passed in, which bind supplies from the holder's own field.
     * The intent is built anew on each tap rather than once.
     */
    private void setClickListener(Activity activity) {
        container.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = ServiceLocator.get(NavigationIntents.class).createGiveawayListIntent(activity);
                activity.startActivity(intent);
            }
        });
    }

    private void loadImage(GenericModuleData item) {
        String filename = item.getImageUrl(Compat.isDarkMode(activity));
        imageLoader.loadUrlSafely(activity, filename, imageView);
    }

    private void bindViews(View itemView) {
        imageView = itemView.findViewById(IdRes.image_action_image);
        container = itemView.findViewById(IdRes.image_action_container);
    }

    public void bind(GenericModuleData item) {
        setClickListener(activity);
        loadImage(item);
    }
}
