/*
 * Landing page screen that picks a page type from a deep link URI or from a launch bundle, then
 * fetches that page's generic card layout and shows it in a GenericPageFragment. onCreate resolves
 * the type, sets the title, view name and menu flags through configurePageForType, sets up the
 * toolbar and requests the layout. The layout subjects, subscribed in onResume and unsubscribed in
 * onPause, feed applyLayout, which filters out hidden cards and either adds the fragment once or
 * refreshes it. On the home page, a layout update can also trigger an app version check, a
 * notification sound and a daily giveaway popup.
 */
package com.es.CEdev.activities.landingPages;

import app.services.AnalyticsController;
import app.services.ContractorAssistController;
import app.services.GenericPageController;
import app.services.UAShipController;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.MenuItem;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import app.api.StringEventListener;
import app.api.StringResultListener;
import app.base.BaseActivity2;
import app.data.BaseViewModel;
import kotlin.jvm.functions.Function0;
import app.navigation2.ModuleViewProvider;
import app.navigation2.NavigationIntents;
import resources.DrawableRes;
import resources.IdRes;
import resources.RawRes;
import resources.StringRes;
import app.util.AppPreferences;
import app.util.AppUtils;
import app.util.Compat;
import app.util.DeepLinkHandler;
import app.util.MaterialDialogs;
import util.UriValidator;

import com.es.CEdev.coreFragments.DailyGiveawayCongratulationsDialogFragment;
import com.es.CEdev.coreFragments.DailyGiveawayDialogFragment;
import com.es.CEdev.coreFragments.GenericPageFragment;
import com.selveno.domain.models.genericLayout.GenericLayoutData;
import com.selveno.domain.models.genericLayout.SuccessGenericLayout;

import data.models.UnlockCatalog;

import logging.Logger;

import java.util.Calendar;
import java.util.Locale;
import java.util.Map;

import app.version.VersionInfo;

import network.NetworkChecker;

import kotlin.Lazy;
import kotlin.Unit;

import analytics.Analytics;

import rating.DismissListener;
import rating.RateListener;
import rating.RatingDialogBuilder;

import app.domain.LandingType;

import koin.locator.ServiceLocator;

import rx.Subscription;
import rx.functions.Action1;

public class LandingPageActivity extends BaseActivity2 implements StringEventListener, StringResultListener {
    /**
     * Log tag used by the logger calls and by the server error report in applyLayout.
     */
    private static String          TAG                 = "LandingPageActivity";
    /**
     * Static, so the congratulations dialog is shown at most once for as long as the class stays
     * loaded, even across new instances of this activity.
     */
    private static boolean         giveawayCongratsShown;
    /**
     * Set in subscribeToLayouts on each onResume and cancelled in unsubscribeAll on each onPause.
     */
    Subscription layoutSubscription;
    Subscription layoutFailureSubscription;
    /**
     * Search and scroll subscriptions are created in onSecond and stay null until it runs, which
     * is why unsubscribeAll null-checks them.
     */
    Subscription searchSubscription;
    /**
     * Holds the sign-out subscription from onResume, not a fragment event subscription.
     */
    Subscription fragmentSubscription;
    Subscription scrollSubscription;
    private GenericPageFragment             pageFragment;
    private GenericPageController           layoutService;
    private Context                         appContext;
    private SuccessGenericLayout            layout;
    private Bundle                          savedInstanceState;
    private String                          pageViewName;
    private String                          pageTitle;
    private LandingType                     landingType;
    /**
     * False until the first non-empty layout adds the fragment; after that, new layouts are pushed
     * into the existing fragment instead of adding another one.
     */
    private Boolean                         layoutLoaded        = Boolean.FALSE;
    /**
     * Passed to the fragment as needSearchComponent; configurePageForType sets it to true only for
     * the product, parts list, documents and home pages.
     */
    private boolean                         specialLayout       = false;
    private Toolbar                         toolbar;
    private FragmentManager                 fragmentManager;
    private FragmentTransaction             fragmentTransaction;
    private ContractorAssistController      settings;
    /**
     * Set only by the AUTHENTICATION page type; it switches the toolbar to an up arrow with no
     * drawer.
     */
    private boolean                         isAuthentication    = false;
    /**
     * Resolved lazily and read only by the QR_PAYMENTS case, where its view type supplies the
     * string resource used as the title.
     */
    private Lazy<ModuleViewProvider>        settingsProvider    = ServiceLocator.lazy( ModuleViewProvider.class );
    /**
     * Built only for "orderdetails" deep links, and used as the fragment arguments when the launch
     * intent has no extras.
     */
    private Bundle                          deepLinkBundle;
    /**
     * Non-null while the congratulations dialog added by showGiveawayIfEligible is open;
     * onBackPressed uses it to close the dialog before leaving the screen.
     */
    private DailyGiveawayCongratulationsDialogFragment giveawayDialog = null;

    /**
     * Callback passed to both update dialogs in checkForUpdate; it opens the store listing from
     * the current activity.
     */
    @NonNull
    private Function0<Unit> onInvalidVersion = new Function0<Unit>() {
        @Override public Unit invoke() {
            DeepLinkHandler.openPlayStore( currentActivity );
            return null;
        }
    };

    /**
     * Gives the launch intent's extras priority and falls back to the deep link bundle, which can
     * be null for most deep links.
     */
    private Bundle getIntentBundle() {
        if( getIntent().getExtras() != null ) {
            return getIntent().getExtras();
        } else {
            return deepLinkBundle;
        }
    }

    /**
     * Applies a successful layout, and only when it has at least one card: an empty layout is
     * reported to the server and leaves the screen unchanged.
     */
    private void applyLayout( SuccessGenericLayout promise ) {
        if( promise.getData().size() > 0 ) {
            this.layout = promise;
            // At most one card is removed per call, the first whose module is flagged as not
            // visible in the settings flags.
            removeHiddenCard();

            // The stock page gets an extra pass that can also drop a card marked hidden by the
            // layout data.
            if( pageViewName.equalsIgnoreCase( "stock" ) ) {
                removeHiddenCardByFlag();
            }

            // The first layout creates and adds the fragment; later ones, such as reloads after
            // sign-out or after returning with request code 100, reuse it and refresh its content.
            if( layoutLoaded ) {
                pageFragment.pageLayout = layout;
                pageFragment.refreshContent();
            } else {
                showPageFragment();
                layoutLoaded = true;
            }

            // The search component is shown only while the device reports a connection, and this
            // is rechecked on every applied layout.
            NetworkChecker check = ServiceLocator.get( NetworkChecker.class );
            pageFragment.setSearchVisible( check.isConnected( appContext ) );

        } else {
            settings.sendLogToServer( "error", TAG, "There are not Layouts received on Android application." );
        }
    }

    /**
     * Maps the fragment's toggle events to a search screen by page type, with the event value cast
     * to the barcode flag.
     */
    private void subscribeToSearchClicks() {
        searchSubscription = pageFragment.toggleSubject.subscribe( new Action1() {
            public void call( Object action ) {
                switch( landingType ) {
                    case PARTSLIST:
                        launchBomSearch( (boolean) action );
                        break;

                    case DOCUMENTS:
                        launchDocumentSearch( (boolean) action );
                        break;

                    // HOME has no break: it logs home navigation usage and then falls through to
                    // the product search, which is also the choice for every other page type.
                    case HOME:
                        logHomeNavigationUsage();
                    default:
                        launchProductSearch( (boolean) action );
                }
            }
        } );
    }

    /**
     * Compares the installed version label against two stored thresholds: the required version
     * shows a blocking update prompt, and the warning version shows a softer update dialog.
     */
    private void checkForUpdate() {
        String warningVersion  = ServiceLocator.get( AppPreferences.class ).getAppWarningVersion( appContext );
        String necessaryVersion = ServiceLocator.get( AppPreferences.class ).getAppRequiredVersion( appContext );
        String appInstalledVersion = AppUtils.getSessionLabel( appContext );

        if( !necessaryVersion.equals( "" ) && !appInstalledVersion.equals( "0.0.0.0" ) ) {

            VersionInfo versionInstalledInfo     = VersionInfo.parse( appInstalledVersion );
            VersionInfo necessaryVersionInfo     = VersionInfo.parse( necessaryVersion );

            if( versionInstalledInfo.compareTo( necessaryVersionInfo ) < 0 ) {
                MaterialDialogs.showUpdatePromptDialog( this, onInvalidVersion );
                return;
            }
        }

        if( !warningVersion.equals( "" ) && !appInstalledVersion.equals( "0.0.0.0" ) ) {
            VersionInfo versionInstalledInfo = VersionInfo.parse( appInstalledVersion );
            VersionInfo warningVersionInfo   = VersionInfo.parse( warningVersion );
            if( versionInstalledInfo.compareTo( warningVersionInfo ) < 0 ) {
                MaterialDialogs.showUpdateAppDialog( this, onInvalidVersion  );
            }
        }
    }

    /**
     * Plays a sound only when the unread message count has grown since the last stored value, then
     * stores the new count.
     */
    private void playNotificationIfNeeded() {
        int previousAmountUnreadAlerts = ServiceLocator.get( AppPreferences.class ).getUserUnreadMessages( this );
        int unreadAlerts = ServiceLocator.get( UAShipController.class ).getUnreadCount();
        // Example: stored 2 and current 3 plays the sound and stores 3; a later call with 3 plays
        // nothing, and a drop to 1 plays nothing and leaves 2 stored.
        if( unreadAlerts > previousAmountUnreadAlerts ) {
            //Sounds
            logger.log( "notifyWithSoundIfNeeded", 'v', String.valueOf( unreadAlerts ) );
            MediaPlayer mp = MediaPlayer.create( appContext, RawRes.notification_sound );
            mp.start();
            //Saves Badger Count
            ServiceLocator.get( AppPreferences.class ).setUserUnreadMessages( this,
                    ServiceLocator.get( UAShipController.class ).getUnreadCount() );
        }
    }

    /**
     * Scans cards in order and removes only the first one whose settings flag exists and is marked
     * not visible; cards with no flag entry are kept.
     */
    private void removeHiddenCard() {
        int position = 0;
        boolean breakLoop = false;
        // The loop stops at the first match, so a second hidden card stays until another layout is
        // applied.
        for( int i = 0; i < layout.getData().size(); i++ ) {
            UnlockCatalog.UnlockEntry unlock = settings.getSettingsFlag( layout.getData().get( i ).getModuleName() );
            if( unlock != null ) {
                if( !unlock.visible ) {
                    breakLoop = true;
                }
            }

            if( breakLoop ) {
                position = i;
                break;
            }
        }
        if( breakLoop ) {
            logger.log( TAG, 'd', "Removing card from layouts. Module with hidden flag." );
            layout.getData().remove( position );
        }
    }

    /**
     * Stock page variant: removes the first card marked hidden, and only when the user is logged
     * in and the stored stock list is not empty.
     */
    private void removeHiddenCardByFlag() {
        int position = 0;
        boolean breakLoop = false;
        for( int i = 0; i < layout.getData().size(); i++ ) {
            //TODO: REFACTOR!
            int totalItemsInList = ServiceLocator.get( AppPreferences.class ).getStockListAmount( appContext );
            // A missing hidden value is treated as an empty string, so only a case-insensitive
            // "true" can remove the card.
            String hiddenFlag =  layout.getData().get( i ).getData().hidden;
            if( hiddenFlag == null ) {
                hiddenFlag = "";
            }

            boolean authed = ServiceLocator.get( BaseViewModel.class ).isLoggedIn();

            if( totalItemsInList > 0 &&  authed && hiddenFlag.equalsIgnoreCase( "true" ) ) {
                breakLoop = true;
            }

            if( breakLoop ) {
                position = i;
                break;
            }
        }
        if( breakLoop ) {
            logger.log( TAG, 'd', "Removing card from layouts. Module with hidden flag." );
            layout.getData().remove( position );
        }
    }

    /**
     * Asks the controller for the layout of the current view name; the result comes back later
     * through the subjects subscribed in subscribeToLayouts.
     */
    private void reloadLayout() {
        layoutService.requestGenericPageLayout( pageViewName );
    }

    /**
     * Above a scroll offset of 80 the action bar gets an elevation of 4, and at or below it the
     * search item is hidden and the elevation goes back to 0. Nothing happens until the search
     * menu item exists.
     */
    private void observeScrollForElevation() {
        final LandingPageActivity activity = this;
        pageFragment.scrollSubject.subscribe( new Action1() {
            public void call( Object scrollY ) {
                int scrolledBy = (int) scrollY;
                if( searchMenuItem != null ) {
                    if( scrolledBy > 80 ) {
                        // The search item is shown only when the navigation target reports that
                        // the activity is the home page or the product page. Otherwise only the
                        // elevation changes.
                        if( ServiceLocator.get( NavigationIntents.class ).isHomePage( activity ) || ServiceLocator.get( NavigationIntents.class ).isProductPage( activity ) ) {
                            searchMenuItem.setVisible( true );
                        }
                        getSupportActionBar().setElevation( 4 );
                    } else {
                        searchMenuItem.setVisible( false );
                        getSupportActionBar().setElevation( 0 );
                    }
                }
            }
        } );
    }

    /**
     * Reads the dynamic page name from the "viewpage" query parameter. The title comes from
     * "title", or falls back to the page name, and is set only if no title is set yet.
     */
    private void readUriParams( Uri data ) {
        String title = data.getQueryParameter( "title" );
        pageViewName = data.getQueryParameter( "viewpage" );
        if( pageTitle == null ) {
            pageTitle = ( title == null ) ? pageViewName : title;
        }
    }

    /**
     * Same title rule as readUriParams, for the bundle launch path: an existing title is kept,
     * otherwise the title or the page name is used.
     */
    private void setDynamicPageParams( String title, String page ) {
        pageViewName = page;
        if( pageTitle == null ) {
            pageTitle = ( title == null ) ? pageViewName : title;
        }
    }

    /**
     * Rebuilds the toolbar from the current connection state, so it runs from onCreate, onResume
     * and after each layout through refreshToolbar.
     */
    private void setupToolbar() {
        NetworkChecker check = ServiceLocator.get( NetworkChecker.class );
        boolean hasResponse = check.isConnected( appContext );
        // When offline, the navigation icon is cleared and the no-connection title replaces the
        // page title, whatever the page type.
        if( !hasResponse ) {
            if( toolbar != null ) {
                toolbar.setNavigationIcon( null );
            }
            toolbar = findViewById( getToolbarId() );
            setToolbarTitle( getResources().getString( StringRes.no_connection_title ) );
            attachToolbar( toolbar );

        } else {
            toolbar = (Toolbar) findViewById( getToolbarId() );
            attachToolbar( toolbar );
            // Normal pages get the drawer, with the logo on the home page and the page title on
            // the rest; authentication pages get an up arrow, and the "authentication" page also
            // gets a subtitle.
            if( !isAuthentication ) {
                if( pageViewName.equalsIgnoreCase( "home" ) ) {
                    showToolbarLogo();
                } else {
                    setToolbarTitle( pageTitle );
                }
                setDrawerEnabled( true );
            } else {
                setToolbarTitle( pageTitle );
                getSupportActionBar().setDisplayHomeAsUpEnabled( true );
                getSupportActionBar().setHomeAsUpIndicator( DrawableRes.up_indicator );

                if( pageViewName.equalsIgnoreCase( "authentication" ) ) {
                    setToolbarSubtitle( getResources().getString( StringRes.authentication_subtitle ) );
                }
            }
        }
        // The network menu item is visible only while connected; it is skipped if the menu has not
        // been created yet.
        if( networkMenuItem != null ) {
            networkMenuItem.setVisible( hasResponse );
        }
    }

    /**
     * Sets the title, view name, search layout flag and menu flag for the page type. Since the
     * layout subscription calls this on every update, the values are reset each time.
     */
    private String configurePageForType() {
        String configured = "";

        switch( landingType ) {
            case STOCKS:
                pageTitle = getResources().getString( StringRes.stock_title );
                pageViewName = "stock";
                specialLayout = false;
                menuEnabled = true;
                break;
            case AHRI:
                pageTitle = getResources().getString( StringRes.ahri_title );
                pageViewName = "ahri";
                specialLayout = false;
                menuEnabled = true;
                break;
            // DYNAMIC keeps the view name and title already taken from the URI or the bundle, and
            // leaves menuEnabled untouched.
            case DYNAMIC:
                /*
                    No need to parse URL cuz it's already been set on Page Launch Flow before
                */
                specialLayout = false;
                AppUtils.logMessage( "Dynamic Landing Page - " + pageViewName );
                break;
            case PRODUCT:
                pageTitle = getResources().getString( StringRes.product_title );
                pageViewName = "product";
                specialLayout = true;
                menuEnabled = true;
                break;
            case WARRANTY:
                pageTitle = getResources().getString( StringRes.warranty_title );
                pageViewName = "warranty";
                specialLayout = false;
                menuEnabled = true;
                break;
            case PARTSLIST:
                pageTitle = getResources().getString( StringRes.parts_list_title );
                pageViewName = "parts";
                specialLayout = true;
                menuEnabled = true;
                break;
            case DOCUMENTS:
                pageTitle = getResources().getString( StringRes.documents_title );
                pageViewName = "document";
                specialLayout = true;
                menuEnabled = true;
                break;
            case CLAIMS:
                pageTitle = getResources().getString( StringRes.claims_title );
                pageViewName = "claims";
                specialLayout = false;
                menuEnabled = true;
                break;
            case AUTHENTICATION:
                pageTitle = appContext.getResources().getString( StringRes.authentication_title );
                pageViewName = "authentication";
                specialLayout = false;
                menuEnabled = false;
                this.isAuthentication = true;
                break;

            case DAILY_GIVEAWAY:
                pageTitle = appContext.getResources().getString( StringRes.daily_giveaway_title );
                pageViewName = "dg";
                specialLayout = false;
                menuEnabled = false;
                this.isAuthentication = false;
                break;
            case CALCULATORS:
                pageTitle = appContext.getResources().getString( StringRes.calculators_title );
                pageViewName = "calcs";
                specialLayout = false;
                menuEnabled = false;
                this.isAuthentication = false;
                break;
            case EXPRESS_ORDER:
                pageTitle = appContext.getResources().getString( StringRes.orders_title );
                pageViewName = "orderstatus";
                specialLayout = false;
                menuEnabled = true;
                this.isAuthentication = false;
                break;

            case LEADER_BOARD:
                pageTitle = appContext.getResources().getString( StringRes.leader_board_title );
                pageViewName = "leaderboard";
                specialLayout = false;
                menuEnabled = false;
                this.isAuthentication = false;
                break;

            case RALDALIX:
                pageTitle = appContext.getResources().getString( StringRes.raldalix_title );
                pageViewName = "raldalix";
                specialLayout = false;
                menuEnabled = true;
                this.isAuthentication = false;
                break;

            case QR_PAYMENTS:
                pageTitle = appContext.getString( settingsProvider.getValue().getViewType() );
                pageViewName = "qrpay";
                specialLayout = false;
                menuEnabled = true;
                this.isAuthentication = false;
                break;
            // This is the only case that sets externalClaimsPage.
            case RHEEM_CLAIMS:
                pageTitle = appContext.getResources().getString( StringRes.partner_claims_title );
                pageViewName = "rheem_claims";
                specialLayout = false;
                menuEnabled = false;
                this.isAuthentication = false;
                externalClaimsPage = true;
                break;
            // HOME and any unlisted type share this branch, which also checks for new unread
            // messages each time it runs.
            case HOME:
            default:
                pageTitle = getResources().getString( StringRes.home_title );
                playNotificationIfNeeded();
                pageViewName = "home";
                specialLayout = true;
                menuEnabled = true;
        }
        return configured;
    }

    /**
     * Creates the fragment, passes it the launch bundle, page type, layout, search flag and header
     * color, and adds it with the transaction begun in onCreate under the tag that
     * onSaveInstanceState and onRestoreInstanceState use.
     */
    private void showPageFragment() {
        pageFragment = new GenericPageFragment();
        pageFragment.setArguments( getIntentBundle() );
        pageFragment.landingPageType = this.landingType;
        pageFragment.pageLayout = this.layout;
        pageFragment.needSearchComponent = specialLayout;
        pageFragment.headerColor = getHeaderColor();

        addFragment( fragmentTransaction, pageFragment, true, "landingPageFragment", IdRes.fragment_container );
    }

    /**
     * Begins a new transaction because the onCreate transaction is only meant for adding the page
     * fragment; the dialog goes over the content root and onto the back stack.
     */
    private void showGiveawayDialog( DailyGiveawayDialogFragment giveawayDialog ) {
        fragmentTransaction = fragmentManager.beginTransaction();
        fragmentTransaction.add( android.R.id.content, giveawayDialog ).addToBackStack( null ).commit();
    }

    /**
     * Success path: reconfigure the page, apply the layout, check for updates on home, rebuild the
     * toolbar, hide the loader, then maybe show the giveaway popup. The order matters because the
     * giveaway check reads the view name that configurePageForType sets.
     */
    private void subscribeToLayouts() {
        layoutSubscription = layoutService.layoutSubject.subscribe( new Action1() {
            public void call( Object o ) {
                SuccessGenericLayout promise = (SuccessGenericLayout) o;
                configurePageForType();
                applyLayout( promise );

                if( pageViewName.equals( "home" ) ) {
                    checkForUpdate();
                }

                refreshToolbar();
                showLoading( false );
                showGiveawayIfEligible( promise );
            }
        } );

        // Failure path: the loader is always hidden, the menu is disabled when offline, and a
        // fallback payload is still applied if it is a layout.
        layoutFailureSubscription = layoutService.fallbackSubject.subscribe( new Action1() {
            public void call( Object o ) {
                ServiceLocator.get( Logger.class ).log( TAG, 'e', "ViewLayoutFailureObservable triggered: " );
                showLoading( false );

                NetworkChecker check = ServiceLocator.get( NetworkChecker.class );
                boolean networkAvailable = check.isConnected( appContext );

                if( !networkAvailable ) {
                    menuEnabled = false;
                }

                if( o instanceof SuccessGenericLayout ) {
                    SuccessGenericLayout promise = (SuccessGenericLayout) o;
                    applyLayout( promise );
                }
            }
        } );
    }

    /**
     * Assumes the two layout subscriptions were set in onResume, which always runs before onPause.
     */
    private void unsubscribeAll() {
        layoutSubscription.unsubscribe();
        layoutFailureSubscription.unsubscribe();
        if( searchSubscription != null ) {
            searchSubscription.unsubscribe();
        }
        if( fragmentSubscription != null ) {
            fragmentSubscription.unsubscribe();
        }
        if( scrollSubscription != null ) {
            scrollSubscription.unsubscribe();
        }
    }

    /**
     * Wires the fragment's scroll, search toggle and adapter events, and refreshes banners, search
     * visibility and header color. It needs pageFragment to exist.
     */
    @Override public void onSecond( String keyword ) {
        observeScrollForElevation();
        subscribeToSearchClicks();
        // Adapter events reload the whole layout through refreshListener.
        scrollSubscription = pageFragment.adapterSubject.subscribe( refreshListener );
        pageFragment.reloadBanners();
        pageFragment.setSearchVisible( networkChecker.isConnected( appContext ) );
        pageFragment.setHeaderColor( getHeaderColor() );
        onContentReady();
    }

    /**
     * Empty hook called from onCreate after the loader is shown.
     */
    public void onLayoutLoaded() { }

    public LandingType getPageType() {
        return this.landingType;
    }

    /**
     * Starts from the application context, so the new-task flag is required; the barcode flag
     * tells the search screen whether to open the scanner.
     */
    public void launchDocumentSearch( boolean barcode ) {
        Intent intent = ServiceLocator.get( NavigationIntents.class ).createCallIntent( appContext );
        intent.putExtra( "searchModeKey", "searchDocs" );
        intent.putExtra( "fromBarcodeScanner", barcode );
        intent.setFlags( Intent.FLAG_ACTIVITY_NEW_TASK );
        appContext.startActivity( intent );
    }

    public void launchBomSearch( boolean barcode ) {
        Intent intent = ServiceLocator.get( NavigationIntents.class ).createCallIntent( appContext );
        intent.putExtra( "searchModeKey", "searchBom" );
        intent.putExtra( "fromBarcodeScanner", barcode );
        intent.setFlags( Intent.FLAG_ACTIVITY_NEW_TASK );
        appContext.startActivity( intent );
    }

    /**
     * Started from the activity itself, so unlike the document and parts searches no new-task flag
     * is set.
     */
    public void launchProductSearch( boolean barcode ) {
        Intent intent = ServiceLocator.get( NavigationIntents.class ).createCallIntent( appContext );
        intent.putExtra( "searchModeKey", "searchProducts" );
        intent.putExtra( "fromBarcodeScanner", barcode );
        startActivity( intent );
    }

    @Override protected int getToolbarId() {
        return IdRes.toolbar;
    }

    /**
     * Any string result from the listener triggers a fresh layout request; the value itself is
     * ignored.
     */
    @Override public void onResult( String returnedString ) {
        reloadLayout();
    }

    public void logHomeNavigationUsage() {
        ServiceLocator.get( AnalyticsController.class ).logUsage( "product", "home" );
    }

    /**
     * Only a failed validation reloads the layout, so the page can be rebuilt for the user's new
     * state.
     */
    @Override public void onAuthenticationValidated( Boolean isValid ) {
        ServiceLocator.get( Logger.class ).log( TAG, 'd', "User Authentication Validity: " + isValid );
        if( !isValid ) {
            reloadLayout();
        }
    }

    @Override public void onActivityResult( int requestCode, int resultCode, Intent data ) {
        super.onActivityResult( requestCode, resultCode, data );
        // Request code 100 marks the layout as loaded so that the reload refreshes the existing
        // fragment instead of adding a second one.
        if( requestCode == 100 ) {
            layoutLoaded = true;
            reloadLayout();
        }
    }

    /**
     * Back first closes an open congratulations dialog, and only leaves the screen when none is
     * shown.
     */
    @Override public void onBackPressed() {
        if( giveawayDialog != null ) {
            this.giveawayDialog.dismiss();
            this.giveawayDialog = null;
        } else {
            super.onBackPressed();
        }
    }

    @SuppressLint( "CommitTransaction" )
    @Override protected void onCreate( Bundle savedInstanceState ) {
        super.onCreate( savedInstanceState );
        appContext = getApplicationContext();
        currentActivity = this;
        settings = ServiceLocator.get( ContractorAssistController.class );

        String date = Calendar.getInstance().getTime().toString();
        Log.d( TAG, "Calender print out" + date );

        // Without a valid URI the page type must come from the "bundleKey" bundle in the launch
        // intent.
        Uri data = getIntent().getData();
        // Deep links are matched by substring on the lowercased URI, and the first match wins, so
        // the order of these checks matters. A URI that matches nothing falls back to HOME.
        if( UriValidator.isValid( data ) ) {
            //Checks Deep Links to launch the Landing Page
            String lowerCaseLink = data.toString().toLowerCase( Locale.getDefault() );
            if( lowerCaseLink.contains( "document" ) ) {
                landingType = LandingType.DOCUMENTS;
            } else  if( lowerCaseLink.contains( "raldalix" ) ) {
                landingType = LandingType.RALDALIX;
            } else if( lowerCaseLink.contains( "warranty" ) ) {
                landingType = LandingType.WARRANTY;
            } else if( lowerCaseLink.contains( "equipbom" ) ) {
                landingType = LandingType.PARTSLIST;
            } else if( lowerCaseLink.contains( "product" ) ) {
                landingType = LandingType.PRODUCT;
            } else if( lowerCaseLink.contains( "dynamicpages" ) ) {
                landingType = LandingType.DYNAMIC;
                readUriParams( data );
            } else if( lowerCaseLink.contains( "ahri" ) ) {
                landingType = LandingType.AHRI;
            } else if( lowerCaseLink.contains( "rheem_claims" ) ) {
                landingType = LandingType.RHEEM_CLAIMS;
            } else if( lowerCaseLink.contains( "claims" ) ) {
                landingType = LandingType.CLAIMS;
            } else if( lowerCaseLink.contains( "stock" ) ) {
                landingType = LandingType.STOCKS;
            } else if( lowerCaseLink.contains( "authentication" ) ) {
                landingType = LandingType.AUTHENTICATION;
            } else if( lowerCaseLink.contains( "weeklygiveaway" ) || lowerCaseLink.contains( "giveaway" ) ) {
                landingType = LandingType.DAILY_GIVEAWAY;
            } else if( lowerCaseLink.contains( "calcs" ) ) {
                landingType = LandingType.CALCULATORS;
            } else if( lowerCaseLink.contains( "orders" ) ) {
                landingType = LandingType.EXPRESS_ORDER;
            } else if( lowerCaseLink.contains( "home" ) ) {
                landingType = LandingType.HOME;
            } else if( lowerCaseLink.contains( "orderdetails" ) ) {
                landingType = LandingType.EXPRESS_ORDER;
                Map params = AppUtils.parseQueryParams( data.toString() );
                String queryString = (String) params.get( "q" );
                deepLinkBundle = new Bundle();
                deepLinkBundle.putString( "deepLinkQueryString", queryString );
            } else if( lowerCaseLink.contains( "qrpay" ) ) {
                landingType = LandingType.QR_PAYMENTS;
            } else {
                landingType = LandingType.HOME;
            }
        } else {
            //Normal Internal App Launcher
            Bundle pageBundle = getIntent().getBundleExtra( "bundleKey" );
            landingType = (LandingType) pageBundle.getSerializable( "landingTypeKey" );
            if( pageBundle.containsKey( "dynamicTypeKey" ) ) {
                setDynamicPageParams( pageBundle.getString( "dynamicTitleKey" ), pageBundle.getString( "dynamicTypeKey" ) );
            }
        }
        // The page type and view name must be set before the toolbar setup and the layout request
        // below, because both read pageViewName.
        configurePageForType();
        setupToolbar();

        layoutService = ServiceLocator.get( GenericPageController.class );
        this.savedInstanceState = savedInstanceState;
        fragmentManager = getSupportFragmentManager();
        // This transaction is kept for showPageFragment, which adds the fragment once the first
        // layout arrives.
        fragmentTransaction = fragmentManager.beginTransaction();
        showLoading( true );
        onLayoutLoaded();

        // On recreation the layout is not requested here; onRestoreInstanceState finds the saved
        // fragment and reloads instead.
        if( savedInstanceState == null ) {
            reloadLayout();
        }

        // The rating dialog is set up only on the home page, and only while the controller's
        // pending flag is false; setting the flag first stops later home launches from building it
        // again.
        if( pageViewName.equalsIgnoreCase( "home" ) ) {
            ContractorAssistController controller = settings;
            if( !controller.pending ) {
                String contactEmail = "feedback@app.example";
                controller.pending = true;
                new RatingDialogBuilder( this, contactEmail )
                        .setTitle( currentActivity.getResources().getString( StringRes.rate_app_title ) )
                        .setMessage( currentActivity.getResources().getString( StringRes.rate_app_message ) )
                        .setCancelable( false )
                        .setMinStars( 3 )
                        .setOnRateListener( new RateListener() {
                            // The chosen star count is passed to the rate screen with the popup as
                            // source; the new-task flag is required because it starts from the
                            // application context.
                            @Override public void onRate( int rate ) {
                                Intent intent = ServiceLocator.get( NavigationIntents.class ).createRateIntent( appContext );
                                intent.setFlags( Intent.FLAG_ACTIVITY_NEW_TASK );
                                intent.putExtra( "pageComingFromName", "RateApp popup" );
                                intent.putExtra( "pageDefaultStarts", rate );
                                appContext.startActivity( intent );
                            }
                        } )
                        .setOnDismissListener( new DismissListener() {
                            @Override public void onDismiss( int dismissNumber ) {
                            }
                        } )
                        .setDelayDays( 28 );
            }
        }
        /*
        Tracks the screen view of the landing page
        */
        switch( pageViewName ) {
            // Besides tracking the screen, the home page runs a one-time user validation whenever
            // preferences request it, then clears that request.
            case "home":
                if( preferences.shouldCheckIfUserIsValid() ) {
                    userValidator.validateUser();
                    preferences.setShouldCheckIfUserIsValid( false );
                }
                Analytics.trackScreen( "Home Landing Page" );
                break;
            case "ahri":
                Analytics.trackScreen( "AHRI Landing Page" );
                break;
            case "product":
                Analytics.trackScreen( "Product Landing Page" );
                break;
            case "warranty":
                Analytics.trackScreen( "Warranty Landing Page" );
                break;
            case "document":
                Analytics.trackScreen( "Document Landing Page" );
                break;
            case "raldalix":
                Analytics.trackScreen( "Raldalix Landing Page" );
                break;
            case "parts":
                Analytics.trackScreen( "Parts List Landing Page" );
                break;
            case "claims":
                Analytics.trackScreen( "Warranty Claim Landing Page" );
                break;
            case "stock":
                Analytics.trackScreen( "Stock Landing Page" );
                break;
            case "authentication":
                Analytics.trackScreen( "Authentication Landing Page" );
                break;
            case "calcs":
                Analytics.trackScreen( "Calculators Landing Page" );
                break;
            case "orderstatus":
                Analytics.trackScreen( "Orders Landing Page" );
                break;
            case "qrpay":
                Analytics.trackScreen( "Pay Landing Page" );
                break;
            // View names without a case here, such as dynamic, giveaway, leader board and partner
            // claims pages, are not tracked.
            default:
                break;
        }
    }

    @Override public void onPause() {
        // Subscriptions are dropped on pause so that layout and sign-out events don't reach a page
        // that is not showing; onResume creates them again.
        unsubscribeAll();
        super.onPause();
    }

    @Override public void onRequestPermissionsResult( int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults ) {
        super.onRequestPermissionsResult( requestCode, permissions, grantResults );
    }

    @Override public void onRestoreInstanceState( Bundle savedInstanceState ) {
        super.onRestoreInstanceState( savedInstanceState );
        // Gets the fragment saved under the same key in onSaveInstanceState, restores its search
        // flag and header color, and reloads the layout.
        pageFragment = (GenericPageFragment) getSupportFragmentManager().getFragment( savedInstanceState, "landingPageFragment" );
        pageFragment.needSearchComponent = specialLayout;
        pageFragment.headerColor = getHeaderColor();
        reloadLayout();
    }

    @Override public void onResume() {
        super.onResume();
        // Layout subjects are subscribed before the toolbar refresh, so a layout result can arrive
        // only while the activity is resumed.
        subscribeToLayouts();
        // A sign-out made while the page shows (its sign-out card) reloads it as the guest's page.
        fragmentSubscription = userManager.logoutSubject.subscribe( refreshListener );
        setupToolbar();
    }

    @Override protected void onSaveInstanceState( Bundle outState ) {
        super.onSaveInstanceState( outState );
        // Only saved once the first layout has created the fragment.
        if( pageFragment != null ) {
            getSupportFragmentManager().putFragment( outState, "landingPageFragment", pageFragment );
        }
    }

    @Override public void onUserInteraction() {
        super.onUserInteraction();
        // Banners are refreshed on any touch or key input, but only while the fragment is shown.
        if( ( pageFragment != null ) && pageFragment.isVisible() ) {
            pageFragment.refreshBannersIfVisible();
        }
    }

    public void refreshToolbar() {
        setupToolbar();
    }

    /**
     * Shared reload action used for both sign-out events and adapter events.
     */
    private Action1 refreshListener = new Action1() {
        @Override public void call( Object o ) {
            reloadLayout();
        }
    };

    /**
     * Returns true on the first ever check (and records that it happened), or when 36 or more
     * hours passed since the last popup with the hours setting or with neither setting, or when
     * the don't-show-until-next-game setting is on and the game id differs from the stored one. A
     * true skipCheck always returns false.
     */
    public boolean shouldShowDailyGiveaway( boolean skipCheck, String currentGoId ) {
        boolean showGiveaway = false;
        if( skipCheck ) {
            return false;
        }

        boolean dontShowFirstTime = preferences.isDailyGiveawayDontShowFirstTime( appContext );
        boolean dontShowInHours = preferences.isDailyGiveawayDontShowInHours( appContext );
        String oldPopupTimeStamp = preferences.getDailyGiveAwayPopupTimeStamp( appContext );
        boolean showUntilNextGo = preferences.isDailyGiveawayDontShowUntilNextGame( appContext );
        String storedGiveAwayId = preferences.getDailyGiveAwayGameId( appContext );

        Calendar oldPopup = AppUtils.parseApiCalendar( appContext, oldPopupTimeStamp );
        Calendar currentTime = AppUtils.getStoredCalendar( appContext );

        // Example: last popup at 08:00 and stored time 20:00 on the next day gives 36 hours, which
        // is enough; 35 hours shows nothing unless the game id rule applies.
        long deltaHours = AppUtils.hoursBetween( oldPopup, currentTime );

        if( dontShowFirstTime == false ) {
            preferences.setDailyGiveawayDontShowFirstTime( appContext, true );
            return true;
        } else if( dontShowInHours && deltaHours >= 36 ) {
            return true;
        } else if( showUntilNextGo && !currentGoId.equalsIgnoreCase( storedGiveAwayId ) ) {
            return true;
        } else if( !dontShowInHours && !showUntilNextGo && deltaHours >= 36 ) {
            return true;
        }

        return showGiveaway;
    }

    /**
     * Only on the home page: finds the first game card and the first winner card, and stops
     * scanning once both are found. An error-free game card takes priority over the winner card.
     */
    public void showGiveawayIfEligible( SuccessGenericLayout layout ) {
        if( pageViewName.equalsIgnoreCase( "home" ) && layout.getData().size() > 0 ) {
            GenericLayoutData giveaway = null;
            GenericLayoutData giveawayWinner = null;
            for( GenericLayoutData promise : layout.getData() ) {
                if( promise.getModuleName().equalsIgnoreCase( "dg_game_card" ) ) {
                    if( giveawayWinner != null ) {
                        giveaway = promise;
                        break;
                    } else {
                        giveaway = promise;
                    }
                }

                if( promise.getModuleName().equalsIgnoreCase( "dg_toaster_card" ) ) {
                    if( giveaway != null ) {
                        giveawayWinner = promise;
                        break;
                    } else {
                        giveawayWinner = promise;
                    }
                }
            }

            // The popup date is saved before the dialog is shown, so the next 36-hour check counts
            // from this showing.
            if( giveaway != null && !giveaway.getModuleError().hasError() ) {
                boolean skipPopup = giveaway.getData().disabled;
                String gameId = giveaway.getData().gameId;
                boolean createGiveaway = shouldShowDailyGiveaway( skipPopup, gameId );

                if( createGiveaway ) {
                    saveGiveawayShownDate();
                    String titleString = giveaway.getData().getImageUrl( Compat.isDarkMode( appContext ) );
                    DailyGiveawayDialogFragment fragment = DailyGiveawayDialogFragment.newInstance( titleString, gameId );
                    showGiveawayDialog( fragment );
                }
            } else if( giveawayWinner != null && !giveawayWinner.getModuleError().hasError() ) {
                // The congratulations dialog is shown only for a winner card whose display order
                // is 1, and only once per class load because of the static flag.
                if( giveawayWinner.getData().displayOrder == 1 ) {
                    if( !giveawayCongratsShown ) {
                        giveawayDialog = new DailyGiveawayCongratulationsDialogFragment();
                        fragmentTransaction = fragmentManager.beginTransaction();
                        fragmentTransaction.add( android.R.id.content, giveawayDialog ).commit();
                        giveawayCongratsShown = true;
                    }
                }
            }
        }
    }

    /**
     * Stores the current stored-calendar time as an ISO-formatted string, which
     * shouldShowDailyGiveaway later parses to measure elapsed hours.
     */
    public void saveGiveawayShownDate() {
        Calendar calendar = AppUtils.getStoredCalendar( appContext );
        String currentTimeString = AppUtils.formatIsoDate( appContext, calendar );
        preferences.setDailyGiveAwayPopupTimeStamp( appContext, currentTimeString );
    }

    @Override public void setupMenuListeners() {
        // The toolbar search item always opens the product search without the scanner, whatever
        // the page type.
        searchMenuItem.setOnMenuItemClickListener( new MenuItem.OnMenuItemClickListener() {
            @Override public boolean onMenuItemClick( MenuItem item ) {
                launchProductSearch( false );
                return false;
            }
        } );
    }

    /**
     * Empty; only onSecond from the event listener interface does any work here.
     */
    @Override public void onFirst( String keyword ) { }

}
