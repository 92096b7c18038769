/*
 * Fetches a page's module layout from ModuleApi and hands it to listeners through two RxJava 1
 * subjects instead of returning it. requestGenericPageLayout builds the query with
 * buildRequestParams, runs the call on the injected subscribe scheduler and delivers on the
 * observe scheduler. A server layout goes to layoutSubject; a failed call may instead put a
 * locally built layout on fallbackSubject. Both are PublishSubjects, so a screen must subscribe
 * before starting the request or it misses the result. buildRequestParams also reads and may fill
 * the static AppConfig.lastError, which other code shares.
 */
package app.services;

import android.content.Context;

import app.api.ModuleApi;
import app.config.AppConfig;
import app.data.BaseViewModel;
import app.data.PageRepository;
import app.util.AppPreferences;
import com.selveno.domain.models.bannerModels.BannerData;
import com.selveno.domain.models.bannerModels.BannerModel;
import com.selveno.domain.models.genericLayout.GenericLayoutData;
import com.selveno.domain.models.genericLayout.SuccessGenericLayout;
import com.selveno.domain.models.userInfo.CustomerInfoData;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import koin.locator.ServiceLocator;
import logging.Logger;
import network.NetworkChecker;
import rx.subjects.PublishSubject;
import okhttp3.Interceptor;
import rx.Scheduler;
import rx.Subscriber;
import app.config.DateLocaleProvider;

public class GenericPageController implements PageRepository {
    private static String TAG = "GenericPageController";
    private Context context;
    private DateLocaleProvider deviceInfo;
    public Interceptor interceptor;
    public Scheduler subscribeScheduler;
    public Scheduler observeScheduler;
    /**
     * Emits each layout the server returns; a PublishSubject does not replay, so subscribers added
     * later get nothing from earlier requests.
     */
    public PublishSubject<SuccessGenericLayout> layoutSubject;
    /**
     * Emits layouts built locally after a failed request: buildFallbackLayout when offline,
     * buildHomeLayout when online and the page is home.
     */
    public PublishSubject<Object> fallbackSubject;
    public Logger logger;

    /**
     * Interceptor and logger are resolved from ServiceLocator here, so both bindings must be
     * registered before this controller is built.
     */
    public GenericPageController(Context context, Scheduler subscribeScheduler, Scheduler observeScheduler, DateLocaleProvider deviceInfo) {
        this.context = context;

        this.subscribeScheduler = subscribeScheduler;

        this.observeScheduler = observeScheduler;

        this.deviceInfo = deviceInfo;

        layoutSubject = PublishSubject.create();
        fallbackSubject = PublishSubject.create();
        PublishSubject.create();
        PublishSubject.create();
        PublishSubject.create();
        PublishSubject.create();

        this.interceptor = ServiceLocator.get(Interceptor.class);

        logger = ServiceLocator.get(Logger.class);
    }

    /*
        This will be used when the home call to fetch layout/modules is failed.
    */
    public SuccessGenericLayout buildHomeLayout() {

        GenericLayoutData tools = new GenericLayoutData();

        tools.setModuleName("tools");

        GenericLayoutData nearestBranch = new GenericLayoutData();

        nearestBranch.setModuleName("nearest_branch");

        GenericLayoutData homeFeedback = new GenericLayoutData();

        homeFeedback.setModuleName("home_feedback");

        GenericLayoutData homeFaq = new GenericLayoutData();

        homeFaq.setModuleName("home_faq");

        // List order is the order the layout carries: tools, nearest_branch, home_feedback,
        // home_faq. Only module names are set, with no content.
        List<GenericLayoutData> dataList = new ArrayList<>();

        dataList.add(tools);
        dataList.add(nearestBranch);
        dataList.add(homeFeedback);
        dataList.add(homeFaq);

        SuccessGenericLayout layout = new SuccessGenericLayout();

        layout.setData(dataList);

        return layout;
    }

    /**
     * Builds a one-item banner list whose image and uri are both the literal "-1";
     * buildFallbackLayout takes its banner list from here.
     */
    public BannerModel buildFallbackBanner() {
        BannerData bannerData = new BannerData();
        bannerData.setImage("-1");
        bannerData.uri = "-1";

        List<BannerData> banners = new ArrayList<>();
        banners.add(bannerData);

        BannerModel bannerModel = new BannerModel();
        bannerModel.setBanners(banners);

        return bannerModel;
    }

    /**
     * Layout for a failure with no network: banner (from buildFallbackBanner), then tools, then
     * retryConnection, in that order.
     */
    public SuccessGenericLayout buildFallbackLayout() {

        GenericLayoutData banner = new GenericLayoutData();

        banner.setModuleName("banner");

        BannerModel bannerModel = buildFallbackBanner();

        // Only the banner list is copied onto the module; the BannerModel wrapper is dropped.
        banner.banners = bannerModel.getBanners();

        GenericLayoutData retryConnection = new GenericLayoutData();

        retryConnection.setModuleName("retryConnection");

        GenericLayoutData tools = new GenericLayoutData();

        tools.setModuleName("tools");

        List<GenericLayoutData> dataList = new ArrayList<>();

        dataList.add(banner);
        dataList.add(tools);
        dataList.add(retryConnection);

        SuccessGenericLayout layout = new SuccessGenericLayout();

        layout.setData(dataList);

        return layout;
    }

    /**
     * view_name, region_code, app_version, device_os and branch_id are always put (branch_id even
     * when null, which HashMap allows); the account flags and preview_date are added only when
     * available.
     */
    public HashMap<String, Object> buildRequestParams(String pageName) {
        HashMap<String, Object> params = new HashMap<>();

        BaseViewModel baseViewModel = ServiceLocator.get(BaseViewModel.class);

        String regionCode = baseViewModel.getStatusLabel(false);

        String fallbackRegionCode = baseViewModel.getStatusLabel(true);

        // Region falls back in two steps: getStatusLabel(false), then getStatusLabel(true), then
        // "-1". E.g. null then "R2" sends "R2"; null then null sends "-1".
        if (regionCode == null) {
            regionCode = fallbackRegionCode != null ? fallbackRegionCode : "-1";
        }

        String appVersion = deviceInfo.getAppVersion(context);

        params.put("view_name", pageName);

        params.put("region_code", regionCode);

        // Removes the build marker suffix so a version like "4.2.0" followed by that suffix is
        // sent as "4.2.0"; a null version throws NullPointerException here.
        params.put("app_version", appVersion.replace(".JENKINS_BUILD", ""));

        params.put("device_os", "android");

        CustomerInfoData customerInfo = baseViewModel.getCustomerInfo();

        // A null customer or a null flag leaves that key out rather than sending false.
        if (customerInfo != null) {
            Boolean hasEcommerceAccount = customerInfo.hasEcommerceAccount;

            if (hasEcommerceAccount != null) {
                params.put("has_ecommerce_account", hasEcommerceAccount);
            }

            Boolean hasBranchEmail = customerInfo.hasBranchEmail;

            if (hasBranchEmail != null) {
                params.put("has_branch_email", hasBranchEmail);
            }
        }

        AppPreferences appPreferences = ServiceLocator.get(AppPreferences.class);

        // The stored preview date is copied into the static AppConfig.lastError only while that
        // field is empty; once set, it stays for later calls and for any other code reading it.
        // lastError must be non-null here.
        if (appPreferences.isPassPreviewDate(context) && AppConfig.lastError.equalsIgnoreCase("")) {
            AppConfig.lastError = appPreferences.getShowPreviewDate(context);
        }

        // preview_date is sent only when lastError ends up non-empty after the step above.
        if (!AppConfig.lastError.equalsIgnoreCase("")) {
            params.put("preview_date", AppConfig.lastError);
        }

        String branchId = ServiceLocator.get(AppPreferences.class).getMyBranchId(context);

        params.put("branch_id", branchId);

        return params;
    }

    /**
     * The subscription is not kept; results reach callers only through layoutSubject or
     * fallbackSubject.
     */
    public void requestGenericPageLayout(final String pageName) {

        ServiceLocator.get(ModuleApi.class)
                .getModules(buildRequestParams(pageName))
                .subscribeOn(subscribeScheduler)
                .observeOn(observeScheduler)
                .subscribe(new Subscriber<SuccessGenericLayout>() {
            @Override
            public void onNext(SuccessGenericLayout layout) {
                logger.log(TAG, 'v', "onSuccess/requestGenericPageLayout");

                layoutSubject.onNext(layout);
            }

            @Override
            public void onCompleted() {
                logger.log(TAG, 'v', "onComplete/requestGenericPageLayout");
            }

            @Override
            public void onError(Throwable e) {

                logger.logError(TAG, 'e', e.getMessage(), true);

                // Offline failures always get the fallback layout. Online failures get the home
                // layout only when the page is "home" in any case; any other page emits nothing on
                // either subject.
                if (!ServiceLocator.get(NetworkChecker.class).isConnected(context)) {
                    fallbackSubject.onNext(buildFallbackLayout());
                } else {
                    if (pageName.equalsIgnoreCase("home")) {
                        fallbackSubject.onNext(buildHomeLayout());
                    }
                }
            }
        });
    }

}
