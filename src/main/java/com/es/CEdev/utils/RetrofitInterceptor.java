/*
 * Adds common headers to every outgoing OkHttp request and handles server errors by asking the
 * user whether to retry. intercept fails fast when offline, then gets a bearer token, first
 * locally and then by a blocking fetch. It adds identity, language, business-unit, mock and cache
 * headers, and sends the request. A 500–511 response from an endpoint not on the exclusion list
 * goes to retryRequest, which blocks the calling thread on a semaphore. A dialog action or the
 * lack of a current activity releases it, while each retry runs on its own thread through
 * RetryCallback and RetryRunnable.
 */
package com.es.CEdev.utils;

import android.app.Activity;
import android.content.Context;

import androidx.annotation.NonNull;

import app.services.ContractorAssistController;

import appbase.AppContext;

import app.domain.Brand2;

import app.config.AppConfig;

import java.io.IOException;
import java.net.ConnectException;
import java.util.Locale;
import java.util.concurrent.Semaphore;

import koin.locator.ServiceLocator;

import logging.Logger;

import network.NetworkChecker;

import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;

import resources.StringRes;

import app.util.AppPreferences;
import app.util.AppUserAgent;
import app.util.AppUtils;
import app.util.MaterialDialogs;

/**
 * Each instance owns one pair of subjects, which every request blocked in retryRequest subscribes
 * to, so a single dialog tap reaches all of those requests at once.
 */
public class RetrofitInterceptor implements Interceptor
{
    /**
     * subject for the dialog's retry action
     */
    private rx.subjects.PublishSubject<Object> retrySubject;
    /**
     * subject for the dialog's other action, which lets the failed response through
     */
    private rx.subjects.PublishSubject<Object> refreshSubject;

    /**
     * Asked before each request whether the device is online; intercept throws instead of sending
     * when it is not.
     */
    private NetworkChecker connectivity;
    /**
     * Sent as the x-conduit-bu header; either constructor overwrites this default.
     */
    private String conduitBu = "EC";
    private Context context;

    /**
     * RetrofitInterceptor constructor with specific context
     *
     * @param context is the particular context you want to use to build certain resources
     */
    public RetrofitInterceptor(Context context)
    {
        this.context = context;
        this.connectivity = new NetworkChecker();
        this.conduitBu = "EC";
        this.retrySubject = rx.subjects.PublishSubject.create();
        this.refreshSubject = rx.subjects.PublishSubject.create();
    }

    /**
     * RetrofitInterceptor constructor with specific context
     *
     * @param context is the particular context you want to use to build certain resources
     * @param bu      is the particular bu you want to use for this request
     */
    public RetrofitInterceptor(Context context, String bu)
    {
        this.context = context;
        this.connectivity = new NetworkChecker();
        // Upper-cased with the default locale, so "ec" is sent as "EC"; a null bu throws here.
        this.conduitBu = bu.toUpperCase(Locale.getDefault());
        this.retrySubject = rx.subjects.PublishSubject.create();
        this.refreshSubject = rx.subjects.PublishSubject.create();
    }

    /**
     * should retry or not
     *
     * @param response is the server response
     */
    final boolean shouldRetry(Response response)
    {
        // Retries only 500 through 511 inclusive, so 499 and 512 pass straight through. It checks
        // endpoint paths against the response's text form, which in OkHttp includes the request
        // URL.
        return response != null && 500 <= response
                .code() && response.code() <= 511 && !response.toString().contains("ecommerce/price") && !response.toString()
                .endsWith("ecommerce/customer") && !response.toString().endsWith("inventory/nearby") && !response.toString()
                .contains("cart/item/qty") && !response.toString().contains("qr/delete") && !response.toString()
                .contains("salesforce/customer/casedetails") && !response.toString().contains("salesforce/customer/case/create") && !response
                .toString().contains("order/docksidevehiclelocation") && !response.toString().contains("getdocksideorders");
    }

    /**
     * retry the request logic
     *
     * @param chain   is the retrofit interceptor chain
     * @param request is the server request
     * @param failed  is the failed server response
     * @return the last retry's response, or the failed one when no retry was made
     */
    private Response retryRequest(final Chain chain, final Request request, final Response failed) throws InterruptedException, IOException
    {
        if (shouldRetry(failed))
        {
            logErrorCode(failed);

            // Hands the retry and release actions to the subjects, then shows the dialog. The
            // calling thread then waits on this request's own retrySignal until one of them, or
            // showErrorDialog when there is no activity to show a dialog on, releases it.
            RetryCallback retry = new RetryCallback(this, chain, request, failed);
            rx.Subscription retrySubscription = this.retrySubject.subscribe(retry);

            rx.Subscription refreshSubscription = this.refreshSubject.subscribe(new rx.functions.Action1<Object>()
            {
                @Override
                public void call(Object o)
                {
                    retry.retrySignal.release();
                }
            });

            showErrorDialog(retry.retrySignal);

            // block this thread until retry happens
            // we'll continue to process the request
            try
            {
                // Waits until a dialog action, a finished retry or the no-activity path releases
                // one permit; an interrupt leaves here as InterruptedException after the finally
                // block unsubscribes both actions.
                retry.retrySignal.acquire();
            }
            finally
            {
                retrySubscription.unsubscribe();
                refreshSubscription.unsubscribe();
            }
            // A retry that failed with an IO error surfaces to the caller as that exception rather
            // than as a null response.
            if (retry.error != null)
            {
                throw retry.error;
            }
            return retry.response;
        }
        return failed;
    }

    private Response proceedRequest(final Chain chain, final Request request) throws IOException
    {
        Response response = chain.proceed(request);
        return response;
    }

    private String getContractorAssist()
    {
        // Yields "AC" only when GM's string form equals "EC" ignoring case and the preferences
        // report the preferred-branch check as true; otherwise "EC".
        return Brand2.GM.toString().equalsIgnoreCase("EC") && ServiceLocator.get(AppPreferences.class).isPreferredBranchFromAcme(this.context) ?
                "AC" : "EC";
    }

    /**
     * get the current activity
     */
    private Activity getActivity()
    {

        AppContext nhActivity;
        // Reads the current activity from the application object only when it is an AppContext.
        if (this.context.getApplicationContext() instanceof AppContext)
        {
            nhActivity = (AppContext) this.context.getApplicationContext();
        }
        else
        {
            nhActivity = null;
        }
        return nhActivity.getCurrentActivity();
    }

    @NonNull
    private String getLanguage2()
    {
        // A non-empty language saved in the contractor settings wins over the device locale.
        String languageValue = ServiceLocator.get(AppPreferences.class).getContractorSettingsMap(this.context).get("settingLanguage");

        if (languageValue != null && !languageValue.isEmpty())
        {
            return languageValue;
        }


        // Falls back to the device locale's language code, as normalized by the controller.
        return ContractorAssistController.normalizeLanguage(Locale.getDefault().getLanguage());
    }

    private kotlin.jvm.functions.Function0<kotlin.Unit> createRefreshAction(rx.subjects.PublishSubject<Object> subject)
    {
        return new kotlin.jvm.functions.Function0<kotlin.Unit>()
        {
            @Override
            public kotlin.Unit invoke()
            {
                // Subscribers ignore the emitted value; only the emission matters, to start a
                // retry or to release the waiting thread.
                subject.onNext(true);
                return null;
            }
        };
    }

    private void logErrorCode(Response failed)
    {
        // The exception is built only for its message text and is never thrown.
        ConnectException Error = new ConnectException("Error code " + failed.code());
        ServiceLocator.get(Logger.class).log("RetrofitInterceptor", 'e', Error.getMessage());
    }

    final void showErrorDialog(final Semaphore retrySignal) {
        Activity activity = this.getActivity();
        // With no current activity, no dialog can appear, so releasing here keeps the caller from
        // waiting forever and it returns the failed response.
        if (activity != null) {
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    final Activity activityRef = activity;
                    // The dialog is shown only while the activity has window focus; otherwise
                    // nothing is shown and the semaphore is not released here.
                    if (activityRef.hasWindowFocus()) {
                        int messageId = StringRes.retryDialogMessage;
                        int title = StringRes.retryDialogTitle;
                        int buttonText = StringRes.retryDialogButton;
                        // The retry button emits on retrySubject, which starts RetryCallback. The
                        // other action emits on refreshSubject, which releases the waiting request
                        // with the failed response.
                        kotlin.jvm.functions.Function0<kotlin.Unit> operation = RetrofitInterceptor.this.createRefreshAction(RetrofitInterceptor.this.retrySubject);
                        kotlin.jvm.functions.Function0<kotlin.Unit> reject = RetrofitInterceptor.this.createRefreshAction(RetrofitInterceptor.this.refreshSubject);
                        MaterialDialogs.showRetryDialog(activityRef, messageId, title, buttonText, operation, reject);
                    }

                }
            });
        } else {
            retrySignal.release();
        }
    }
    /**
     * does the actual work
     *
     * @param chain is the retrofit interceptor chain
     */
    @Override
    public Response intercept(Interceptor.Chain chain) throws IOException
    {
        // Monitor connectivity
        ContractorAssistController controller = ServiceLocator.get(ContractorAssistController.class);
        String sessionUserId = controller.getSessionUserId();
        boolean connected = this.connectivity.isConnected(this.context);
        // Offline requests never reach the network: the logout flag is cleared and a
        // ConnectException is thrown.
        if (!connected)
        {
            ServiceLocator.get(ContractorAssistController.class).clearLogoutFlag();
            throw new ConnectException("No Internet Connection");
        }

        String sessionHeader = AppUtils.getSessionLabel(this.context);
        Request original = chain.request();
        // URLs containing "rsa_pk" or "v1/log" are sent without an Authorization header.
        boolean shouldAddAuthorizationHeader = !original.url().toString().contains("rsa_pk") && !original.url().toString().contains("v1/log");

        // Get actual auth token
        String AUTHORIZATION_TOKEN = null;
        if (shouldAddAuthorizationHeader)
        {
            try
            {
                AUTHORIZATION_TOKEN = controller.getBearerHeader();
            }
            catch (Throwable t)
            {
                ServiceLocator.get(Logger.class).logWithFlag(Logger.LEVEL_ERROR, "RetrofitInterceptor", "Error getting token locally for RetrofitInterceptor. " + t.getMessage(), true);
            }

            if (AUTHORIZATION_TOKEN == null)
            {
                try
                {
                    // Runs only when the local header is missing or threw. It blocks this thread
                    // on the io scheduler until the token arrives, and a failure is logged so that
                    // the request goes out unauthenticated.
                    AUTHORIZATION_TOKEN = controller.getBearerToken(connected).subscribeOn(io.reactivex.rxjava3.schedulers.Schedulers.io()).blockingGet();
                }
                catch (Throwable t)
                {
                    ServiceLocator.get(Logger.class).logLevel('e', "Error getting token on RetrofitInterceptor. " + t.getMessage());
                }
            }
        }

        // header() replaces any value the original request already had for each of these names.
        Request.Builder headerBuilder = original.newBuilder().header("x-source", "ANDROID | " + sessionHeader).header("x-userid", resolveUserId
                (sessionUserId)).header("Accept-Language", getLanguage2()).header("x-contractor-assist-bu", getContractorAssist()).header
                ("user-agent", AppUserAgent.userAgent(this.context)).header("x-conduit-bu", conduitBu);

        if (AUTHORIZATION_TOKEN != null)
        {
            headerBuilder.header("Authorization", AUTHORIZATION_TOKEN);
        }

        boolean qaMockIOState = ServiceLocator.get(AppPreferences.class).isQaMockIOState(this.context);

        String qaMockValue = ServiceLocator.get(AppPreferences.class).getQaMockValue(this.context);
        // The mock id is sent only when QA mock mode is on and the value is not blank, so "  " is
        // skipped.
        if (qaMockIOState && qaMockValue != null && !qaMockValue.trim().equals(""))
        {
            headerBuilder.header("x-conduit-mock-id", qaMockValue);
        }

        String noCache = original.url().queryParameter("no_cache");
        // Parsed as (no_cache is "true") OR crash reporting is disabled. For example,
        // no_cache=false with crash reporting enabled gives false and an empty Cache-Control
        // value.
        boolean applyNoCacheHeader = noCache != null && noCache.equals("true") || !AppConfig.crashReportingEnabled;
        headerBuilder.header("Cache-Control", applyNoCacheHeader ? "no-cache" : "");

        // Rebuilding keeps the original method and body, so only the headers change.
        Request request = headerBuilder.method(original.method(), original.body()).build();

        Response response = proceedRequest(chain, request);

        //we shall only retry 5xx, retry without blocking main thread
        try
        {
            // On interruption the first response is returned as it is, because the assignment
            // never happens.
            response = retryRequest(chain, request, response);
        }
        catch (InterruptedException e)
        {
            e.printStackTrace();
        }
        return response;

    }

    private String resolveUserId(String sessionUserId) {
        String idForActivityCodeResponse = ServiceLocator.get(AppPreferences.class).getDebugABTestUserId(this.context);
        // A non-empty debug A/B-test id overrides the session id; otherwise a session id of "0" is
        // sent as "" and any other id, such as "42", as itself.
        return idForActivityCodeResponse != null && !idForActivityCodeResponse.isEmpty() ?
                idForActivityCodeResponse : sessionUserId.equals("0") ? "" : sessionUserId;
    }
}
