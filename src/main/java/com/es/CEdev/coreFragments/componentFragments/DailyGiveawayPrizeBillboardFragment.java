/*
 * Renders the daily giveaway prize card. onCreate reads the banner and configures the section
 * through CardActions. onCreateView then fills the title, image and the two prize texts. A
 * registered user returns before the claim button is set up, but only on the giveaway page or when
 * there is no activity. Every other case sets up and shows the claim button and binds click
 * listeners on the image, both texts and the footer.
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
import androidx.constraintlayout.widget.ConstraintLayout;

import com.es.CEdev.framework.BillboardBaseFragment;
import com.selveno.domain.models.bannerModels.dailyGiveaway.DailyGiveawayGenericBanner;

import app.navigation2.NavigationIntents;
import resources.IdRes;
import app.resources.ViewIds;
import app.util.CardActions;
import app.util.FontLoader;
import app.util.ViewHelpers;

import koin.locator.ServiceLocator;

import app.billboard.BannerHelper;
import app.billboard.BillboardView;

public class DailyGiveawayPrizeBillboardFragment extends BillboardBaseFragment implements BillboardView {

    private TextView titleView;
    private TextView valueView;
    private TextView descriptionView;
    private ConstraintLayout footerLayout;
    private Button claimButton;
    private ImageView prizeImage;
    private DailyGiveawayGenericBanner banner;
    private BannerHelper bannerHelper;

    @Override
    protected int getLayoutId() {
        return ViewIds.fragment_daily_giveaway_prize;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        bannerHelper = new BannerHelper(this);
        Bundle args = getArguments();
        // This uses the same argument key as the coming soon card, and banner is later
        // dereferenced without a null check.
        banner = args.getParcelable("daily_giveaway_data");
        CardActions.configureSection(getActivity(), args, bannerHelper, this, count,
                offset, requestCode);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup root,
                             @Nullable Bundle savedInstanceState) {
        container = (ViewGroup) inflater.inflate(getLayoutId(), root, false);

        titleView = container.findViewById(IdRes.prize_title);
        valueView = container.findViewById(IdRes.prize_value);
        // The value text uses a typeface from FontLoader, while the claim button gets the
        // inherited typeface.
        valueView.setTypeface(FontLoader.loadTypeface(context));
        descriptionView = container.findViewById(IdRes.prize_description);
        claimButton = container.findViewById(IdRes.prize_claim_button);
        footerLayout = container.findViewById(IdRes.prize_footer);

        // The title is built from both gameName and prizeDate.
        ViewHelpers.setFormattedText(context, banner.gameName, banner.prizeDate, titleView);

        // The helper returns the image view that is stored in prizeImage for the listener binding
        // below. On first creation prizeImage is still null when it is passed in.
        prizeImage = ViewHelpers.loadImage(getActivity(), presenter, container,
                prizeImage, title, 300);

        // prizeName1 goes to the value view and prizeName2 to the description view.
        ViewHelpers.setTextPair(valueView, descriptionView, banner.prizeName1, banner.prizeName2);

        // A registered user on the giveaway page returns early, and so does a registered user with no
        // activity, leaving the claim button and click listeners unset.
        if ((getActivity() == null ||
                ServiceLocator.get(NavigationIntents.class).isDailyGiveawayPage(getActivity())) &&
                banner.registered) {
            return container;
        }

        // For example, a registered user on a page other than the giveaway page reaches this call
        // with registered set to true.
        ViewHelpers.configureButton(context, claimButton, typeface, banner.registered,
                banner.entryBonusEarned);

        // Reached only when the user is not registered or off the daily giveaway page.
        claimButton.setVisibility(View.VISIBLE);

        // The registered flag is passed so the listeners on the image, texts and footer can react
        // to the user's registration state.
        ViewHelpers.bindClickListeners(context, banner.registered, prizeImage, valueView,
                descriptionView, footerLayout);

        return container;
    }
}
