/*
 * Hosts a WebViewFragment and keeps its own browsing history. URLs reported by the fragment are
 * appended to a back list; the back key moves the newest one onto a forward list and loads the one
 * before it, and the forward menu item pops that list. The activity registers itself as the
 * fragment's listener: onSecond gives the fragment a new URL subject and subscribes the history
 * recorder, and onStop drops that subscription. The back list and its newest URL survive
 * recreation through the saved state, while the forward list starts empty again. Finishing
 * refreshes the cart count and, when the warranty flag is set, opens the email screen first.
 */
package com.selveno.presentation.activity;

import app.services.EntitlementPopUp;
import app.services.ProductDetailsController;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;

import androidx.annotation.NonNull;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.selveno.presentation.coreFragments.WebViewFragment;

import rx.functions.Action1;

import app.base.BaseActivity2;

import java.util.ArrayList;

import app.util.AppPreferences;

import app.domain.LandingType;

import koin.locator.ServiceLocator;

import rx.Subscription;

import app.api.StringEventListener;

import resources.MenuRes;
import resources.DrawableRes;
import resources.IdRes;

import app.navigation2.NavigationIntents;

import events.EventSubject;

public class WebViewActivity extends BaseActivity2 implements StringEventListener {
    private FragmentManager fragmentManager;
    private FragmentTransaction fragmentTransaction;
    private WebViewFragment webViewFragment;
    private Context hostContext;
    private String currentUrl;
    /**
     * The newest visited URL is last, and each URL appears at most once.
     */
    private ArrayList<String> backHistory;
    /**
     * Holds URLs left behind by back presses, newest last.
     */
    private ArrayList<String> forwardHistory;
    private MenuItem reloadMenuItem,forwardMenuItem, shareMenuItem;
    private Subscription urlSubscription;

    private Action1 urlHistoryCallback = new Action1() {
        @Override
        public void call(Object o) {
            String url = (String)o;
            // A URL already in the list is not added again, so revisiting keeps it at its first
            // position. For example, [A, B] followed by a visit to A stays [A, B].
            if(!backHistory.contains(url)) {
                backHistory.add(url);
            }
        }
    };
    private MenuItem.OnMenuItemClickListener  reloadClickListener = new MenuItem.OnMenuItemClickListener() {
        @Override
        public boolean onMenuItemClick(MenuItem item) {
            // Reloads the page's original URL, before any redirects, rather than the current one.
            // Returning false leaves the event unconsumed, so onOptionsItemSelected still sees it
            // but acts only on home.
            webViewFragment.webView.loadUrl(webViewFragment.webView.getOriginalUrl());
            return false;
        }
    };

    private MenuItem.OnMenuItemClickListener  forwardClickListener = new MenuItem.OnMenuItemClickListener() {
        @Override
        public boolean onMenuItemClick(MenuItem item) {
            // With an empty forward list nothing loads.
            String url = popForwardUrl();
            if(url != null) {
                webViewFragment.webView.loadUrl(url);
            }
            return false;
        }
    };

    private MenuItem.OnMenuItemClickListener shareClickListener = new MenuItem.OnMenuItemClickListener() {
        @Override
        public boolean onMenuItemClick(MenuItem item) {
            Intent sendIntent = new Intent();
            sendIntent.setAction(Intent.ACTION_SEND);
            sendIntent.putExtra(Intent.EXTRA_TEXT, webViewFragment.webView.getUrl());
            sendIntent.setType("text/plain");
            Intent shareIntent = Intent.createChooser(sendIntent,"");
            hostContext.startActivity(shareIntent);
            return false;
        }
    };

    /**
     * Removes and returns the newest forward URL, or returns null when there is none.
     */
    private String popForwardUrl(){
        if(forwardHistory != null && forwardHistory.size() > 0){
            String returnValue;
            int lastURLIndex = forwardHistory.size() - 1;
            returnValue = forwardHistory.get(lastURLIndex);
            forwardHistory.remove(lastURLIndex);
            return returnValue;
        }else{
            return null;
        }
    }

    /**
     * Returns the newest back URL without removing it, or null when the list is empty.
     */
    private String peekBackUrl(){
        String returnValue = null;
        if(backHistory != null && backHistory.size() > 0){
            int lastURLIndex = backHistory.size() - 1;
            returnValue = backHistory.get(lastURLIndex);
        }
        return returnValue;
    }

    /**
     * Moves the newest back URL onto the forward list; an empty back list leaves both lists
     * unchanged.
     */
    private void moveBackToForward(){
        if(backHistory != null && backHistory.size() > 0){
            int lastURLIndex = backHistory.size() - 1;
            forwardHistory.add(backHistory.get(lastURLIndex));
            backHistory.remove(lastURLIndex);
        }
    }

    @SuppressLint("CommitTransaction")
    private void showWebFragment(){
        // The fragment is created once and reused on later resumes.
        if(webViewFragment == null) {
            webViewFragment = new WebViewFragment();
        }
        // Load the argument from the  call
        webViewFragment.setArguments(getIntent().getExtras());
        // set the url we want to load.
        webViewFragment.urlString = currentUrl;
        // hook up the event listener
        webViewFragment.listener = this;
        // Replace the container with the WebView Fragment
        fragmentTransaction = fragmentManager.beginTransaction();
        // Runs on every onResume, so the fragment is put into the container again each time.
        replaceFragment(fragmentTransaction, webViewFragment, true, "WebViewFragment", IdRes.fragment_container);
    }

    private void initTracking() {
        ServiceLocator.get(EntitlementPopUp.class).show(this);
    }

    /**
     * The fragment receives these extras as its arguments in showWebFragment.
     */
    public static void launchCardWebView(Context context, String urlString) {
        Intent cardIntent = new Intent(context, WebViewActivity.class);
        cardIntent.putExtra("urlString",urlString);
        cardIntent.putExtra("source","card webview");
        context.startActivity(cardIntent);
    }

    public static void launchWithRedirect(Context context, String urlString, String urlRedirect) {
        Intent cardIntent = new Intent(context, WebViewActivity.class);
        cardIntent.putExtra("urlString",urlString);
        cardIntent.putExtra("urlRedirect",urlRedirect);
        cardIntent.putExtra("source","card webview");
        context.startActivity(cardIntent);
    }

    @Override
    public void onFlagChanged(Boolean loading){}
    @Override
    public void onFirst(String url){}
    @Override
    public void onSecond(String url){
        // Each call gives the fragment a fresh subject, so earlier subscribers of the old one no
        // longer receive URLs.
        webViewFragment.urlSubject = EventSubject.create();
        urlSubscription = webViewFragment.urlSubject.subscribe(urlHistoryCallback);
    }

    @Override
    public void finish() {
        ServiceLocator.get(ProductDetailsController.class).refreshCartItemCount();
        // The flag is cleared before the email screen starts, so this redirect happens once;
        // super.finish still closes this screen.
        if (ServiceLocator.get(AppPreferences.class).isFromWarranty(this)) {
            ServiceLocator.get(AppPreferences.class).setFromWarranty(this,false);
            Intent intent = ServiceLocator.get(NavigationIntents.class).createEmailIntent(this);
            Bundle args = new Bundle();
            args.putSerializable("landingTypeKey",
                    LandingType.WARRANTY);
            intent.putExtra("bundleKey", args);
            startActivity(intent);
        }
        super.finish();
    }

    @Override
    protected int getToolbarId()
    {
        return IdRes.toolbar;
    }

    @Override
    public void  onBackPressed()
    {
        // Navigate back through the URL history instead of leaving the screen right away.
        if (backHistory.size() > 1) {
            // For example, with back [A, B, C], C moves to forward, the back list becomes [A, B]
            // and B loads.
            moveBackToForward();
            String url = peekBackUrl();
            webViewFragment.webView.loadUrl(url);
        }else if (backHistory.size() == 1){
            // With one URL left, it moves to forward and the screen closes. With none, the press
            // does nothing.
            moveBackToForward();
            finish();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        hostContext = this;
        activity = this;
        backHistory = new ArrayList<String>();
        forwardHistory = new ArrayList<String>();
        // Both lists exist before any URL can be reported; a restore later replaces the back list.
        actionToolbar = findViewById(getToolbarId());
        setupToolbar(actionToolbar);
        configureToolbar(false);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeAsUpIndicator(DrawableRes.ic_arrow_back);
        initTracking();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu)
    {
        getMenuInflater().inflate(MenuRes.menu_web_view, menu);
        reloadMenuItem = menu.findItem(IdRes.menu_reload);
        reloadMenuItem.setOnMenuItemClickListener(reloadClickListener);
        forwardMenuItem = menu.findItem(IdRes.menu_forward);
        forwardMenuItem.setOnMenuItemClickListener(forwardClickListener);
        shareMenuItem = menu.findItem(IdRes.menu_share);
        shareMenuItem.setOnMenuItemClickListener(shareClickListener);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        // Up goes through finish, so the warranty redirect applies here too.
        if(item.getItemId() == android.R.id.home){
            finish();
        }
        return false;
    }

    @Override
    protected void onRestoreInstanceState(@NonNull Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        // The saved back list replaces the one from onCreate, and currentUrl becomes the newest
        // entry saved by onSaveInstanceState.
        backHistory = savedInstanceState.getStringArrayList("webViewHistory");
        currentUrl = savedInstanceState.getString("urlString");
    }

    @Override
    public void onResume()
    {
        super.onResume();
        if(webViewFragment != null) {
            // On a later resume, an empty currentUrl is filled from the newest history entry. On
            // the first resume the fragment does not exist yet, so currentUrl is left as is.
            if (currentUrl == null || currentUrl.isEmpty()) {
                currentUrl = peekBackUrl();
            }
        }
        fragmentManager = getSupportFragmentManager();
        showWebFragment();
    }

    @Override
    protected void onSaveInstanceState(Bundle savedInstanceState) {
        super.onSaveInstanceState(savedInstanceState);
        savedInstanceState.putStringArrayList("webViewHistory", backHistory);
        // Only the newest back URL is kept as the URL to reopen, and the forward list is not
        // saved.
        savedInstanceState.putString("urlString",peekBackUrl());
    }

    @Override
    public void onStop()
    {
        super.onStop();
        if(urlSubscription != null) {
            urlSubscription.unsubscribe();
        }
    }
}
