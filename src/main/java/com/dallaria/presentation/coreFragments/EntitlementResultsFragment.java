/*
 * Shows one product's entitlement results in a three-tab pager and loads the product's documents.
 * onCreateView reads the JSON result and keys from its arguments and builds the pager adapter with
 * busSubject, so the tab pages can emit events that the host activity routes. It then shows a
 * pop-up, requests the documents and subscribes to both success and error. Whichever callback runs
 * stores its outcome on the adapter and releases both subscriptions and the pop-up. onResume and
 * onPause report to the host through StringEventListener so it subscribes to busSubject and later
 * unsubscribes.
 */
package com.dallaria.presentation.coreFragments;

import app.services.EntitlementPopUp;
import app.services.ProductDetailsController;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.viewpager.widget.ViewPager;

import com.es.CEdev.framework.BaseFragment;
import com.google.android.material.tabs.TabLayout;
import com.selveno.domain.models.documents.SuccessResultsDocuments;

import resources.ColorRes;
import resources.IdRes;
import resources.StringRes;
import app.resources.ViewIds;
import ui.adapter.ProductDetailsPagerAdapter;
import app.util.AppUtils;
import app.warranty.SerialNumberHelpersKt;
import app.warranty3.ResponseEnvelope;
import app.api.StringEventListener;
import koin.locator.ServiceLocator;
import rx.Subscription;
import rx.subjects.PublishSubject;
import analytics.Analytics;

import rx.functions.Action1;

public class EntitlementResultsFragment
extends BaseFragment {
    private View rootView;
    private ViewPager viewPager;
    private TabLayout tabLayout;
    /**
     * Passed to the pager adapter and subscribed by the host's onSecond when this fragment
     * resumes.
     */
    public PublishSubject<Object> busSubject;
    private String manufacturerKey;
    private String lastName;
    private String resultObject;
    private ProductDetailsPagerAdapter resultsAdapter;
    private StringEventListener screenListener;
    private Subscription documentsSubscription;
    private Subscription warrantySubscription;

    /**
     * Needs viewPager to already have its adapter; the adapter must supply at least three pages or
     * getTabAt returns null. The indicator height is 3dp in pixels, so a density of 2.0 gives 6.
     */
    private void configureTabs(TabLayout tabLayout) {
        tabLayout.setSelectedTabIndicatorColor(AppUtils.getColorCompat(this.getHostActivity(), ColorRes.selectedTab));
        tabLayout.setSelectedTabIndicatorHeight((int)(3.0f * this.getResources().getDisplayMetrics().density));
        tabLayout.setTabTextColors(AppUtils.getColorCompat(this.getHostActivity(), ColorRes.unselectedTab), AppUtils.getColorCompat(this.getHostActivity(), ColorRes.selectedTab));
        tabLayout.setupWithViewPager(this.viewPager);
        tabLayout.getTabAt(0).setContentDescription(StringRes.firstTabDescription);
        tabLayout.getTabAt(1).setContentDescription(StringRes.secondTabDescription);
        tabLayout.getTabAt(2).setContentDescription(StringRes.thirdTabDescription);
    }

    /**
     * Cancels both subscriptions so that, after one outcome, neither callback runs again, and
     * dismisses the pop-up shown in onCreateView.
     */
    private void releaseSubscriptions() {
        this.documentsSubscription.unsubscribe();
        this.warrantySubscription.unsubscribe();
        ServiceLocator.get(EntitlementPopUp.class).dismiss();
    }

    @Override
    protected int getLayoutId() {
        return ViewIds.entitlementResultsLayout;
    }

    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        // Created in onCreate rather than onCreateView, so the same subject survives view
        // recreation while the fragment lives.
        this.busSubject = PublishSubject.create();
    }

    @Override
    public View onCreateView(LayoutInflater layoutInflater, ViewGroup viewGroup, Bundle bundle) {
        this.rootView = layoutInflater.inflate(this.getLayoutId(), viewGroup, false);
        Bundle arguments = this.getArguments();
        // Arguments must be present; the host sets them in showResultsFragment.
        this.resultObject = arguments.getString("entitlementResultObject");
        this.lastName = SerialNumberHelpersKt.readSentLastName(arguments);
        this.manufacturerKey = SerialNumberHelpersKt.readDetailManufacturerKey(arguments);
        String isInCalifornia = arguments.getString("isInCalifornia");
        this.viewPager = (ViewPager)this.rootView.findViewById(IdRes.viewPager);
        this.tabLayout = (TabLayout)this.rootView.findViewById(IdRes.tabLayout);
        this.resultsAdapter = new ProductDetailsPagerAdapter(this.getChildFragmentManager(), this.getHostActivity().getBaseContext(), this.resultObject, this.manufacturerKey, this.lastName, isInCalifornia, this.busSubject);
        this.viewPager.setAdapter(this.resultsAdapter);
        this.configureTabs(this.tabLayout);
        // The result JSON is parsed only to get the product id for the documents request.
        ResponseEnvelope resultsEnvelope = com.es.CEdev.utils.AppUtils.fromJsonToModel(this.resultObject);
        ServiceLocator.get(EntitlementPopUp.class).show(this.getHostActivity());
        ProductDetailsController productDetailsService = ServiceLocator.get(ProductDetailsController.class);
        // The request is made before subscribing, so a result emitted synchronously reaches these
        // callbacks only if the subjects replay.
        // Fresh subjects, so an earlier search's documents are not handed to this one.
        productDetailsService.resetDocumentSubjects();
        productDetailsService.requestProductDocuments(resultsEnvelope.data.getProductId());
        this.documentsSubscription = productDetailsService.documentsSubject.subscribe(this.documentsCallback);
        this.warrantySubscription = productDetailsService.documentsError.subscribe(this.errorCallback);
        return this.rootView;
    }

    @Override
    public void onPause() {
        super.onPause();
        // Lets the host unsubscribe from busSubject while this screen is not in front.
        this.screenListener.onFirst("entitlementResult");
    }

    @Override
    public void onResume() {
        // The host activity must implement StringEventListener or this cast fails; it is told
        // before super.onResume so its title and download item update as the screen comes back.
        this.screenListener = (StringEventListener)this.getHostActivity();
        this.screenListener.onSecond("entitlementResult");
        super.onResume();
        Analytics.logScreen("Warranty Details");
    }

    private Action1<SuccessResultsDocuments> documentsCallback = new Action1<SuccessResultsDocuments>(){

        @Override
        public void call(SuccessResultsDocuments successResultsDocuments) {
            EntitlementResultsFragment.this.releaseSubscriptions();
            // The adapter keeps the documents; on error it keeps only the message instead.
            EntitlementResultsFragment.this.resultsAdapter.documents = successResultsDocuments;
        }
    };
    private Action1<Throwable> errorCallback = new Action1<Throwable>(){

        @Override
        public void call(Throwable throwable) {
            EntitlementResultsFragment.this.releaseSubscriptions();
            EntitlementResultsFragment.this.resultsAdapter.documentsError = throwable.getMessage();
        }
    };

}
