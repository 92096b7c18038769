/*
 * Fills a list row with a title, subtitle and icon, and passes taps on the row's root layout to a
 * listener the caller supplies. Both constructors look up the same views and apply the regular
 * font. The first then calls bind. The second calls bindDescribed, which also sets accessibility
 * labels. Either method can be called again later to show other values in the same views.
 */
package app.genericmodule;

import com.selveno.presentation.R;
import app.util.FontLoader;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

/**
 * A class that extends the RecyclerView view holder superclass and displays the
 * the information for button to load and details
 */
public class IconRowViewHolder extends RecyclerView.ViewHolder {

    /**
     * A text view object.
     */
    private TextView titleView;

    /**
     * A text view object.
     */
    private TextView subtitleView;

    /**
     * An image view object.
     */
    private ImageView iconView;

    /**
     * A layout object.
     */
    private LinearLayout rootLayout;

    /**
     * The constructor.
     *
     * @param itemView An item view object.
     * @param context  An activity context.
     */
    public IconRowViewHolder(View itemView, Context context, int resIcon, String subTitle, String title, View.OnClickListener onClickListener) {
        super(itemView);

        titleView = itemView.findViewById(R.id.rowTitleText);
        titleView.setTypeface(FontLoader.getRegularTypeface(context));

        subtitleView = itemView.findViewById(R.id.rowSubtitleText);
        subtitleView.setTypeface(FontLoader.getRegularTypeface(context));

        iconView = (ImageView) itemView.findViewById(R.id.iconImageView);
        rootLayout = (LinearLayout) itemView.findViewById(R.id.rootLayout);
        // The listener is attached to the whole root layout, so a tap anywhere in the row triggers
        // it, not just a tap on the icon or the text.
        rootLayout.setOnClickListener(onClickListener);

        // Runs after every view lookup above, because bind writes into those fields.
        bind(resIcon, subTitle, title);
    }

    /**
     * The constructor.
     *
     * @param itemView An item view object.
     * @param context  An activity context.
     */
    public IconRowViewHolder(View itemView, Context context, int resIcon, String subTitleContentDescriptor, String titleContentDescriptor, String iconContentDescription, String subTitle, String title, View.OnClickListener onClickListener) {
        // Takes the same inputs as the first constructor plus three content descriptions, one each
        // for the subtitle, title and icon views.
        super(itemView);

        titleView = itemView.findViewById(R.id.rowTitleText);
        titleView.setTypeface(FontLoader.getRegularTypeface(context));

        subtitleView = itemView.findViewById(R.id.rowSubtitleText);
        subtitleView.setTypeface(FontLoader.getRegularTypeface(context));

        iconView = (ImageView) itemView.findViewById(R.id.iconImageView);
        rootLayout = (LinearLayout) itemView.findViewById(R.id.rootLayout);
        rootLayout.setOnClickListener(onClickListener);

        bindDescribed(context, resIcon, subTitleContentDescriptor, titleContentDescriptor, iconContentDescription, subTitle, title);
    }

    /**
     * Can be called again to rebind a reused holder. Content descriptions set earlier by
     * bindDescribed are left as they were.
     */
    public void bind(int resIcon, String subTitle, String title) {
        titleView.setText(title);
        subtitleView.setText(subTitle);
        iconView.setImageResource(resIcon);
    }

    /**
     * Each text or icon gets its own content description, so a screen reader can read a label that
     * differs from the visible text.
     */
    public void bindDescribed(Context context, int resIcon, String subTitleContentDescriptor, String titleContentDescriptor, String iconContentDescription, String subTitle, String title) {
        titleView.setText(title);
        titleView.setContentDescription(titleContentDescriptor);
        subtitleView.setText(subTitle);
        subtitleView.setContentDescription(subTitleContentDescriptor);
        iconView.setImageResource(resIcon);
        iconView.setContentDescription(iconContentDescription);
    }
}
