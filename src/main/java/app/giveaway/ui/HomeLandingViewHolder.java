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
import androidx.recyclerview.widget.RecyclerView;

import com.selveno.domain.models.genericLayout.GenericModuleData;

import koin.locator.ServiceLocator;
import app.billboard.BannerHelper;
import logging.Logger;
import app.navigation2.NavigationIntents;
import resources.ColorRes;
import resources.IdRes;
import app.util.CardActions;
import app.util.Compat;
import app.util.FontLoader;
import app.util.GlideImageLoader;

/**
 * ViewHolder for the daily giveaway home feature card.
 */
public class HomeLandingViewHolder extends RecyclerView.ViewHolder {

    /**
     * Countdown text.
     */
    private TextView daysLabel;
    /**
     * Countdown text.
     */
    private TextView hoursLabel;
    /**
     * Countdown text.
     */
    private TextView minutesLabel;
    /**
     * Countdown text.
     */
    private TextView secondsLabel;
    /**
     * Top bar of the card.
     */
    LinearLayout topBar;
    /**
     * Row hidden when the views are bound.
     */
    LinearLayout hiddenRow;
    /**
     * Status text.
     */
    private TextView statusText;
    /**
     * Image view.
     */
    private ImageView image;
    /**
     * Action button.
     */
    private Button button;
    /**
     * Global activity reference.
     */
    private Activity activity;
    /**
     * View of the holder.
     */
    private View itemView;

    /**
     * Loaded once per holder and shared by the countdown labels and the button.
     */
    private Typeface typeface;

    private Logger logger;
    private GlideImageLoader imageLoader;

    /**
     * Holds on to view references.
     *
     * @param itemView The row item.
     * @param activity The global activity.
     */
    public HomeLandingViewHolder(@NonNull View itemView, Activity activity) {
        super(itemView);
        this.itemView = itemView;
        this.activity = activity;
        imageLoader = ServiceLocator.get(GlideImageLoader.class);
        // The typeface must be set before bindViews, which applies it to the labels.
        typeface = FontLoader.getTypeface(activity);
        bindViews(itemView);
        // Analytics is fetched after bindViews, so bindViews must not use it. It is only needed by
        // bind.
        logger = ServiceLocator.get(Logger.class);

    }

    /**
     * Looks up the child views and applies their initial styling.
     *
     * @param view The row items.
     */
    private void bindViews(View view) {

        topBar = (LinearLayout) itemView.findViewById(IdRes.giveawayTopBar);
        // findViewById reads from the itemView field, not the view parameter. Both hold the same
        // view because the constructor assigns the field first.
        topBar.setBackgroundColor(activity.getResources().getColor(ColorRes.cardBackground));
        daysLabel = (TextView) itemView.findViewById(IdRes.countdownLabel1);
        daysLabel.setTypeface(typeface);
        hoursLabel = (TextView) itemView.findViewById(IdRes.countdownLabel2);
        hoursLabel.setTypeface(typeface);
        minutesLabel = (TextView) itemView.findViewById(IdRes.countdownLabel3);
        minutesLabel.setTypeface(typeface);
        secondsLabel = (TextView) itemView.findViewById(IdRes.countdownLabel4);
        secondsLabel.setTypeface(typeface);
        hiddenRow = (LinearLayout) itemView.findViewById(IdRes.giveawayHiddenRow);
        // The row starts hidden on every new holder. bind never shows it again.
        hiddenRow.setVisibility(View.GONE);
        statusText = (TextView) itemView.findViewById(IdRes.giveawayStatus);
        // Text colour, and off the home page the size of 14 dp, is fixed when the holder
        // is created. It does not change per bind.
        if (ServiceLocator.get(NavigationIntents.class).isHomePage(activity)) {
            statusText.setTextColor(activity.getResources().getColor(ColorRes.statusTextActive));
        } else {
            statusText.setTextColor(activity.getResources().getColor(ColorRes.statusTextDefault));
            statusText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
        }
        image = (ImageView) itemView.findViewById(IdRes.giveawayImage);
        button = (Button) itemView.findViewById(IdRes.giveawayButton);
        button.setTypeface(typeface);

    }

    /**
     * Format, add and update all views in a row based on data from the current row item.
     *
     * @param data The generic row data item.
     */
    public void bind(GenericModuleData data) {
        BannerHelper.loadBanner(activity, imageLoader, this.itemView, image, data.getImageUrl(Compat.isDarkMode(activity)));
        String source = "Home Landing Page";
        // The countdown is tagged with this source string in the log.
        CardActions.startCountdown(data.gameStart, source, activity, daysLabel, hoursLabel, minutesLabel, secondsLabel, logger);
        CardActions.bindActionButton(button, activity, data.registered);
        String statusLabel = CardActions.formatLabel(data.gameName, activity);
        statusText.setText(statusLabel);
    }

}
