/*
 * Renders a "coming soon" daily giveaway card from a DailyGiveawayGenericBanner read from the
 * fragment arguments. onCreate reads the banner and passes the arguments, helper, count, offset
 * and requestCode to CardActions.configureSection. onCreateView inflates the layout into the
 * inherited container field and styles the four detail views. It then fills the title, countdown,
 * image and action button in that order. The private bind methods read container, banner, context
 * and typeface, so they can only run after onCreate and after the inflation in onCreateView.
 */
package com.es.CEdev.coreFragments.componentFragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.es.CEdev.framework.BillboardBaseFragment;
import com.selveno.domain.models.bannerModels.dailyGiveaway.DailyGiveawayGenericBanner;

import resources.IdRes;
import app.resources.ViewIds;
import app.util.CardActions;

import app.billboard.BannerHelper;
import app.billboard.BillboardView;

public class DailyGiveawayComingSoonBillboardFragment extends BillboardBaseFragment implements BillboardView {

    private TextView titleView;
    private ImageView imageView;
    private TextView firstDetailView;
    private TextView secondDetailView;
    private TextView thirdDetailView;
    private TextView fourthDetailView;
    private Button actionButton;
    private DailyGiveawayGenericBanner banner;
    private BannerHelper bannerHelper;

    private void bindDetails() {
        // The countdown for banner.gameStart writes into all four detail views, so each of them
        // must already be found before this call.
        CardActions.startCountdown(banner.gameStart, "DailyGiveawayComingSoonFragment", context,
                firstDetailView, secondDetailView, thirdDetailView, fourthDetailView, listener);
    }

    private void bindActionButton() {
        // The button is looked up here rather than with the other views, which relies on container
        // already holding the inflated layout.
        actionButton = container.findViewById(IdRes.coming_soon_action_button);
        actionButton.setTypeface(typeface);
        // How the button is set up depends on banner.registered.
        CardActions.bindActionButton(actionButton, getActivity(), banner.registered);
    }

    private void loadImage() {
        // The image source is the inherited title field, and the load is given the container as
        // well as the image view.
        BannerHelper.loadBanner(context, presenter, container, imageView, title);
    }

    private void bindTitle() {
        String formattedTitle = CardActions.formatLabel(banner.gameName, context);
        titleView.setText(formattedTitle);
    }

    @Override
    protected int getLayoutId() {
        return ViewIds.fragment_daily_giveaway_coming_soon;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        bannerHelper = new BannerHelper(this);
        Bundle args = getArguments();
        // The arguments must be present and carry this parcel, because every bind method
        // dereferences banner without a check.
        banner = args.getParcelable("daily_giveaway_data");
        CardActions.configureSection(getActivity(), args, bannerHelper, this, count,
                offset, requestCode);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup root,
                             @Nullable Bundle savedInstanceState) {
        // Storing the inflated layout in the inherited container field is what lets the bind
        // methods find their views.
        container = (ViewGroup) inflater.inflate(getLayoutId(), root, false);

        titleView = container.findViewById(IdRes.coming_soon_title);

        firstDetailView = container.findViewById(IdRes.coming_soon_first_detail);
        firstDetailView.setTypeface(typeface);
        secondDetailView = container.findViewById(IdRes.coming_soon_second_detail);
        secondDetailView.setTypeface(typeface);
        thirdDetailView = container.findViewById(IdRes.coming_soon_third_detail);
        thirdDetailView.setTypeface(typeface);
        fourthDetailView = container.findViewById(IdRes.coming_soon_fourth_detail);
        fourthDetailView.setTypeface(typeface);

        bindTitle();
        bindDetails();
        loadImage();
        bindActionButton();

        return container;
    }
}
