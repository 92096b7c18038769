/*
 * Shows one document in a DocumentViewingFragment. onCreate takes the URI, title, stream mode,
 * file name and toolbar setting from the launch extras, or from the saved state when the activity
 * is recreated. The document bytes are loaded from AppPreferences on every onCreate and are not
 * kept in the saved state. On a fresh launch, showDocumentFragment copies these fields onto a new
 * fragment and swaps it into the container. After recreation, the fragment is recovered from the
 * saved bundle with the key onSaveInstanceState wrote, and no swap is made.
 */
package com.selveno.presentation.activity;

import android.annotation.SuppressLint;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.Menu;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import app.api.StringEventListener;
import app.base.BaseActivity2;
import resources.IdRes;
import app.util.AppPreferences;

import com.es.CEdev.coreFragments.DocumentViewingFragment;

import logging.Logger;

import koin.locator.ServiceLocator;

/**
 * <p>Activity that displays a document in the Document Viewing Fragment.</p>
 */
public class DocumentViewingActivity extends BaseActivity2 implements StringEventListener {

    private Logger logger;

    private static String logTag = "DocumentViewingActivity";
    public String documentUri = "";
    public String documentPageTitle = "Document Viewer";
    public boolean showToolbar = true;
    public boolean loadingFromStream = false;
    /**
     * Starts empty and is replaced in onCreate by the latest PDF stored in preferences, before any
     * extras are read.
     */
    public byte[] documentBytes = new byte[0];
    public String pdfDocumentName = "";
    /**
     * Null until a fresh launch creates it or a restore recovers it. Nothing else assigns it.
     */
    private DocumentViewingFragment documentFragment;
    private FragmentTransaction fragmentTransaction;
    private FragmentManager supportFragmentManager;
    private String listenerTag;
    private Toolbar toolbar;

    private void createDocumentFragment() {
        documentFragment = new DocumentViewingFragment();
    }

    @SuppressLint("CommitTransaction")
    private void showDocumentFragment(boolean addToFragmentStack) {
        // The fields are copied onto the fragment before the transaction is committed, so the
        // fragment has the URI, stream mode, bytes and name when it is attached.
        resetState();
        supportFragmentManager = getSupportFragmentManager();
        fragmentTransaction = supportFragmentManager.beginTransaction();

        documentFragment.documentUri = this.documentUri;
        documentFragment.loadingFromStream = this.loadingFromStream;
        // pass the loaded document bytes into the document viewing fragment.
        documentFragment.data = this.documentBytes;
        documentFragment.documentName = this.pdfDocumentName;

        replaceFragment(fragmentTransaction, documentFragment, addToFragmentStack, "DocumentViewingFragment", IdRes.fragmentContainer);
    }

    /**
     * Runs from onCreateOptionsMenu after the base menu is built, and hides the two base items on
     * this screen.
     */
    public void hideMenuItems() {
        menuItem.setVisible(false);
        optionsMenuItem.setVisible(false);
    }

    @Override
    public void onFirst(String s) {
        listenerTag = s;
        if (getSupportFragmentManager().findFragmentByTag(listenerTag) instanceof DocumentViewingFragment) {

        }
        //do nothing
    }

    @Override
    public void onSecond(String s) {
        listenerTag = s;
        if (getSupportFragmentManager().findFragmentByTag(listenerTag) instanceof DocumentViewingFragment) {

        }
    }

    @Override
    protected int getToolbarId() {
        return IdRes.toolbar;
    }

    @Override
    public void onBackPressed() {
        // With an empty back stack the activity closes. Otherwise each Back press pops one entry
        // instead.
        if (getSupportFragmentManager().getBackStackEntryCount() == 0) {
            super.onBackPressed();
        } else {
            getSupportFragmentManager().popBackStack();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        baseInstance = this;
        getApplicationContext();

        toolbar = (Toolbar) findViewById(getToolbarId());
        setupToolbar(toolbar);
        setBackEnabled(false);

        logger = ServiceLocator.get(Logger.class);

        // Reload the latest stored PDF document
        AppPreferences appPreferences = ServiceLocator.get(AppPreferences.class);
        this.documentBytes = appPreferences.getLatestPdfDocument();

        // The fresh-launch branch runs only when there is no saved state. Missing string extras
        // keep the field defaults, for example the title "Document Viewer".
        if (!getIntent().getExtras().isEmpty() && savedInstanceState == null) {
            if (getIntent().getExtras().getString("documentUri") != null) {
                documentUri = getIntent().getExtras().getString("documentUri");
            }

            if (getIntent().getExtras().getString("documentViewPageTitle") != null) {
                documentPageTitle = getIntent().getExtras().getString("documentViewPageTitle");
            }

            loadingFromStream = getIntent().getExtras().getBoolean("loadingFromStream", false);

            if (getIntent().getExtras().getString("pdfDocumentName") != null) {
                pdfDocumentName = getIntent().getExtras().getString("pdfDocumentName");
            }

            showToolbar = getIntent().getExtras().getBoolean("documentShowToolbar", true);

            createDocumentFragment();
            showDocumentFragment(true);
        } else if (savedInstanceState != null) {
            documentPageTitle = savedInstanceState.getString("documentViewPageTitle");
            documentUri = savedInstanceState.getString("documentUri");
            // Reads the fragment under the same key onSaveInstanceState used. It is stored there
            // only when the fragment was added, so this can be null.
            documentFragment = (DocumentViewingFragment) getSupportFragmentManager().getFragment(savedInstanceState, "DocumentViewingFragment");
            loadingFromStream = savedInstanceState.getBoolean("loadingFromStream");
            pdfDocumentName = savedInstanceState.getString("pdfDocumentName");
            showToolbar = savedInstanceState.getBoolean("documentShowToolbar");
        } else {
            logger.log(logTag, 'e', "Document Viewing Activity could not find currentFragment in Intent Extras.");
        }

        setActionBarTitle(documentPageTitle);

        if (showToolbar) {
            toolbar.setVisibility(View.GONE);
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        super.onCreateOptionsMenu(menu);
        hideMenuItems();
        return true;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onFlagChanged(Boolean aBoolean) {

    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Shares only when at least one result came back and the first one was not denied. An
        // empty result array, as on a cancelled request, does nothing.
        if (grantResults.length > 0 && grantResults[0] != PackageManager.PERMISSION_DENIED) {
            documentFragment.shareDocument();
        }
    }

    @Override
    public void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString("documentViewPageTitle", documentPageTitle);
        outState.putString("documentUri", documentUri);
        outState.putBoolean("loadingFromStream", loadingFromStream);
        outState.putString("pdfDocumentName", pdfDocumentName);
        outState.putBoolean("documentShowToolbar", showToolbar);
        // Skipped when the fragment is missing or not attached. putFragment needs an attached
        // fragment.
        if (documentFragment != null && documentFragment.isAdded()) {
            getSupportFragmentManager().putFragment(outState, "DocumentViewingFragment", documentFragment);
        }
    }

    @Override
    public void onStop() {
        super.onStop();
    }
}
