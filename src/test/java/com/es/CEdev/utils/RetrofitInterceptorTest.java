/*
 * Robolectric tests of the headers and error handling of the app's OkHttp client, taken from the
 * service locator and extended per test with an extra interceptor. sent captures each request at
 * the network layer, after the app's own interceptors have added their headers. Preference setters
 * change headers for later calls; the retry tests run calls on background threads and answer the
 * retry dialog from the test thread.
 */
package com.es.CEdev.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

import app.api.ModuleApi;
import app.util.AppPreferences;
import app.util.HttpErrorUtils;
import com.afollestad.materialdialogs.MaterialDialog;
import com.afollestad.materialdialogs.WhichButton;
import com.afollestad.materialdialogs.actions.DialogActionExtKt;
import com.selveno.presentation.activity.landingpage.HomePageActivity;

import koin.locator.ServiceLocator;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import rx.observers.TestSubscriber;
import testsupport.AppTestRunner;
import testsupport.Await;

/** The headers the app's API client (Koin's OkHttpClient with RetrofitInterceptor) puts on every call. */
@RunWith(AppTestRunner.class)
public class RetrofitInterceptorTest {

    private final Context context = RuntimeEnvironment.getApplication();
    /**
     * Preferences written here change the headers the shared client adds on later calls.
     */
    private final AppPreferences prefs = ServiceLocator.get(AppPreferences.class);

    /** Sends a GET through the app's client and gives back the request as it went on the wire. */
    private static Request sent(String path) throws IOException {
        // A network interceptor sees the request after every application interceptor of the copied
        // client has run, so the captured headers are the final ones.
        List<Request> wire = new ArrayList<>();
        OkHttpClient client = ServiceLocator.get(OkHttpClient.class).newBuilder()
                .addNetworkInterceptor(chain -> {
                    wire.add(chain.request());
                    return chain.proceed(chain.request());
                }).build();
        try (Response ignored = client.newCall(new Request.Builder().url(AppTestRunner.server().baseUrl() + path).build()).execute()) {
            // Returns the first captured request; the response is closed by try-with-resources.
            return wire.get(0);
        }
    }

    @Test
    public void aSignedOutDeviceCallsOnAGuestTokenExceptForLogs() throws IOException {
        Request call = sent("apps/contractor_assist/v1/module?view_name=home");
        // The actual header is the failure message.
        assertTrue(call.header("Authorization"), call.header("Authorization").startsWith("Bearer guest-"));
        // An empty string, not a missing header.
        assertEquals("", call.header("x-userid"));   // no user before the device registers
        assertEquals("EC", call.header("x-conduit-bu"));
        assertEquals("en", call.header("Accept-Language"));
        assertNull(call.header("x-conduit-mock-id"));

        // log uploads go out without the token
        Request log = sent("apps/contractor_assist/v1/log?level=e");
        assertNull(log.header("Authorization"));
        assertEquals("EC", log.header("x-conduit-bu"));
    }

    @Test
    public void debugAndUserSettingsOverrideTheDefaultHeaders() throws IOException {
        prefs.setUserId(context, 7001);
        prefs.setDebugABTestUserId(context, "ab-test-9");
        prefs.saveLanguageAndMarket(context, "fr", "CA");
        prefs.setDebugShowAppVersion(context, "7.1.2");
        prefs.setQaMockIOState(context, true);
        prefs.setQaMockValue(context, "mock-42");

        // no_cache=true in the query is what produces the Cache-Control: no-cache header checked
        // below.
        Request call = sent("apps/contractor_assist/v1/module?view_name=home&no_cache=true");
        // The debug A/B-test id wins over the user id 7001 set above.
        assertEquals("ab-test-9", call.header("x-userid"));
        assertEquals("fr", call.header("Accept-Language"));
        assertEquals("ANDROID | 7.1.2", call.header("x-source"));
        assertEquals("mock-42", call.header("x-conduit-mock-id"));
        assertEquals("no-cache", call.header("Cache-Control"));

        // An empty A/B-test id falls back to the user id, and a whitespace-only mock value sends
        // no mock header.
        prefs.setDebugABTestUserId(context, "");
        prefs.setQaMockValue(context, "  ");
        Request plain = sent("apps/contractor_assist/v1/module?view_name=home");
        assertEquals("7001", plain.header("x-userid"));
        assertNull(plain.header("x-conduit-mock-id"));
    }

    @Test
    public void offlineCallsFailAsNetworkErrorsWithoutReachingTheServer() {
        // Settles first so start-up requests cannot change the request count taken below.
        Await.settle();   // the start's own calls
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // No active network info is how the device appears offline.
        shadowOf(manager).setActiveNetworkInfo(null);
        int before = AppTestRunner.server().requests().size();

        HashMap<String, Object> home = new HashMap<>();
        home.put("view_name", "home");
        TestSubscriber<Object> result = new TestSubscriber<>();
        ServiceLocator.get(ModuleApi.class).getModules(home).subscribe(result);
        result.awaitTerminalEvent();

        Throwable error = result.getOnErrorEvents().get(0);
        assertTrue(String.valueOf(error), HttpErrorUtils.isNetworkError(error));
        assertFalse(HttpErrorUtils.isUnauthorized(error));
        // An unchanged count means the offline call never reached the server.
        assertEquals(before, AppTestRunner.server().requests().size());
    }

    @Test
    public void tryingAgainAfterAServerErrorHandsTheCallerTheRetriedAnswer() throws Exception {
        // the home page on screen, its window focused as a phone's is
        Robolectric.buildActivity(HomePageActivity.class, HomePageActivity.createIntent(context)).setup().windowFocusChanged(true);
        Await.settle();
        AtomicInteger calls = new AtomicInteger();
        OkHttpClient client = ServiceLocator.get(OkHttpClient.class).newBuilder()
                .addInterceptor(chain -> {
                    Response answer = chain.proceed(chain.request());
                    // the server is briefly unavailable: its first answer is a 503
                    return calls.getAndIncrement() == 0 ? answer.newBuilder().code(503).build() : answer;
                }).build();
        int dialogsBefore = ShadowDialog.getShownDialogs().size();
        // The call blocks until the dialog is answered, so it runs on its own thread while the
        // test clicks on the main thread.
        FutureTask<Integer> call = new FutureTask<>(() -> {
            try (Response answer = client.newCall(new Request.Builder()
                    .url(AppTestRunner.server().baseUrl() + "apps/contractor_assist/v1/module?view_name=home").build()).execute()) {
                return answer.code();
            }
        });
        new Thread(call).start();

        assertTrue(Await.until(() -> ShadowDialog.getShownDialogs().size() > dialogsBefore));
        MaterialDialog dialog = (MaterialDialog) ShadowDialog.getLatestDialog();
        // The positive action tries again.
        DialogActionExtKt.getActionButton(dialog, WhichButton.POSITIVE).performClick();

        assertTrue(Await.until(call::isDone));
        assertEquals(200, (int) call.get(1, TimeUnit.SECONDS));
        // Two calls through the interceptor: the failed one and one retry.
        assertEquals(2, calls.get());
    }

    /** Runs the GET on its own thread, as the app's calls run off the main thread, giving back its status code. */
    private static FutureTask<Integer> callInBackground(OkHttpClient client, String path) {
        // The task's result is the status code; get() rethrows any failure of the call.
        FutureTask<Integer> call = new FutureTask<>(() -> {
            try (Response answer = client.newCall(new Request.Builder().url(AppTestRunner.server().baseUrl() + path).build()).execute()) {
                return answer.code();
            }
        });
        new Thread(call).start();
        return call;
    }

    @Test
    public void twoCallsWaitingOnServerErrorsEachGetTheirOwnRetriedAnswer() throws Exception {
        Robolectric.buildActivity(HomePageActivity.class, HomePageActivity.createIntent(context)).setup().windowFocusChanged(true);
        Await.settle();
        AtomicInteger branchCalls = new AtomicInteger();
        AtomicInteger homeCalls = new AtomicInteger();
        OkHttpClient client = ServiceLocator.get(OkHttpClient.class).newBuilder()
                .addInterceptor(chain -> {
                    Response answer = chain.proceed(chain.request());
                    // the branch page's first two answers and the home page's first are 503s
                    boolean failing = chain.request().url().toString().contains("view_name=branch")
                            ? branchCalls.incrementAndGet() <= 2 : homeCalls.incrementAndGet() <= 1;
                    return failing ? answer.newBuilder().code(503).build() : answer;
                }).build();
        int dialogsBefore = ShadowDialog.getShownDialogs().size();
        // The branch call's dialog is awaited before the home call starts, so the latest dialog
        // afterwards belongs to the home call.
        FutureTask<Integer> branchPage = callInBackground(client, "apps/contractor_assist/v1/module?view_name=branch");
        assertTrue(Await.until(() -> ShadowDialog.getShownDialogs().size() > dialogsBefore));
        FutureTask<Integer> homePage = callInBackground(client, "apps/contractor_assist/v1/module?view_name=home");
        assertTrue(Await.until(() -> ShadowDialog.getShownDialogs().size() > dialogsBefore + 1));

        // Try again retries both: home now answers, the branch page fails again and asks again
        DialogActionExtKt.getActionButton((MaterialDialog) ShadowDialog.getLatestDialog(), WhichButton.POSITIVE).performClick();
        assertTrue(Await.until(homePage::isDone));
        assertEquals(200, (int) homePage.get(1, TimeUnit.SECONDS));
        // The branch retry got its second 503, so that call is still waiting on a new dialog.
        assertFalse(branchPage.isDone());

        assertTrue(Await.until(() -> ShadowDialog.getShownDialogs().size() > dialogsBefore + 2));
        // The neutral action gives up, and the caller receives the 503 itself.
        DialogActionExtKt.getActionButton((MaterialDialog) ShadowDialog.getLatestDialog(), WhichButton.NEUTRAL).performClick();
        assertTrue(Await.until(branchPage::isDone));
        assertEquals(503, (int) branchPage.get(1, TimeUnit.SECONDS));
    }
}
