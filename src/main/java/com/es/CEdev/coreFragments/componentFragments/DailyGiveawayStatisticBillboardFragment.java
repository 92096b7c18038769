/*
 * Renders the daily giveaway statistic card. onCreate reads a DailyGiveawayGenericBanner from the
 * arguments and configures the section through CardActions. onCreateView inflates the layout and
 * finds the six views. ViewStyler then fills a welcome title, the point counts and the action
 * button. This class sets no click listeners itself.
 */
package com.es.CEdev.coreFragments.componentFragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.es.CEdev.framework.BillboardBaseFragment;
import com.selveno.domain.models.bannerModels.dailyGiveaway.DailyGiveawayGenericBanner;

import resources.IdRes;
import app.resources.ViewIds;
import app.util.CardActions;
import app.util.ViewStyler;

import app.billboard.BannerHelper;
import app.billboard.BillboardView;

public class DailyGiveawayStatisticBillboardFragment extends BillboardBaseFragment implements BillboardView {

    private TextView titleView;
    private TextView countView;
    private TextView rankView;
    private TextView labelView;
    private TextView subtitleView;
    private Button actionButton;
    private DailyGiveawayGenericBanner banner;
    private BannerHelper bannerHelper;

    @Override
    protected int getLayoutId() {
        return ViewIds.fragment_daily_giveaway_statistic;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        bannerHelper = new BannerHelper(this);
        Bundle args = getArguments();
        // The key differs from the one used by the coming soon and prize cards. The arguments must
        // carry it, because onCreateView dereferences banner without a check.
        banner = args.getParcelable("dg_statistics_card");

        CardActions.configureSection(getActivity(), args, bannerHelper, this, count,
                offset, requestCode);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup root,
                             @Nullable Bundle savedInstanceState) {
        container = (ViewGroup) inflater.inflate(getLayoutId(), root, false);

        titleView = container.findViewById(IdRes.statistic_title);
        countView = container.findViewById(IdRes.statistic_count);
        rankView = container.findViewById(IdRes.statistic_rank);
        labelView = container.findViewById(IdRes.statistic_label);
        actionButton = container.findViewById(IdRes.statistic_action_button);
        subtitleView = container.findViewById(IdRes.statistic_subtitle);

        // The title is filled without any banner data.
        ViewStyler.showWelcomeText(context, titleView);
        // The weekly, bonus and grand prize points are set together across the subtitle, count,
        // rank and label views.
        ViewStyler.setCountTexts(context, subtitleView, countView, rankView, labelView,
                banner.weeksPoints, banner.bonusPoints, banner.grandPrizePoints);
        // The button's setup depends only on entryBonusEarned from the banner.
        ViewStyler.configureActionButton(getActivity(), context, typeface, actionButton,
                banner.entryBonusEarned);

        return container;
    }
}
