package app.giveaway.ui;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Build;
import android.os.Bundle;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.selveno.domain.models.giveaway.DailyGiveawayLeaderBoard;
import com.selveno.domain.models.giveaway.DailyGiveawayLeaderBoardMember;

import java.util.List;

import callbacks.Callback;
import koin.locator.ServiceLocator;
import giveaway.LeaderBoardEvent;
import app.domain.LandingType;
import app.navigation2.NavigationIntents;
import resources.ColorRes;
import resources.IdRes;
import resources.StringRes;
import app.resources.ViewIds;
import rx.Subscription;
import app.services.DailyGiveawayPresenter;
import app.services.EntitlementPopUp;
import app.data.BaseViewModel;
import app.util.AppPreferences;
import app.util.AuthNavigator;
import app.util.CardActions;
import app.util.FontLoader;

/**
 * This is the controller for binding data to the leader board control
 * in daily giveaways.
 */
public class LeaderBoardViewHolder extends RecyclerView.ViewHolder {
    /**
     * This view will hold the name of the
     * leader boarder component.
     */
    private TextView titleText;
    /***
     * This view will hold information
     * about the user records.
     */
    private TextView actionText;
    /***
     * The leaders information container.
     */
    private LinearLayout listContainer;
    /**
     * Whether the app is online or not.
     */
    private boolean compact;
    /**
     * The subscription waiting for a leader call back.
     */
    private Subscription boardSubscription;
    /**
     * The subscription waiting for a error callback.
     */
    private Subscription errorSubscription;
    /**
     * The ui thread activity.
     */
    private Activity activity;
    /**
     * Font type to be used for leader names.
     */
    private Typeface nameTypeface;
    /**
     * Font type to be used for leader ranking.
     */
    private Typeface rankTypeface;
    /**
     * The view representing the leader board.
     */
    private View rootView;
    /**
     * The click event for viewing all leaders.
     */
    @NonNull
    private View.OnClickListener viewAllClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            Intent intent = ServiceLocator.get(NavigationIntents.class).createFeedbackIntent(activity);
            Bundle args = new Bundle();
            LandingType landingPageType = LandingType.LEADER_BOARD;
            args.putSerializable("landingTypeKey", landingPageType);
            intent.putExtra("bundleKey", args);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            activity.startActivity(intent);
        }
    };
    /**
     * This explain what happens when
     * a user tap the join give away text.
     */
    private View.OnClickListener joinClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            AuthNavigator.startLogin(activity);
        }
    };
    /**
     * Called once the leader board call backs.
     */
    private Callback<LeaderBoardEvent> boardCallback = new Callback<LeaderBoardEvent>() {
        @Override
        public void call(LeaderBoardEvent results) {
            // Unsubscribing first keeps a single request from being handled twice. It also closes
            // the pop-up that subscribe opened.
            unsubscribe();
            DailyGiveawayLeaderBoard board = results.leaderBoard;

            if (compact) {
                renderJoinButton(board);
                renderViewAll(results);
            }

            renderBoard(board);
        }
    };
    /**
     * Handle the leader errors triggered by the api.
     */
    private Callback<Object> errorCallback = new Callback<Object>() {
        @Override
        public void call(Object o) {
            // Both subscriptions are dropped on error, so a later load must subscribe again.
            unsubscribe();
            Toast.makeText(activity, activity.getString(StringRes.leaderBoardError), Toast.LENGTH_SHORT).show();
        }
    };

    /**
     * Initialize the holds with some values.
     *
     * @param rootView The view holding all the leader board info.
     * @param activity The ui holding the leader board component.
     */
    public LeaderBoardViewHolder(@NonNull View rootView, Activity activity) {
        super(rootView);
        this.rootView = rootView;
        this.activity = activity;
        // Fixed for the life of the holder: compact on the daily giveaway page, read once when the
        // holder is created.
        this.compact = ServiceLocator.get(NavigationIntents.class).isDailyGiveawayPage(activity);
        this.nameTypeface = FontLoader.getTypeface(activity);
        this.rankTypeface = FontLoader.getAltTypeface(activity);
        findViews(rootView);
    }

    /**
     * Call the giveaway presenter to retrieve leaders for display.
     */
    private void subscribe() {
        // .obtain an instance of the give away api
        DailyGiveawayPresenter api = ServiceLocator.get(DailyGiveawayPresenter.class);
        // Show the entitlement pop-up
        EntitlementPopUp popup = ServiceLocator.get(EntitlementPopUp.class);
        popup.show(activity);
        // . . .set compact to five items
        int total = 50;
        if (compact) {
            total = 5;
        }
        // . . .listen for the result and the error
        if (boardSubscription != null) boardSubscription.unsubscribe();
        if (errorSubscription != null) errorSubscription.unsubscribe();
        boardSubscription = api.leaderboardResult.subscribe(boardCallback);
        errorSubscription = api.leaderboardError.subscribe(errorCallback);

        AppPreferences appPreferences = ServiceLocator.get(AppPreferences.class);
        // Allows to show preview date.
        String showPreviewDate = !appPreferences.getShowPreviewDate(activity).isEmpty() ? appPreferences.getShowPreviewDate(activity) : null;

        api.loadLeaderboardParticipants(total, showPreviewDate);
    }

    /**
     * Cache a reference to the controls for later use.
     */
    private void findViews(View view) {
        titleText = (TextView) view.findViewById(IdRes.leaderBoardTitle);
        actionText = (TextView) view.findViewById(IdRes.leaderBoardViewAll);
        listContainer = (LinearLayout) view.findViewById(IdRes.leaderBoardList);
    }

    /**
     * Hide the pop-up and unsubscribe from api call back events.
     */
    public void unsubscribe() {
        //Hide the pop-up.
        ServiceLocator.get(EntitlementPopUp.class).dismiss();
        // Unsubscribe.
        errorSubscription.unsubscribe();
        // Both subscriptions are assumed to be set, so calling this before subscribe() throws.
        boardSubscription.unsubscribe();
    }

    /**
     * Update the views with some information from the leader board.
     *
     * @param board The leader board information.
     */
    private void renderBoard(DailyGiveawayLeaderBoard board) {
        // . . .if there are items render all the members list with their info
        int total = board.leaders.size();
        // An empty board leaves both the rows and the height unchanged.
        if (total > 0) {
            renderMembers(board.leaders);
            updateListHeight(total);
        }
    }

    /**
     * Show the button to call to allows a user to view all the leaders.
     *
     * @param results The response from the call back.
     */
    private void renderViewAll(LeaderBoardEvent results) {
        // set the view all to be visible if on the daily giveaway page and the response size is 5
        int visibility = ServiceLocator.get(NavigationIntents.class).isDailyGiveawayPage(activity) && results.leaderBoard.leaders.size() == 5 ? View.VISIBLE : View.GONE;
        actionText.setVisibility(visibility);
        actionText.setOnClickListener(viewAllClick);
    }

    /**
     * Load container with leader information.
     *
     * @param members The leaders information.
     */
    private void renderMembers(List<DailyGiveawayLeaderBoardMember> members) {
        listContainer.removeAllViews();

        LayoutInflater layoutInflater = LayoutInflater.from(activity);
        for (int i = 0; i < members.size(); i++) {
            DailyGiveawayLeaderBoardMember member = members.get(i);
            int layoutId = compact ? ViewIds.leaderRowCompact : ViewIds.leaderRow;
            // Rows are inflated without a parent, so layout params set on the row's root element
            // are dropped.
            View memberView = layoutInflater.inflate(layoutId, null, false);

            if (!compact) {
                TextView rankView = (TextView) memberView.findViewById(IdRes.leaderRank);
                rankView.setTypeface(rankTypeface);
                // Ranks are 1-based and follow list order. For example, index 0 shows "1.".
                rankView.setText(String.format("%s.", String.valueOf(i + 1)));
            }

            TextView nameView = (TextView) memberView.findViewById(IdRes.leaderName);
            nameView.setTypeface(nameTypeface);
            Button shareButton = (Button) memberView.findViewById(IdRes.leaderShareButton);
            shareButton.setTypeface(nameTypeface);
            TextView pointsView = (TextView) memberView.findViewById(IdRes.leaderPoints);

            pointsView.setTypeface(rankTypeface);
            nameView.setText(member.name);
            Integer grandPrizePoints = member.grandPrizePoints;

            // A missing points value replaces the points text with a share button.
            if (grandPrizePoints != null) {
                pointsView.setText(activity.getString(StringRes.leaderPoints, grandPrizePoints));
            } else {
                pointsView.setVisibility(View.GONE);
                shareButton.setVisibility(View.VISIBLE);
                shareButton.setOnClickListener(CardActions.createShareListener(activity));
            }


            listContainer.addView(memberView);
        }
    }

    /**
     * Configure the join button.
     *
     * @param board The group of leaders.
     */
    private void renderJoinButton(DailyGiveawayLeaderBoard board) {
        // . . .if the user is not registered, the user needs to be able to join
        BaseViewModel scope = ServiceLocator.get(BaseViewModel.class);
        boolean hasSurrogate = scope.isRegistered();
        // A null registered value counts as not registered, so the empty board from load() falls
        // into this branch.
        boolean currentlyRegistered = board.registered != null ? board.registered : false;
        if (!hasSurrogate) {
            String message = activity.getResources().getString(StringRes.joinGiveaway);
            titleText.setText(message);
            titleText.setTextColor(ContextCompat.getColor(activity, ColorRes.linkText));
            titleText.setOnClickListener(joinClick);
            titleText.setEnabled(true);
        } else if (currentlyRegistered) {
            // otherwise, this user has entered the give away
            int totalPoints = board.totalBonusPoints != null ? board.totalBonusPoints : 0;
            String tag = activity.getResources().getString(StringRes.registeredPoints, totalPoints);
            // Html.fromHtml(String) is deprecated from API 24, so the version with flags is used
            // on N and later.
            CharSequence message = Build.VERSION.SDK_INT >= Build.VERSION_CODES.N ? Html.fromHtml(tag, Html.FROM_HTML_MODE_LEGACY) : Html.fromHtml(tag);
            titleText.setText(message);
            int color = ContextCompat.getColor(activity, ColorRes.textInactive);
            titleText.setTextColor(color);
            titleText.setEnabled(false);
        } else {
            // the user has not registered yet, show previous action copy
            String message = activity.getResources().getString(StringRes.notRegistered);
            titleText.setText(message);
            int color = ContextCompat.getColor(activity, ColorRes.textInactive);
            titleText.setTextColor(color);
            titleText.setEnabled(false);
        }

    }

    /**
     * Resize the element to show the leader board.
     *
     * @param total The leaders number.
     */
    private void updateListHeight(final int total) {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                //Resize the leader board.
                RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) rootView.getLayoutParams();
                // The zero branch is never taken, because renderBoard only calls this when total
                // is greater than 0.
                params.height = total == 0 ? 0 : RecyclerView.LayoutParams.WRAP_CONTENT;
                rootView.setLayoutParams(params);
            }
        });
    }

    /**
     * Load some information about the leader board to feed its view.
     */
    public void load() {
        // create block with untouched data
        DailyGiveawayLeaderBoard emptyBoard = new DailyGiveawayLeaderBoard();

        // Puts the join or registration text in place before the network result arrives.
        if (compact)
            renderJoinButton(emptyBoard);

        subscribe();
    }
}
