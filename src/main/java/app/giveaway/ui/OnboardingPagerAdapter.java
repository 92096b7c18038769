/*
 * Supplies the onboarding screens to a pager. All page fragments are built once in the constructor
 * and kept in a list, and the pager reads the count and items straight from that list. Each page
 * is a new fragment whose arguments carry an image resource id and four strings resolved from
 * string resources at build time. Which pages appear, and in what order, depends on the device's
 * API level.
 */
package app.giveaway.ui;

import android.content.Context;
import android.os.Build;
import android.os.Bundle;

import androidx.annotation.DrawableRes;
import androidx.annotation.StringRes;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import com.es.CEdev.coreFragments.componentFragments.OnboardingPageFragment;

import java.util.ArrayList;

public class OnboardingPagerAdapter extends FragmentPagerAdapter {

    private Context context;
    /**
     * Public and mutable. getCount and getItem read it directly, so its size is the page count and
     * index i is page i.
     */
    public ArrayList<OnboardingPageFragment> pages;


    public OnboardingPagerAdapter(Context context, FragmentManager fragmentManager) {
        super(fragmentManager);
        this.context = context;
        pages = new ArrayList<>();
        // Pages are built only after the list exists and the context is set, because createPage
        // resolves strings through the context.
        buildPages();
    }

    @Override
    public int getCount() {
        return pages.size();
    }

    @Override
    public Fragment getItem(int position) {
        // Returns the same prebuilt fragment for a position on every call. A position outside the
        // list throws IndexOutOfBoundsException.
        return pages.get(position);
    }

    private OnboardingPageFragment createPage(@DrawableRes int image, @StringRes int header,
                                              @StringRes int information, @StringRes int contentDescHead,
                                              @StringRes int contentDesc) {
        // Only the image stays a resource id. The texts are resolved to strings now, so an already
        // built page keeps the strings from the locale active at build time.
        Bundle arguments = new Bundle();
        arguments.putInt("image", image);
        arguments.putString("header", context.getResources().getString(header));
        arguments.putString("information", context.getResources().getString(information));
        arguments.putString("content_desc_text_header",context.getResources().getString(contentDescHead));
        arguments.putString("content_desc_text_description", context.getResources().getString(contentDesc));

        OnboardingPageFragment onboardingPageFragment = new OnboardingPageFragment();
        onboardingPageFragment.setArguments(arguments);
        return onboardingPageFragment;
    }

    private OnboardingPageFragment firstPage() {
        return createPage(
                resources.DrawableRes.onboarding_first_image,
                resources.StringRes.onboarding_first_header,
                resources.StringRes.onboarding_first_information,
                resources.StringRes.onboarding_first_content_desc_header,
                resources.StringRes.onboarding_first_content_desc);
    }

    private OnboardingPageFragment secondPage() {
        return createPage(
                resources.DrawableRes.onboarding_second_image,
                resources.StringRes.onboarding_second_header,
                resources.StringRes.onboarding_second_information,
                resources.StringRes.onboarding_second_content_desc_header,
                resources.StringRes.onboarding_second_content_desc);
    }

    private OnboardingPageFragment thirdPage() {
        return createPage(
                resources.DrawableRes.onboarding_third_image,
                resources.StringRes.onboarding_third_header,
                resources.StringRes.onboarding_third_information,
                resources.StringRes.onboarding_third_content_desc_header,
                resources.StringRes.onboarding_third_content_desc);
    }

    /**
     * Below API 23 there are two pages, first then second. From API 23 on there are three, ordered
     * first, third, second, so the second page is last in both cases.
     */
    private void buildPages() {
        pages.add(firstPage());

        // The third page is only shown from API 23 on
        if (Build.VERSION.SDK_INT < 23) {
            pages.add(secondPage());
        } else {
            pages.add(thirdPage());
            pages.add(secondPage());
        }
    }
}
