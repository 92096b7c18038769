/*
 * Hosts a WebView and works out which URL it should show. The URL comes from a deep link in the
 * activity's intent, from the fragment arguments, or from saved state. The view model resolves it,
 * and for e-commerce users it may be rewritten into a login endpoint that carries a referer.
 * Tracking, account and ship-to parameters are then appended. onResume subscribes to the web
 * client's URL changes and loads the page, adding an Authorization header for internal URLs.
 * onPause reverses that work: it deactivates the client, unsubscribes, cancels pending header
 * builds and releases the client. URL changes reported by the client are passed on to urlSubject
 * unless they are intercepted.
 */
package com.selveno.presentation.coreFragments;

import app.services.AnalyticsController;
import app.services.ContractorAssistController;

import android.annotation.SuppressLint;
import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.util.ArrayMap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.JavascriptInterface;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;

import androidx.core.util.Pair;

import com.es.CEdev.framework.BaseFragment;
import com.selveno.presentation.activity.landingpage.HomePageActivity;

import rx.functions.Action1;

import io.reactivex.rxjava3.core.Single;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.Map;

import logging.Logger;

import schedulers.SchedulerProvider;

import org.koin.core.parameter.ParametersHolder;
import org.koin.core.parameter.ParametersHolderKt;

import mainthread.MainThreadScheduler;

import io.reactivex.rxjava3.disposables.CompositeDisposable;

import network.NetworkChecker;

import rx.subjects.BehaviorSubject;

import io.reactivex.rxjava3.functions.Consumer;

import app.util.AppUtils;
import app.util.BaseWebViewClient;

import app.data.BaseViewModel;

import app.domain.Brand2;
import app.domain.UserRole;

import koin.locator.ServiceLocator;

import rx.Subscription;

import app.api.StringEventListener;

import resources.IdRes;
import app.resources.ViewIds;

import app.account.usecase.IsUserAuthenticatedUseCase;
import app.account.usecase.LogoutWithCompletable;
import app.account.usecase.UrlHelper;

public class WebViewFragment extends BaseFragment {

    private View rootView;

    public String urlString;
    private String source;
    private String pageType = "";

    public WebView webView;
    private Context context;

    public StringEventListener listener;

    public rx.subjects.Subject<Object, Object> urlSubject;
    private Subscription urlSubscription;

    private ContractorAssistController userSession;
    private BaseViewModel viewModel;
    private UrlHelper urlHelper;

    private BaseWebViewClient webClient;

    /**
     * Runs for each URL the web client reports. The emitted URL is held back only when all of
     * these hold: the user is logged in, the fragment's current URL is an e-commerce URL, that URL
     * equals the emitted one, and the client would intercept it. Otherwise the URL is forwarded.
     */
    private Action1<Object> urlAction = new Action1<Object>() {
        @Override
        public void call(Object object) {
            String urlString = (String) object;
            boolean urlIntercepted = webClient.shouldIntercept(WebViewFragment.this.urlString);

            boolean isUserLoggedIn = ServiceLocator.get(IsUserAuthenticatedUseCase.class).value();
            boolean shouldIntercept = (isUserLoggedIn && viewModel.isEcommerceUrl(WebViewFragment.this.urlString) && urlString.equals(WebViewFragment.this.urlString) && urlIntercepted);

            if(!shouldIntercept) {
                emitUrl(urlString);
            }
        }
    };

    private CompositeDisposable disposables = new CompositeDisposable();

    private String toBaseUrl(String url) {
        try {
            URL urlObject = new URL(url);
            String protocolAndHost = urlObject.getProtocol() + "://" + urlObject.getAuthority();
            return protocolAndHost;
        } catch (MalformedURLException e) {
            e.printStackTrace();
        }
        return url;
    }

    /**
     * When logged out this yields an empty map. When logged in, the token from getBearerToken is
     * stored as the Authorization value exactly as returned. The connectivity flag is passed on to
     * the token call.
     */
    private Single<Map<String,String>> buildHeaders() {
        final Map<String, String> headers = new ArrayMap<String, String>();
        boolean hasNetworkConnection = new NetworkChecker().isConnected(context);

        if (viewModel.isLoggedIn()) {
            return userSession.getBearerToken(hasNetworkConnection).map(token -> {
                headers.put("Authorization", token);
                return headers;
            });
        } else {
            return Single.just(headers);
        }}

    /**
     * True only for a no_rewrite query value equal to "true" in any case. For example
     * "?no_rewrite=TRUE" gives true, while "?no_rewrite=1" or no parameter gives false.
     */
    private boolean hasNoRewrite(String url) {
        Uri uri = Uri.parse(url);
        String noRewrite_ = uri.getQueryParameter("no_rewrite");

        if(noRewrite_ != null && noRewrite_.isEmpty() == false && noRewrite_.equalsIgnoreCase("true")) {
            return true;
        }
        return false;
    }

    private boolean isAppUrl(String url) {
        // A null URL is never an app URL; otherwise either an e-commerce or an internal URL
        // qualifies.
        return (url != null) && (viewModel.isEcommerceUrl(url) || AppUtils.isInternalUrl(context, url));
    }

    private boolean isEcommerceEnabled() {
        // Requires both an authenticated user and the "EC" alias mapping to Brand2.CE.
        return ((ServiceLocator.get(IsUserAuthenticatedUseCase.class).value()) && Brand2.fromAlias("EC") == Brand2.CE) ? true : false;
    }

    /**
     * Wraps the flag as the Koin parameter used to build the BaseWebViewClient.
     */
    private static ParametersHolder createParams(boolean onlyBaseUrl) {
        return ParametersHolderKt.parametersOf(onlyBaseUrl == true);
    }

    /**
     * Exposed to page JavaScript as androidInterface, so a page can log the user out. The string
     * passed from the page is not used.
     */
    private class WebAppInterface {
        @JavascriptInterface
        public void userLogout(String result) {
            ServiceLocator.get(LogoutWithCompletable.class).execute("CALLED FROM JAVA SCRIPT INTERFACE");
        }
    }

    private void loadWithHeaders(Map<String, String> headers) throws Throwable {
        // The headers arrive asynchronously, so the activity may already be finishing or gone; the
        // load is skipped in that case.
        if (getParentActivity() == null || getParentActivity().isFinishing() || getParentActivity().isDestroyed()) return;
        webView.loadUrl(urlString, headers);
    }

    private static void logLoadError(Throwable throwable) throws Throwable {
        Logger logger = ServiceLocator.get(Logger.class);
        logger.log("WebViewFragment", 'e', "onUrlWithExtraHeadersNotLoaded: " + throwable.getLocalizedMessage());
    }

    private void loadUrlWithHeaders() {
        CompositeDisposable disposables = this.disposables;
        // Headers are built on a background scheduler and the page is loaded on the main thread.
        // Because the subscription is kept in disposables, onPause's clear cancels a load that is
        // still pending.
        disposables.add(this.buildHeaders()
                .subscribeOn(SchedulerProvider.background())
                .observeOn(MainThreadScheduler.mainThread())
                .subscribe(headersConsumer(),
                        errorConsumer()));
    }

    private Consumer<Map<String, String>> headersConsumer() {
        return headers -> loadWithHeaders(headers);
    }

    private Consumer<Throwable> errorConsumer() {
        return e -> logLoadError(e);
    }

    @Override
    protected int getLayoutId() {
        return ViewIds.fragment_web_view;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        userSession = ServiceLocator.get(ContractorAssistController.class);
        viewModel = ServiceLocator.get(BaseViewModel.class);
        urlHelper = ServiceLocator.get(UrlHelper.class);

        if (savedInstanceState != null) {
            source = savedInstanceState.getString("source");
            urlString = savedInstanceState.getString("urlString");
        }
    }

    @Override
    @SuppressLint("JavascriptInterface")
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(getLayoutId(), container, false);
        context = getParentActivity();

        webView = (WebView) rootView.findViewById(IdRes.web_view);

        String redirectUrl = null;
        // On restore, urlString comes from onCreate and is the already tracked URL, so none of the
        // rewriting below runs again.
        if(savedInstanceState != null) {
            // On restore the WebView state is brought back and the web client is set up again,
            // since onPause and onResume use webClient. The settings and the JavaScript interface
            // are not set up again in this branch.
            webView.restoreState(savedInstanceState);
            // Same rule as the fresh-start branch, applied to the restored URL.
            boolean hasLoginCredentials = ((viewModel.isEcommerceUrl(urlString)) && (Brand2.fromAlias("EC") == Brand2.CE)) ? true : false;
            webClient = ServiceLocator.lazyResolve(BaseWebViewClient.class, null, () -> createParams(hasLoginCredentials)).getValue();
            webView.setWebViewClient(webClient);
        } else {
            WebSettings webViewSettings = webView.getSettings();
            webViewSettings.setJavaScriptEnabled(true);
            webViewSettings.setSupportZoom(true);
            webViewSettings.setBuiltInZoomControls(true);
            webViewSettings.setDisplayZoomControls(true);
            webViewSettings.setDomStorageEnabled(true);

            Uri data = getParentActivity().getIntent().getData();
            // Deep-link path: the intent's data URI takes precedence over the fragment arguments.
            if((data != null) && (data.toString().contains("LaunchEC") || data.toString().contains("LaunchEC"))) {

                if(data.toString().contains("ECommerce")) {
                    String[] segments = data.toString().split("value=");
                    if (segments.length > 1 && isAppUrl(segments[1])) {
                        urlString = segments[1];
                    }

                    // Page type is taken from the URL before it is resolved or rewritten.
                    trackPageType();

                    Pair<String, ?> urlResolvedPair = viewModel.resolveUrl(urlString);
                    urlString = (urlResolvedPair != null) ? urlResolvedPair.first : urlString;

                    // For e-commerce users on an internal URL without no_rewrite, the page goes to
                    // base + login endpoint + encoded referer. redirectUrl keeps the URL from
                    // before the rewrite, for tracking.
                    if((viewModel.getUserRole() == UserRole.E_COMMERCE) && (AppUtils.isInternalUrl(context, urlString)) && (!hasNoRewrite(urlString))) {
                        String urlWithoutParams = urlString;
                        String urlStringBase = toBaseUrl(urlString);
                        String endpoint = urlHelper.getEndpoint("/customer/account/login/?referer=");
                        String referer = AppUtils.urlEncode(viewModel.getReferer(urlWithoutParams));
                        urlString = (urlStringBase + endpoint + referer);

                        redirectUrl = urlWithoutParams;
                    }
                }
            } else {
                Bundle args = getArguments();
                if(args != null) {
                    // A URL that is already set, from saved state or assigned by the caller, wins
                    // over the argument.
                    urlString = (urlString == null) ? args.getString("urlString", "") : urlString;
                    source = args.getString("source", "");
                    trackPageType();

                    // The redirect path comes from the arguments, then from the view model, and
                    // otherwise is "".
                    String urlRedirect = args.getString("urlRedirect", "");
                    if(urlRedirect.isEmpty()) {
                        urlRedirect = viewModel.getRedirectPath(urlString);
                        urlRedirect = (urlRedirect != null) ? urlRedirect : "";
                    }

                    Pair<String, ?> urlResolvedPair = viewModel.resolveUrl(urlString);
                    urlString = (urlResolvedPair != null) ? urlResolvedPair.first : urlString;

                    String endpoint = urlHelper.getEndpoint(urlRedirect);
                    // Rewriting happens only when the redirect path maps to a non-empty endpoint.
                    if((viewModel.getUserRole() == UserRole.E_COMMERCE) && (endpoint != null) && (!endpoint.equals(""))) {
                        redirectUrl = urlString;
                        String referer = viewModel.getReferer(urlString);
                        urlString = toBaseUrl(urlString) + endpoint + AppUtils.urlEncode(referer);
                    }
                }
            }

            // Computed after any rewrite, so the flag reflects the final URL.
            boolean hasLoginCredentials = ((viewModel.isEcommerceUrl(urlString)) && (Brand2.fromAlias("EC") == Brand2.CE)) ? true : false;
            webClient = ServiceLocator.lazyResolve(BaseWebViewClient.class, null, () -> createParams(hasLoginCredentials)).getValue();
            webView.setWebViewClient(webClient);
            webView.setWebChromeClient(new WebChromeClient());
            // The JavaScript bridge is only added on a fresh start, never on restore.
            webView.addJavascriptInterface(new WebAppInterface(), "androidInterface");

            // With an empty URL nothing is appended, and onResume then sends the user to the home
            // page instead.
            if ((urlString != null) && (!urlString.isEmpty())) {

                // An explicit source takes priority over the page type derived by trackPageType.
                String pageTypeCompiled = ((source != null) && (!source.isEmpty())) ? source : pageType;

                // build our tracking url here
                urlString = com.es.CEdev.utils.AppUtils.buildTrackedUrl(urlString, redirectUrl, userSession.getUserId(), pageTypeCompiled);
                // The account and ship-to values are appended according to isEcommerceEnabled.
                urlString = com.es.CEdev.utils.AppUtils.appendAccountAndShipTo(isEcommerceEnabled(), urlString, String.valueOf(ServiceLocator.get(BaseViewModel.class).getAccountId()), ServiceLocator.get(BaseViewModel.class).getShipToId());

                ServiceLocator.get(Logger.class).log("WebViewFragment", 'd', "Loading webpage: " + urlString);
            }
        }

        return rootView;
    }

    private void trackPageType() {
        // Uses the current urlString and source, and logs a "Web View" usage event with the
        // result.
        pageType = AppUtils.getPageTypeFor(urlString, source);
        ServiceLocator.get(AnalyticsController.class).logUsage("Web View", pageType);
    }

    private void logScreenType(String source) {
        if ("Banner".equalsIgnoreCase(source)) {
        } else if ("card webview".equalsIgnoreCase(source)) {
        } else if ("Cart".equalsIgnoreCase(source)) {
        } else if ("shop webview".equalsIgnoreCase(source)) {
        } else if ("privacy webview".equalsIgnoreCase(source)) {
        } else if ("terms webview".equalsIgnoreCase(source)) {
        }
    }

    @Override
    public void onPause() {
        super.onPause();

        // The client is marked inactive before unsubscribing and releasing it, so URL changes are
        // no longer handled while paused.
        webClient.active = false;

        if(urlSubscription != null) {
            urlSubscription.unsubscribe();
        }

        // Clearing cancels any header build still in flight, so loadWithHeaders cannot run after
        // pause.
        disposables.clear();

        webClient.release();
    }

    @Override
    public void onResume() {
        super.onResume();
        // onResume depends on webClient from onCreateView. It re-subscribes on every resume
        // because onPause unsubscribes.
        if((urlString != null) && (!urlString.isEmpty())) {
            webClient.active = true;
            urlSubscription = webClient.urlChanges.subscribe(urlAction);

            if(listener != null) {
                listener.onSecond("");
            }

            logScreenType(source);

            // External URLs load without extra headers; internal ones wait for the asynchronous
            // header build.
            if (!AppUtils.isInternalUrl(getParentActivity(), urlString)) {
                webView.loadUrl(urlString);
            } else {
                loadUrlWithHeaders();
            }
        } else {
            // Without a URL there is nothing to show, so the home page is started instead.
            context.startActivity(HomePageActivity.createIntent(context));
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString("source", source);
        // Saves the final tracked URL, which onCreate reads back on restore.
        outState.putString("urlString", urlString);
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    private void emitUrl(String urlString) {
        // urlSubject must be assigned by the owner before the client reports any URL change.
        this.urlSubject.onNext(urlString);
    }
}
