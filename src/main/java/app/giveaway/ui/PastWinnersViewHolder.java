package app.giveaway.ui;

import android.app.Activity;
import android.graphics.Typeface;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.selveno.domain.models.genericLayout.GenericModuleData;
import com.selveno.domain.models.giveaway.DailyGiveawayPastWinner;

import java.util.List;

import koin.locator.ServiceLocator;
import resources.IdRes;
import app.resources.ViewIds;
import app.util.FontLoader;
import app.util.GlideImageLoader;

/**
 * Controller for the past winners module.
 */
public class PastWinnersViewHolder extends RecyclerView.ViewHolder {

    /**
     * View holding the past winners.
     */
    private LinearLayout winnersContainer;
    /**
     * The rich activity responsible of loading this holder.
     */
    private Activity activity;
    /**
     * The view for the past winners window.
     */
    private View rootView;
    /**
     * The parent window view.
     */
    private View parentView;
    /**
     * Font type to be used for name display.
     */
    private Typeface nameTypeface;
    /**
     * Handle image loading/downloading.
     */
    private GlideImageLoader imageLoader;

    /**
     * Initialize all views and objects with initial data.
     *
     * @param rootView   The representation of the view for the list block.
     * @param activity   Current ui thread.
     * @param parentView The parent view of the element
     */
    public PastWinnersViewHolder(@NonNull View rootView, Activity activity, View parentView) {
        super(rootView);

        this.activity = activity;
        this.rootView = rootView;
        this.parentView = parentView;
        this.nameTypeface = FontLoader.getTypeface(activity);
        this.imageLoader = ServiceLocator.get(GlideImageLoader.class);
        // find interface controls
        findViews(rootView);
    }

    /**
     * Show a pop-up window with larger image.
     *
     * @param winner The winner representation.
     * @param view   image representing the winner.
     * @return click listener for the event.
     */
    @NonNull
    private View.OnClickListener winnerClick(final DailyGiveawayPastWinner winner, final ImageView view) {
        return new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showWinnerPopup(view, winner);
            }
        };
    }

    /**
     * Cache references to the controls for later use.
     */
    private void findViews(View view) {
        winnersContainer = (LinearLayout) view.findViewById(IdRes.pastWinnersList);
    }

    /**
     * Show the past winners list.-
     *
     * @param items The winners.
     */
    private void renderWinners(List<DailyGiveawayPastWinner> items) {
        // remove all old rows from the container
        winnersContainer.removeAllViews();

        LayoutInflater layoutInflater = LayoutInflater.from(activity);

        // . . .loop the winners to show
        for (DailyGiveawayPastWinner winner : items) {
            // Rows are inflated without a parent, so layout params set on the row's root element
            // are dropped.
            View row = layoutInflater.inflate(ViewIds.pastWinnerRow, null, false);
            TextView nameView = (TextView) row.findViewById(IdRes.pastWinnerName);
            ImageView image = (ImageView) row.findViewById(IdRes.pastWinnerImage);
            nameView.setTypeface(nameTypeface);
            nameView.setText(winner.winnersName);
            imageLoader.loadUrlSafely(activity, winner.image, image);

            // The listener keeps this winner and its thumbnail, so each row opens its own popup.
            row.setOnClickListener(winnerClick(winner, image));
            winnersContainer.addView(row);
        }
    }

    /**
     * Display a popup with detail on the winner.
     *
     * @param imageView Old view to be expanded.
     * @param winner    Winner information.
     */
    private void showWinnerPopup(final View imageView, DailyGiveawayPastWinner winner) {
        // create popup for the past winners and initialize
        View layout = activity.getLayoutInflater().inflate(ViewIds.winnerPopup, null);
        // The full-screen popup is built anew on every tap and is closed only by its close bar.
        final PopupWindow popupWindow = new PopupWindow(layout, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);

        // create close event handle for the popup
        LinearLayout closeBar = (LinearLayout) layout.findViewById(IdRes.popupCloseBar);
        closeBar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popupWindow.dismiss();
            }
        });

        ImageView imageView2 = (ImageView) layout.findViewById(IdRes.popupImage);
        // The popup loads the same URL again rather than reusing the thumbnail's drawable.
        imageLoader.loadUrlSafely(activity, winner.image, imageView2);

        int[] location = new int[2];

        // Get the x, y location of the image view on screen
        imageView.getLocationOnScreen(location);

        // The popup is anchored by a view found in parentView, which must contain popupAnchor. The
        // screen location measured above does not affect where it is placed.
        popupWindow.showAtLocation((View) parentView.findViewById(IdRes.popupAnchor), Gravity.CENTER, 0, 0);
    }

    /**
     * Resize the view for past winners.
     *
     * @param total Total of winners.
     */
    private void updateHeight(final int total) {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                //Resizing the the view
                RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) rootView.getLayoutParams();
                // The zero branch is never taken, because bind only calls this when total is
                // greater than 0.
                params.height = total == 0 ? 0 : RecyclerView.LayoutParams.WRAP_CONTENT;
                rootView.setLayoutParams(params);
            }
        });
    }

    /**
     * Load information into their respective controls.
     *
     * @param feature The feature to show on the view.
     */
    public void bind(GenericModuleData feature) {
        // winners must not be null. With an empty list, the old rows and height stay in place.
        int total = feature.winners.size();
        // . . .if there are items render all the winners list
        if (total > 0) {
            renderWinners(feature.winners);
            updateHeight(total);
        }
    }
}
