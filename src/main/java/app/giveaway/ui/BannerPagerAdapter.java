/*
 * Turns a list of banner records into pager pages. Each record's type string picks one of four
 * fragment kinds, and the record's display values reach that fragment through its argument Bundle.
 * The pager calls getCount for the page total and getItem for each position. The context is used
 * only to choose dark or light images, and the landing type is passed only to prize cards. The
 * banner list is held by reference and is public, so changes to it are seen on the next getCount
 * or getItem call.
 */
package app.giveaway.ui;

import android.content.Context;
import android.os.Bundle;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;

import com.es.CEdev.coreFragments.componentFragments.BillboardFragment;
import com.es.CEdev.coreFragments.componentFragments.DailyGiveawayComingSoonBillboardFragment;
import com.es.CEdev.coreFragments.componentFragments.DailyGiveawayPrizeBillboardFragment;
import com.es.CEdev.coreFragments.componentFragments.DailyGiveawayStatisticBillboardFragment;
import com.selveno.domain.models.bannerModels.BannerData;

import java.util.List;

import app.domain.LandingType;
import app.util.Compat;

/**
 * FragmentStatePagerAdapter may destroy off-screen page fragments and rebuild them later, so each
 * page's inputs are kept in its arguments Bundle rather than in fields set on the fragment.
 */
public class BannerPagerAdapter extends FragmentStatePagerAdapter {
    private Context context;
    public List<BannerData> banners;
    private LandingType landingPageType;


    public BannerPagerAdapter(Context context, FragmentManager fm, List<BannerData> banners, LandingType landingPageType) {
        super(fm);
        this.context = context;
        this.banners = banners;
        this.landingPageType = landingPageType;
    }

    @Override
    public int getCount() {
        // The page count is the banner list size, so an empty list gives a pager with no pages.
        return banners.size();
    }

    @Override
    public Fragment getItem(int position) {
        // Type strings are compared exactly. Any type other than the three daily giveaway ones,
        // including an unrecognised one, falls through to the generic BillboardFragment.
        Fragment fragment = null;
        //Returns the proper fragment based on the banner type.
        if(banners.get(position).type.equals("dg_statistics_card")){
            fragment = new DailyGiveawayStatisticBillboardFragment();
            Bundle bundle = new Bundle();
            bundle.putString("image", banners.get(position).data.getImageUrl(Compat.isDarkMode(context)));
            // Giveaway cards are given an empty uri string, and their data object is passed whole
            // as a Parcelable instead.
            bundle.putString("uri", "");
            // The statistics card stores its data under the key dg_statistics_card, while the
            // coming soon and prize cards use daily_giveaway_data, so each fragment must read its
            // matching key.
            bundle.putParcelable("dg_statistics_card", banners.get(position).data);
            fragment.setArguments(bundle);
        } else if(banners.get(position).type.equals("dg_coming_soon_card")){
            fragment = new DailyGiveawayComingSoonBillboardFragment();
            Bundle bundle = new Bundle();
            bundle.putString("image", banners.get(position).data.getImageUrl(Compat.isDarkMode(context)));
            bundle.putString("uri", "");
            bundle.putParcelable("daily_giveaway_data", banners.get(position).data);
            fragment.setArguments(bundle);
        } else if(banners.get(position).type.equals("dg_prize_card")){
            fragment = new DailyGiveawayPrizeBillboardFragment();
            Bundle bundle = new Bundle();
            bundle.putString("image", banners.get(position).data.getImageUrl(Compat.isDarkMode(context)));
            bundle.putString("uri", "");
            bundle.putParcelable("daily_giveaway_data", banners.get(position).data);
            // Only the prize card receives the landing page type.
            bundle.putSerializable("landingPageType", landingPageType);
            fragment.setArguments(bundle);
        }else {
            fragment = new BillboardFragment();
            Bundle bundle = new Bundle();
            // Generic banners take their image from the banner itself through getImageForTheme
            // rather than from its data object. Their link, sizing and browser-target values are
            // passed as separate extras.
            bundle.putString("image", banners.get(position).getImageForTheme(Compat.isDarkMode(context)));
            bundle.putString("uri", banners.get(position).uri);
            bundle.putInt("height", banners.get(position).height);
            bundle.putInt("aspectWidth", banners.get(position).aspectWidth);
            bundle.putInt("aspectHeight", banners.get(position).aspectHeight);
            bundle.putBoolean("isBrowserTargeted", banners.get(position).isBrowserTargeted);

            fragment.setArguments(bundle);
        }

        return fragment;
    }
}
