/*
 * Static helpers for card views. They choose a click listener from the hasAction flag and attach
 * it to a card's parts or its button, set formatted or paired text, and pass image loading through
 * to BannerHelper.
 */
package app.util;

import android.content.Context;
import android.graphics.Typeface;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import app.billboard.BannerHelper;
import resources.StringRes;

/**
 * Helper utilities for view creation and configuration.
 */
public class ViewHelpers {


    public static View.OnClickListener getClickListener(Context context, boolean hasAction) {
        // Without an action the card opens an activity; with one it uses the home click listener.
        return !hasAction ? CardActions.createOpenActivityListener(context)
                : CardActions.createHomeClickListener(context);
    }

    public static void bindClickListeners(Context context, boolean hasAction, ImageView imageView, TextView titleText, TextView bodyText, ConstraintLayout dynamicContentFrame) {
        // One listener instance is shared by all four views, so tapping any part of the card does
        // the same thing.
        View.OnClickListener cardActionListener = getClickListener(context, hasAction);

        imageView.setOnClickListener(cardActionListener);
        titleText.setOnClickListener(cardActionListener);
        bodyText.setOnClickListener(cardActionListener);
        dynamicContentFrame.setOnClickListener(cardActionListener);
    }

    /**
     * Sets the body text using two strings.
     */
    public static void setFormattedText(Context context, String label, String value, TextView bodyText) {
        // The label and value are passed in this order as format arguments to the FORMATTED_PAIR
        // resource.
        String formattedText = context.getResources().getString(
                StringRes.FORMATTED_PAIR,
                label,
                value
        );

        bodyText.setText(formattedText);
    }

    /**
     * Loads an image into the given view through BannerHelper.
     */
    public static ImageView loadImage(Context context, GlideImageLoader imageLoader, View dynamicContentFrame, ImageView fullSizeImageView, String imageUrl, int color) {
        return BannerHelper.loadImage(
                context,
                imageLoader,
                dynamicContentFrame,
                fullSizeImageView,
                imageUrl,
                color);
    }

    /**
     * Configures a button with typeface, text, and listener.
     */
    public static void configureButton(Context context, Button actionButton, Typeface typeface,boolean hasAction,boolean isPrimaryTask) {
        actionButton.setTypeface(typeface);

        View.OnClickListener actionListener = getClickListener(context, hasAction);

        // Without an action the text is left unchanged. With one, a non-primary task gets the
        // default text and a primary task the alternate text.
        String buttonText = hasAction
                ? context.getResources().getString(!isPrimaryTask
                ? StringRes.BUTTON_TEXT_DEFAULT
                : StringRes.BUTTON_TEXT_ALTERNATE)
                : "";

        if (!buttonText.isEmpty()) {
            actionButton.setText(buttonText);
        }

        // Set in both cases, so even a button without an action opens an activity when clicked.
        actionButton.setOnClickListener(actionListener);
    }

    /**
     * Sets title and body text on two TextViews.
     */
    public static void setTextPair(TextView titleText, TextView bodyText, String title, String body) {
        titleText.setText(title);
        bodyText.setText(body);
    }
}
