/*
 * Shows a giveaway dialog with an image loaded from a URL, a play button, a skip button and a
 * toolbar whose navigation icon closes it. newInstance packs the image URL and game id into the
 * arguments bundle, and onCreate reads them back, defaulting to empty strings. onCreateView
 * inflates the layout, fetches the preferences store and wires the buttons. Skip and the toolbar
 * close both track an analytics event, call recordDismissal and dismiss the dialog, while play
 * starts a route screen and leaves the dialog open. The store field is first set in onCreateView,
 * so recordDismissal depends on the view having been created.
 */
package com.es.CEdev.coreFragments;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;

import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.DialogFragment;

import app.navigation2.NavigationIntents;
import resources.IdRes;
import app.resources.ViewIds;
import app.util.AppPreferences;
import app.util.GlideImageLoader;

import analytics.Analytics;

import koin.locator.ServiceLocator;

/**
 * Dialog with the information about the daily giveaway.
 */
public class DailyGiveawayDialogFragment extends DialogFragment
{

    private Toolbar toolbar;
    private String imageUrl;
    private String gameId;
    private GlideImageLoader imageLoader;
    private AppPreferences store;

    /**
     * The bundle keys written here must match the ones read in onCreate, so both places change
     * together.
     */
    public static DailyGiveawayDialogFragment newInstance(String imageUrl, String gameId)
    {
        Bundle args = new Bundle();
        args.putString("dailyGiveawayPopupImage", imageUrl);
        args.putString("dailyGiveawayPopupGameId", gameId);
        DailyGiveawayDialogFragment fragment = new DailyGiveawayDialogFragment();
        fragment.setArguments(args);
        return fragment;
    }

    View.OnClickListener onPlayClickListener = new View.OnClickListener()
    {
        @Override
        public void onClick(View view)
        {

            // getActivity() returns null once the fragment is detached, and the click is then
            // ignored instead of building an intent with no context.
            if (getActivity() != null)
            {
                NavigationIntents intents = ServiceLocator.get(NavigationIntents.class);
                Intent myIntent = intents.createRouteIntent(getActivity(), true);
                startActivity(myIntent);
            }
        }
    };

    View.OnClickListener onSkipClickListener = new View.OnClickListener()
    {
        @Override
        public void onClick(View view)
        {

            Analytics.track("Giveaway Popup Skip");
            recordDismissal();
            dismiss();
        }
    };

    {
        // "Don't show until next game" listener; it is not attached to any view.
        new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {

                // Sets the until-next-game flag together with the current game id and clears the
                // hours flag, the reverse of what recordDismissal does.
                store.setDailyGiveawayDontShowUntilNextGame(getActivity(), true);
                store.setDailyGiveAwayGameId(getActivity(), gameId);
                if (store.isDailyGiveawayDontShowInHours(getActivity())) {
                    store.setDailyGiveawayDontShowInHours(getActivity(), false);
                }
                dismiss();
            }
        };
    }

    /**
     * After this call the hours flag is true and the until-next-game flag is false, so only one
     * suppression mode is set; it reads the store field assigned in onCreateView.
     */
    public void recordDismissal()
    {
        store.setDailyGiveawayDontShowInHours(getActivity(), true);
        if (store.isDailyGiveawayDontShowUntilNextGame(getActivity()))
        {
            store.setDailyGiveawayDontShowUntilNextGame(getActivity(), false);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        // Missing arguments become empty strings, which onCreateView tests with isEmpty before
        // loading the image.
        imageUrl = getArguments() != null ? getArguments().getString("dailyGiveawayPopupImage",
                "") : "";
        gameId = getArguments() != null ? getArguments().getString("dailyGiveawayPopupGameId",
                "") : "";
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState)
    {
        Dialog dialog = super.onCreateDialog(savedInstanceState);
        // Removes the window title so only the inflated layout shows; a window feature has to be
        // requested before content is set on the dialog.
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);

        return dialog;
    }


    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState)
    {
        View parent = inflater.inflate(ViewIds.dialog_daily_giveaway, container, false);


        ImageView imageView = parent.findViewById(IdRes.daily_giveaway_image);
        imageLoader = new GlideImageLoader(getActivity());
        // store is first assigned here, and recordDismissal and the listeners that call it rely on
        // this having run.
        store = ServiceLocator.get(AppPreferences.class);
        // An empty URL skips loading, which leaves the ImageView showing whatever the layout
        // provides.
        if (!imageUrl.isEmpty()) {
            imageLoader.loadUrlSafely(getActivity(), imageUrl, imageView);
        }
        toolbar = parent.findViewById(IdRes.daily_giveaway_toolbar);
        Button btnPlay = parent.findViewById(IdRes.daily_giveaway_play_button);
        Button btnSkip = parent.findViewById(IdRes.daily_giveaway_skip_button);

        btnPlay.setOnClickListener(onPlayClickListener);
        btnSkip.setOnClickListener(onSkipClickListener);

        return parent;
    }

    @Override
    public void onResume()
    {
        super.onResume();
        // Runs on every resume, so coming back to the dialog from another screen is tracked again.
        Analytics.track("Giveaway Popup");
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState)
    {
        super.onViewCreated(view, savedInstanceState);
        // toolbar was looked up in onCreateView, which runs before this method.
        toolbar.setNavigationOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                Analytics.track("Giveaway Popup Close");
                recordDismissal();
                dismiss();
            }
        });
    }

}
