/*
 * Renders a generic giveaway module row. The constructor looks up the views and fixes the header
 * colour and title style once, and bind fills the title, texts, image, button and click handling
 * from a GenericModuleData item. Styling that depends on the home-page check is decided only at
 * construction. The daily-giveaway-page check that governs the button is made on every bind, so a
 * recycled holder can switch between showing and hiding its button.
 */
package app.giveaway.ui;

import android.app.Activity;
import android.graphics.Typeface;
import android.util.TypedValue;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;

import com.selveno.domain.models.genericLayout.GenericModuleData;

import koin.locator.ServiceLocator;
import logging.Logger;
import app.navigation2.NavigationIntents;
import resources.ColorRes;
import resources.IdRes;
import app.util.Compat;
import app.util.FontLoader;
import app.util.GlideImageLoader;
import app.util.ViewHelpers;

public class GenericModuleViewHolder extends RecyclerView.ViewHolder {

    private Activity activity;
    private View rootView;

    private TextView titleView;
    private TextView primaryText;
    private TextView secondaryText;
    private ImageView imageView;
    private Button actionButton;
    private Typeface typeface;

    private GlideImageLoader imageLoader;

    LinearLayout headerLayout;
    LinearLayout hiddenLayout;
    private ConstraintLayout rootLayout;

    public GenericModuleViewHolder(@NonNull View itemView, Activity activity) {
        super(itemView);
        this.rootView = itemView;
        this.activity = activity;

        // Fetched once per holder and reused by every bind to load the module image.
        this.imageLoader = ServiceLocator.get(GlideImageLoader.class);

        bindViews();
        // The regular typeface is loaded after bindViews and kept for later binds, where it is
        // passed to the button configuration.
        this.typeface = FontLoader.getRegularTypeface(activity);
        Logger logger = ServiceLocator.get(Logger.class);
    }

    private void bindViews() {
        rootLayout = rootView.findViewById(IdRes.generic_module_root);

        headerLayout = rootView.findViewById(IdRes.generic_module_header);
        headerLayout.setBackgroundColor(activity.getResources().getColor(ColorRes.header_background));

        hiddenLayout = rootView.findViewById(IdRes.generic_module_hidden_layout);
        hiddenLayout.setVisibility(View.GONE);

        titleView = rootView.findViewById(IdRes.generic_module_title);
        // The title style depends on the home-page check at creation time; a recycled holder
        // keeps the style it was made with.
        if (ServiceLocator.get(NavigationIntents.class).isHomePage(activity)) {
            titleView.setTextColor(activity.getResources().getColor(ColorRes.title_highlight));
        } else {
            titleView.setTextColor(activity.getResources().getColor(ColorRes.title_default));
            // Only the not-home-page branch forces a 14dp title size; the other branch keeps the
            // layout's size.
            titleView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
        }

        primaryText = rootView.findViewById(IdRes.generic_module_primary_text);
        primaryText.setTypeface(FontLoader.getAlternateTypeface(activity));
        secondaryText = rootView.findViewById(IdRes.generic_module_secondary_text);

        actionButton = rootView.findViewById(IdRes.generic_module_button);
    }

    /**
     * Called for each item shown. The title combines the game name with the prize date, and the
     * two prize names fill the primary and secondary texts. The image URL variant is chosen by
     * whether dark mode is on at bind time.
     */
    public void bind(GenericModuleData item) {
        ViewHelpers.setFormattedText(activity, item.gameName, item.prizeDate, titleView);
        ViewHelpers.setTextPair(primaryText, secondaryText, item.prizeName1, item.prizeName2);

        String filename = item.getImageUrl(Compat.isDarkMode(activity));
        // The image field is reassigned from loadImage's return value, and that returned view is
        // what the click wiring and clearing below act on.
        imageView = ViewHelpers.loadImage(activity, imageLoader, rootView, imageView, filename, 300);

        // The button and click listeners are only set up off the daily giveaway page or when the
        // item is not registered; otherwise the button is hidden and the click listeners are cleared.
        if ( (!ServiceLocator.get(NavigationIntents.class).isDailyGiveawayPage(activity)) || (!item.registered) ) {
            ViewHelpers.configureButton(activity, actionButton, typeface, item.registered, item.actionEnabled);
            actionButton.setVisibility(View.VISIBLE);
            ViewHelpers.bindClickListeners(activity, item.registered, imageView, primaryText, secondaryText, rootLayout);
        } else {
            actionButton.setVisibility(View.GONE);
            // Each view is null-checked before clearing. Clearing both the listener and
            // clickability matters when a recycled holder was earlier bound to an item that did
            // show the button and wired clicks.
            for (View v : new View[] {imageView, primaryText, secondaryText, rootLayout}) {
                if (v != null) {
                    v.setOnClickListener(null);
                    v.setClickable(false);
                }
            }
        }
    }
}
