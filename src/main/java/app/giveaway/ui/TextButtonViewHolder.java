/*
 * Fills a points summary row. The constructor binds six views and loads the regular typeface once.
 * Each bind shows the welcome text, writes the week's, bonus and grand-prize point counts into
 * four text views, and configures the action button from the item's enabled flag.
 */
package app.giveaway.ui;

import android.app.Activity;
import android.graphics.Typeface;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.selveno.domain.models.genericLayout.GenericModuleData;

import resources.IdRes;
import app.util.FontLoader;
import app.util.ViewStyler;

public class TextButtonViewHolder extends RecyclerView.ViewHolder {

    private View rootView;

    private TextView subtitleView;
    private TextView titleView;
    private TextView detailView;
    private TextView footerView;
    private TextView statusView;
    private Button actionButton;

    private Activity activity;
    private Typeface typeface;

    public TextButtonViewHolder(@NonNull View rootView, Activity activity) {
        super(rootView);
        this.rootView = rootView;
        this.activity = activity;
        bindViews();
        // Loaded after bindViews and kept for every bind, where the button configuration uses it.
        this.typeface = FontLoader.getRegularTypeface(activity);
    }

    public void bind(GenericModuleData item) {
        ViewStyler.showWelcomeText(activity, subtitleView);
        ViewStyler.setCountTexts(activity, titleView, detailView, footerView, statusView,
                item.weeksPoints, item.bonusPoints, item.grandPrizePoints);
        // The activity is passed twice, filling two separate parameters of the styler.
        ViewStyler.configureActionButton(activity, activity, typeface, actionButton, item.actionEnabled);
    }

    /**
     * Public, but the constructor already calls it. Later calls only repeat the same lookups on
     * the same root view.
     */
    public void bindViews() {
        subtitleView = rootView.findViewById(IdRes.text_button_subtitle);
        detailView = rootView.findViewById(IdRes.text_button_detail);
        footerView = rootView.findViewById(IdRes.text_button_footer);
        statusView = rootView.findViewById(IdRes.text_button_status);
        actionButton = rootView.findViewById(IdRes.text_button_action);
        titleView = rootView.findViewById(IdRes.text_button_title);
    }
}
