/*
 * Base screen that builds the shared toolbar menu from main_menu, keeps a cart badge in step with
 * the cart count, shows session-expired and session-inactive dialogs, relays connectivity and
 * offers a region picker, with fragment, toolbar, loading and message helpers for the screens
 * built on it. onCreate resolves the services from ServiceLocator, finds the splash and overlay
 * views and builds both dialogs once. onCreateOptionsMenu inflates the menu and applies the show
 * flags. onResume subscribes to logout, reset, connection, cart count and account regions, and
 * onPause releases them together. The cart callback writes cartItemCount, which updateCartBadge
 * reads.
 */
package app.base;

import app.services.ProductDetailsController;
import app.services.ContractorAssistController;

import android.content.Context;
import auth.session.SessionState;
import app.services.EntitlementPopUp;
import app.data.BaseViewModel;
import androidx.fragment.app.FragmentTransaction;
import androidx.fragment.app.Fragment;
import android.widget.Toast;
import android.app.Activity;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.core.graphics.drawable.DrawableCompat;

import com.es.CEdev.activities.landingPages.LandingPageActivity;
import com.selveno.domain.models.userInfo.AccountRegion;

import callbacks.Callback;

import logging.Logger;

import java.util.List;

import kotlin.Unit;

import app.util.AppPreferences;
import app.util.AppUtils;
import app.util.CartLoginRouter;
import app.util.GlideImageLoader;
import app.util.MaterialDialogs;

import koin.locator.ServiceLocator;

import com.selveno.presentation.R;

import kotlin.jvm.functions.Function1;

import app.domain.LandingType;

import network.NetworkChecker;

import subjects.BehaviorSubject2;

import rx.Subscription;

abstract public class BaseActivity2 extends BaseFrameActivity {
  protected MenuItem shareMenuItem;
  protected MenuItem storeMenuItem;
  protected MenuItem loginMenuItem;
  protected MenuItem cartMenuItem;
  protected MenuItem searchMenuItem;
  protected MenuItem locationMenuItem;
  protected MenuItem regionMenuItem;
  protected MenuItem accountMenuItem;
  protected MenuItem helpMenuItem;
  protected MenuItem supportMenuItem;
  protected MenuItem favoritesMenuItem;
  protected MenuItem notificationsMenuItem;

  /**
   * Each show flag is read only while setupMenuItems builds the menu, and only the cart starts
   * visible; a subclass must set them before onCreateOptionsMenu runs, because a later change
   * leaves the shown item as it was.
   */
  protected boolean showCartItem = true;
  protected boolean showSearchItem = false;
  protected boolean showLoginItem = false;
  protected boolean showLocationItem = false;
  protected boolean showRegionItem = false;
  protected boolean showAccountItem = false;
  protected boolean showHelpItem = false;
  protected boolean showSupportItem = false;
  protected boolean showStoreItem = false;
  protected boolean showShareItem = false;
  protected boolean showFavoritesItem = false;
  protected boolean showNotificationsItem = false;

  protected Toolbar toolbar3;
  protected ImageView splashImage;
  /**
   * Found in onCreate; setSplashVisible adds to and removes from it, so it can only be used after
   * onCreate.
   */
  FrameLayout splashContainer;

  /**
   * Application context, set in onCreate and used when loading the landing overlay image.
   */
  private Context appContext;

  /**
   * Each subscription is made in onResume or onCreateOptionsMenu and released in unsubscribeAll,
   * so a new one replaces it on every resume.
   */
  private Subscription connectionSubscription;
  private Subscription cartCountSubscription;
  private Subscription cartFailureSubscription;
  private Subscription cartUnauthorizedSubscription;
  private Subscription sessionExpiredDialogSubscription;
  private Subscription sessionInactiveDialogSubscription;

  ProductDetailsController cartService;
  Logger logger3;

  /**
   * Built once in onCreate and shown again by every later logout or reset emission.
   */
  private AlertDialog sessionExpiredDialog;
  private AlertDialog sessionInactiveDialog;

  /**
   * Receives every connectivity value that subscribeConnectionState gets, so screens can observe
   * connection changes through this one subject.
   */
  protected BehaviorSubject2<Object> connectionSubject;

  protected NetworkChecker connectivityService;
  private ContractorAssistController accountService;
  protected AppPreferences sessionService;
  /**
   * While false, onCreateOptionsMenu inflates and sets up the menu each time it is called; once
   * true, that method only returns true.
   */
  protected boolean menuCreated = false;
  /**
   * Last count from cartCountSubject, written on the UI thread and kept across pauses, so
   * updateCartBadge can redraw the badge without a new emission.
   */
  private int cartItemCount = 0;
  /**
   * Found in onCreate; setLandingOverlayVisible expects it to contain landing_overlay_image.
   */
  private RelativeLayout landingOverlay;

  /**
   * Looks up every shared item in the inflated menu and applies its show flag. Each findItem
   * result is used directly, so main_menu must contain all of these ids.
   */
  private void setupMenuItems(Menu menu) {
    loginMenuItem = menu.findItem(R.id.menu_login);
    loginMenuItem.setVisible(showLoginItem);

    // Runs after loginMenuItem is assigned and before the other items are looked up, so in an
    // override only the login item refers to this menu.
    onExtraMenuSetup();

    locationMenuItem = menu.findItem(R.id.menu_location);
    locationMenuItem.setVisible(showLocationItem);

    regionMenuItem = menu.findItem(R.id.menu_region);
    regionMenuItem.setVisible(showRegionItem);

    accountMenuItem = menu.findItem(R.id.menu_account);
    accountMenuItem.setVisible(showAccountItem);

    cartMenuItem = menu.findItem(R.id.menu_cart);
    cartMenuItem.setVisible(showCartItem);

    searchMenuItem = menu.findItem(R.id.menu_search);
    searchMenuItem.setVisible(showSearchItem);

    storeMenuItem = menu.findItem(R.id.menu_store);
    storeMenuItem.setVisible(showStoreItem);

    helpMenuItem = menu.findItem(R.id.menu_help);
    helpMenuItem.setVisible(showHelpItem);

    supportMenuItem = menu.findItem(R.id.menu_support);
    supportMenuItem.setVisible(showSupportItem);

    shareMenuItem = menu.findItem(R.id.menu_share);
    shareMenuItem.setVisible(showShareItem);

    // The share and favorites icons are tinted light grey whether or not they are visible.
    Drawable icon = DrawableCompat.wrap(shareMenuItem.getIcon());
    DrawableCompat.setTint(icon, ContextCompat.getColor(this, R.color.light_grey_text));

    favoritesMenuItem = menu.findItem(R.id.menu_favorites);
    icon = DrawableCompat.wrap(favoritesMenuItem.getIcon());
    DrawableCompat.setTint(icon, ContextCompat.getColor(this, R.color.light_grey_text));
    favoritesMenuItem.setVisible(showFavoritesItem);

    notificationsMenuItem = menu.findItem(R.id.menu_notifications);
    notificationsMenuItem.setVisible(showNotificationsItem);

    // Click listeners are attached only while menuCreated is false.
    if (!menuCreated) {
      loginMenuItem.setVisible(showLoginItem);
      // Routes by user type through CartLoginRouter on the UI thread; returning false tells
      // Android the click is not consumed, so normal item handling such as onOptionsItemSelected
      // still runs.
      cartMenuItem.setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
        @Override
        public boolean onMenuItemClick(MenuItem item) {
          BaseActivity2.this.runOnUiThread(new Runnable() {
            @Override
            public void run() {
              CartLoginRouter.routeByUserType(activity, userManager.getUserType());
            }
          });
          return false;
        }
      });
      // Returns false without acting, so a search click is left to the normal menu handling.
      searchMenuItem.setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
        @Override
        public boolean onMenuItemClick(MenuItem item) {
          return false;
        }
      });
    }
  }

  /**
   * The promo overlay appears only on a LandingPageActivity whose page type is RALDALIX.
   */
  private void showRaldalixOverlayIfNeeded() {
    if (this instanceof LandingPageActivity) {
      if (((LandingPageActivity) (this)).getPageType().equals(LandingType.RALDALIX)) {
        setLandingOverlayVisible(true);
      }
    }
  }

  /**
   * Builds the callback for the region list dialog. The picked index selects regions.get(index),
   * so the dialog's names must be in the same order as regions: picking the third name selects
   * regions.get(2). After the selection it shows the promo overlay on a RALDALIX landing page.
   * Returns null in place of Unit.
   */
  private Function1<Integer, Unit> buildRegionSelector(final List<AccountRegion> regions) {
    return new Function1<Integer, Unit>() {
      @Override
      public Unit invoke(Integer index) {
        AccountRegion region = regions.get(index);
        userManager.selectRegion(false, region.regionCode);
        showRaldalixOverlayIfNeeded();
        return null;
      }
    };
  }

  /**
   * Subscribes to the cart count and its two error streams. The count arrives as Object and is
   * unboxed to int, so the subject must emit Integer values; the write and the badge redraw are
   * posted to the UI thread. Errors are only logged with their message, leaving the last count and
   * badge as they were.
   */
  private void subscribeCartCount() {
    cartCountSubscription = cartService.cartCountSubject.subscribe(new Callback<Object>() {
      public void call(Object count) {
        if (activity != null) {
          activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
              cartItemCount = (int) count;
              updateCartBadge();
            }
          });
        }
      }
    });
    cartFailureSubscription = cartService.cartCountError.subscribe(new Callback<Throwable>() {
      public void call(Throwable e) {
        logger3.e("cartItemCount/Failure", 'e', e.getMessage());
      }
    });
    cartUnauthorizedSubscription = cartService.cartSessionError.subscribe(new Callback<Throwable>() {
      public void call(Throwable e) {
        logger3.e("cartItemCount/Failure/Unauthorized", 'e', e.getMessage());
      }
    });
  }

  /**
   * Called from onPause and releases every subscription that onResume or onCreateOptionsMenu made.
   * regionSubscription is set in every onResume, which Android runs before each onPause, so it is
   * non-null here.
   */
  private void unsubscribeAll() {
    if (connectionSubscription != null) {
      connectionSubscription.unsubscribe();
    }
    if (sessionExpiredDialogSubscription != null) {
      sessionExpiredDialogSubscription.unsubscribe();
    }
    if (sessionInactiveDialogSubscription != null) {
      sessionInactiveDialogSubscription.unsubscribe();
    }
    if (cartCountSubscription != null) {
      cartCountSubscription.unsubscribe();
    }
    if (cartFailureSubscription != null) {
      cartFailureSubscription.unsubscribe();
    }
    if (cartUnauthorizedSubscription != null) {
      cartUnauthorizedSubscription.unsubscribe();
    }
    regionSubscription.unsubscribe();
  }

  /**
   * Each emission is cast to List<AccountRegion> and handed to showRegionPicker on the UI thread;
   * the subscription is made again on each resume.
   */
  private void subscribeAccountRegions() {
    regionSubscription = userManager.accountRegionsSubject.subscribe(new Callback<Object>() {
      @Override
      public void call(Object accountRegions) {
        final List<AccountRegion> regions = (List<AccountRegion>) accountRegions;
        activity.runOnUiThread(new Runnable() {
          @Override
          public void run() {
            showRegionPicker(regions);
          }
        });
      }
    });
  }

  private Subscription regionSubscription;

  /**
   * When getRegionNames returns an empty list no dialog appears and the current region stays
   * selected.
   */
  protected void showRegionPicker(List<AccountRegion> regions) {
    List<String> regionNames = userManager.getRegionNames(regions);
    if (!regionNames.isEmpty()) {
      MaterialDialogs.showAccountChoiceList(this, regionNames, R.string.locale_keyword_regions, buildRegionSelector(regions));
    }
  }

  /**
   * true adds a new ImageView holding the splash resource, stretched by FIT_XY to fill the
   * container whatever its aspect ratio, and shows the container. false hides the container,
   * detaches the current image and leaves a fresh unattached ImageView in splashImage.
   */
  public void setSplashVisible(boolean visible) {
    if (visible) {
      splashImage = new ImageView(this);
      GlideImageLoader imageLoader = ServiceLocator.get(GlideImageLoader.class);
      imageLoader.loadResourceImage(this, R.mipmap.splash, splashImage);
      FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
        FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
      splashImage.setScaleType(ImageView.ScaleType.FIT_XY);
      splashContainer.addView(splashImage, params);
      splashContainer.setVisibility(View.VISIBLE);
    }
    else {
      splashContainer.setVisibility(View.GONE);
      splashContainer.removeView(splashImage);
      splashImage = new ImageView(this);
    }
  }

  /**
   * Posts the change to the UI thread, so any thread may call it. Showing loads the promo image
   * into the overlay on each call and brings the image and the overlay to the front of their
   * parents; hiding only sets GONE.
   */
  public void setLandingOverlayVisible(final Boolean visible) {
    runOnUiThread(new Runnable() {
      @Override
      public void run() {
        if (visible) {
          ImageView overlayImage = (ImageView) landingOverlay.findViewById(R.id.landing_overlay_image);
          GlideImageLoader imageLoader = ServiceLocator.get(GlideImageLoader.class);
          imageLoader.loadResourceImage(appContext, R.drawable.raldalix_promo, overlayImage);
          overlayImage.bringToFront();
          landingOverlay.setVisibility(View.VISIBLE);
          landingOverlay.bringToFront();
        }
        else {
          landingOverlay.setVisibility(View.GONE);
        }
      }
    });
  }

  /**
   * Does nothing until the menu exists. The cart icon is cast to LayerDrawable, so menu_cart must
   * use a layer-list icon; the icon and cartItemCount go to AppUtils.setLayerTint.
   */
  protected void updateCartBadge() {
    if (cartMenuItem != null) {
      LayerDrawable icon = (LayerDrawable) cartMenuItem.getIcon();
      AppUtils.setLayerTint(getApplicationContext(), icon, cartItemCount);
    }
  }

  /**
   * Forwards each connectivity value from NetworkChecker into connectionSubject and logs it; made
   * on every resume and released on pause.
   */
  protected void subscribeConnectionState() {
    connectionSubscription = ServiceLocator.get(NetworkChecker.class).observeConnection(getApplicationContext()).subscribe(new Callback<Boolean>() {
      @Override
      public void call(Boolean connection) {
        logger.e(logTag, 'e', "connection = " + connection);
        connectionSubject.onNext(connection);
      }
    });
  }

  @Override
  protected int getLayoutId() {
    return R.layout.base;
  }


  /**
   * The views found here are looked up after super.onCreate returns, so the base layout must be in
   * place by then. The services are resolved before the dialogs are built and before any
   * subscription in onResume needs them.
   */
  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    appContext = getApplicationContext();
    // activity and the four alias fields below all point at this same object.
    activity = this;
    currentActivity = this;
    baseInstance = this;
    instance = this;
    mBaseActivity2 = this;
    // Holds the toolbar id from getToolbarId, not a layout resource.
    layoutResId = getToolbarId();

    InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);

    connectivityService = ServiceLocator.get(NetworkChecker.class);
    networkChecker = connectivityService;
    accountService = ServiceLocator.get(ContractorAssistController.class);
    sessionService = ServiceLocator.get(AppPreferences.class);
    preferences = sessionService;
    session = userManager;
    BehaviorSubject2.create();
    connectionSubject = BehaviorSubject2.create();
    cartService = ServiceLocator.get(ProductDetailsController.class);
    logger3 = ServiceLocator.get(Logger.class);
    baseLogger = logger3;
    landingOverlay = (RelativeLayout) findViewById(R.id.landing_overlay);
    splashContainer = (FrameLayout) findViewById(R.id.image_splash_container);
    // Both session dialogs are built once here; the shower callbacks only show them later.
    initSessionExpiredDialog();
    initSessionInactiveDialog();
  }

  /**
   * Builds the menu only while menuCreated is false and always returns true, so the menu is shown.
   * The cart subscription starts here if there is none or onPause released it; otherwise the badge
   * is redrawn from the cached count. If onResume ran while cartMenuItem was still null, it
   * skipped the cart, and this is where the subscription starts.
   */
  @Override
  public boolean onCreateOptionsMenu(Menu menu) {
    if (!menuCreated) {
      MenuInflater inflater = getMenuInflater();
      inflater.inflate(R.menu.main_menu, menu);
      setupMenuItems(menu);
      // Runs after setupMenuItems, so hiding group 0 in bindScreenMenuItems overrides the shared
      // items' show flags.
      bindScreenMenuItems(menu);
      if (cartCountSubscription == null || cartCountSubscription.isUnsubscribed()) {
        subscribeCartCount();
      } else {
        updateCartBadge();
      }
    }
    return true;
  }


  @Override
  public void onPause() {
    super.onPause();
    unsubscribeAll();
  }


  /**
   * Makes the same subscriptions that onPause releases. The cart count is subscribed only once the
   * menu exists; before that, onCreateOptionsMenu does it.
   */
  @Override
  public void onResume() {
    super.onResume();
    sessionExpiredDialogSubscription = accountService.logoutSubject.subscribe(sessionExpiredDialogShower);
    sessionInactiveDialogSubscription = accountService.resetSubject.subscribe(sessionInactiveDialogShower);
    subscribeConnectionState();
    if (cartMenuItem != null) {
      subscribeCartCount();
    }
    subscribeAccountRegions();
  }

  @Override
  protected void onSaveInstanceState(Bundle savedInstanceState) {
    super.onSaveInstanceState(savedInstanceState);
  }

  protected void onExtraMenuSetup() {
  }

  /**
   * Inflates dialog_view with no parent and wraps it in a MaterialDialogs background dialog. The
   * session-inactive dialog below differs only in its message.
   */
  void initSessionExpiredDialog() {
    LayoutInflater inflater = getLayoutInflater();
    final View content = inflater.inflate(R.layout.dialog_view, null);
    final AlertDialog dialog = MaterialDialogs.createBackgroundDialog(this, content);
    sessionExpiredDialog = dialog;
    String warning = getResources().getString(R.string.activity_session_expired);
    bindDialogContent(content, dialog, warning);
  }

  void initSessionInactiveDialog() {
    LayoutInflater inflater = getLayoutInflater();
    final View content = inflater.inflate(R.layout.dialog_view, null);
    final AlertDialog dialog = MaterialDialogs.createBackgroundDialog(this, content);
    sessionInactiveDialog = dialog;
    String warning = getResources().getString(R.string.activity_session_inactive);
    bindDialogContent(content, dialog, warning);
  }

  /**
   * Puts the message into the message view inside content, and makes both the close and the
   * refresh buttons only dismiss the dialog. dialog_view must contain the content, message, close
   * and refresh ids.
   */
  void bindDialogContent(final View content, final AlertDialog dialog, String message) {
    View layout = content.findViewById(R.id.content);
    TextView messageView = layout.findViewById(R.id.message);
    messageView.setText(message);
    ImageButton close = content.findViewById(R.id.close);
    close.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        dialog.dismiss();
      }
    });
    Button refresh = content.findViewById(R.id.refresh);
    refresh.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        dialog.dismiss();
      }
    });
  }

  /**
   * Ignores the emitted value and shows the expired dialog on the UI thread. It is subscribed to
   * logoutSubject in onResume, after onCreate has built the dialog.
   */
  private Callback<Object> sessionExpiredDialogShower = new Callback<Object>() {
    @Override
    public void call(Object tick) {
      runOnUiThread(new Runnable() {
        @Override
        public void run() {
          sessionExpiredDialog.show();
        }
      });
    }
  };

  /**
   * Same as the expired shower, for resetSubject and the inactive dialog.
   */
  private Callback<Object> sessionInactiveDialogShower = new Callback<Object>() {
    @Override
    public void call(Object tick) {
      runOnUiThread(new Runnable() {
        @Override
        public void run() {
          sessionInactiveDialog.show();
        }
      });
    }
  };

  // --- Shared members of the screens built on this base ---

  /** This activity, for the screens and listeners that hold it under one of these names. */
  protected Activity activity;
  /**
   * Like activity, all of these are set to this in onCreate.
   */
  protected Activity currentActivity;
  protected Activity baseInstance;
  protected Activity instance;
  protected Activity mBaseActivity2;

  /**
   * onCreate sets preferences, session, networkChecker and baseLogger to the same objects as
   * sessionService, userManager, connectivityService and logger3.
   */
  protected AppPreferences preferences;
  protected BaseViewModel session;
  protected NetworkChecker networkChecker;
  protected Logger baseLogger;
  /**
   * Created with the activity; its result comes back through onAuthenticationValidated.
   */
  protected final UserValidator userValidator = new UserValidator();

  /** The screen's own toolbar, as each screen names it before passing it to setupToolbar. */
  protected Toolbar baseToolbar;
  protected Toolbar actionBarToolbar;
  protected Toolbar mainToolbar;
  protected Toolbar actionToolbar;
  protected Toolbar mToolbar;
  /**
   * toolbarSubtitle keeps the last value passed to setToolbarSubtitle, even when no action bar
   * existed to show it.
   */
  protected String toolbarTitle;
  protected String toolbarSubtitle;

  /** Screen kind: a top-level screen has the drawer; any other shows the up arrow. */
  protected boolean isTopLevelScreen = false;
  protected boolean isMainScreen = false;
  protected boolean isHomeScreen = false;
  protected boolean isRootScreen = false;
  /**
   * setDrawerEnabled writes hasDrawer and drawerEnabled together.
   */
  protected boolean hasDrawer = false;
  protected boolean hasNavigationDrawer = false;
  protected boolean drawerEnabled = false;
  protected boolean externalClaimsPage = false;
  protected boolean isCommitting = false;

  /** Menu flags the screens set before or while their menu is built. */
  protected boolean menuEnabled = true;
  /**
   * Of these flags, bindScreenMenuItems reads menuEnabled, hideOptionsMenu and those for the
   * options, overflow, export, feedback, faq, edit, home and navigate-home items while the menu is
   * built. homeEnabled and titleEnabled record the last setHomeEnabled and setTitleVisible calls.
   */
  protected boolean menuVisible = true;
  protected boolean isMenuVisible = true;
  protected boolean hideOptionsMenu = false;
  protected boolean showMenuButton = true;
  protected boolean showOptionsItem = false;
  protected boolean showOverflowItem = false;
  protected boolean showExportItem = false;
  protected boolean showFeedbackItem = false;
  protected boolean showFaqItem = false;
  protected boolean showEditMenuItem = false;
  protected boolean showHelpMenuItem = false;
  protected boolean showFirstMenu = false;
  protected boolean showSecondMenu = false;
  protected boolean showThirdMenu = false;
  protected boolean showFourthMenu = false;
  protected boolean secondaryMenuVisible = false;
  protected boolean tertiaryMenuVisible = false;
  protected boolean systemNeedsMenuVisible = false;
  protected boolean saveMenuVisible = false;
  protected boolean helpMenuVisible = false;
  protected boolean scanMenuVisible = false;
  protected boolean searchMenuVisible = false;
  protected boolean scrollToTopVisible = false;
  protected boolean visualInspectVisible = false;
  protected boolean faqMenuVisible = false;
  protected boolean isHomeMenuItemVisible = false;
  protected boolean isNavigateHomeMenuVisible = false;
  protected boolean homeEnabled = true;
  protected boolean homeAsUpEnabled = false;
  protected boolean showHomeUp = false;
  protected boolean showBackArrow = false;
  protected boolean backNavigationEnabled = false;
  protected boolean titleEnabled = true;
  protected boolean mBSecondToolbarExtensionIsVisible = false;

  /** Items of main_menu that the screens show and wire for their own actions. */
  protected MenuItem optionsMenuItem;
  protected MenuItem firstMenuItem;
  protected MenuItem secondMenuItem;
  protected MenuItem thirdMenuItem;
  protected MenuItem fourthMenuItem;
  protected MenuItem primaryMenuItem;
  /**
   * secondaryMenuItem and tertiaryMenuItem hold the same items as secondMenuItem and
   * thirdMenuItem.
   */
  protected MenuItem secondaryMenuItem;
  protected MenuItem tertiaryMenuItem;
  protected MenuItem networkMenuItem;
  protected MenuItem overflowMenuItem;
  protected MenuItem exportMenuItem;
  protected MenuItem clearMenuItem;
  protected MenuItem systemNeedsMenuItem;
  protected MenuItem refreshMenuItem;
  protected MenuItem saveMenuItem;
  protected MenuItem filterMenuItem;
  /** Set by screens whose toolbar offers the filter action (filterMenuItem). */
  protected boolean showFilterMenu = false;

  /** Hook for screens that show their own progress while content loads. */
  public void onLoadingChanged(Boolean loading) {
  }

  /** Hook for screens that show their own error state. */
  public void showError(Boolean isError) {
  }
  protected MenuItem feedbackMenuItem;
  protected MenuItem faqMenuItem;
  protected MenuItem scrollToTopItem;
  protected MenuItem scanMenuItem;
  protected MenuItem visualInspectItem;
  protected MenuItem menuSearchItem;
  protected MenuItem menuExtraItem;
  /**
   * Holds the same item as menuExtraItem.
   */
  protected MenuItem extraMenuItem;
  protected MenuItem editMenuItem;
  protected MenuItem homeMenuItem;
  protected MenuItem navigateHomeMenuItem;
  protected MenuItem menuItem;

  /** The id of the screen's toolbar view. */
  protected int layoutResId;

  /**
   * Looks up the screen-specific items, applies their show flags and hides group 0 when the menu
   * is disabled. setupMenuListeners is called last, so an override finds every field assigned.
   */
  private void bindScreenMenuItems(Menu menu) {
    optionsMenuItem = menu.findItem(R.id.menu_options);
    firstMenuItem = menu.findItem(R.id.menu_first);
    secondMenuItem = menu.findItem(R.id.menuSecondary);
    thirdMenuItem = menu.findItem(R.id.menuTertiary);
    fourthMenuItem = menu.findItem(R.id.menu_fourth);
    primaryMenuItem = menu.findItem(R.id.menu_primary);
    secondaryMenuItem = secondMenuItem;
    tertiaryMenuItem = thirdMenuItem;
    networkMenuItem = menu.findItem(R.id.menu_network);
    overflowMenuItem = menu.findItem(R.id.menu_overflow);
    exportMenuItem = menu.findItem(R.id.menu_export);
    clearMenuItem = menu.findItem(R.id.menu_clear);
    systemNeedsMenuItem = menu.findItem(R.id.menu_system_needs);
    refreshMenuItem = menu.findItem(R.id.menu_refresh);
    saveMenuItem = menu.findItem(R.id.menu_save);
    filterMenuItem = menu.findItem(R.id.menu_filter);
    feedbackMenuItem = menu.findItem(R.id.menu_feedback);
    faqMenuItem = menu.findItem(R.id.menu_faq);
    scrollToTopItem = menu.findItem(R.id.menu_scroll_to_top);
    scanMenuItem = menu.findItem(R.id.menu_scan);
    visualInspectItem = menu.findItem(R.id.menu_visual_inspect);
    menuSearchItem = menu.findItem(R.id.menuSearch);
    menuExtraItem = menu.findItem(R.id.menu_extra);
    extraMenuItem = menuExtraItem;
    editMenuItem = menu.findItem(R.id.menu_edit);
    homeMenuItem = menu.findItem(R.id.menu_home);
    navigateHomeMenuItem = menu.findItem(R.id.menu_navigate_home);
    menuItem = menu.findItem(R.id.menu_item);
    optionsMenuItem.setVisible(showOptionsItem);
    overflowMenuItem.setVisible(showOverflowItem);
    exportMenuItem.setVisible(showExportItem);
    feedbackMenuItem.setVisible(showFeedbackItem);
    // FAQ shows when either of its two flags is set.
    faqMenuItem.setVisible(showFaqItem || faqMenuVisible);
    editMenuItem.setVisible(showEditMenuItem);
    homeMenuItem.setVisible(isHomeMenuItemVisible);
    navigateHomeMenuItem.setVisible(isNavigateHomeMenuVisible);
    // Items without an explicit group belong to group 0 (Menu.NONE), so this hides all of them,
    // the cart included, whatever their show flags.
    if (hideOptionsMenu || !menuEnabled) {
      menu.setGroupVisible(0, false);
    }
    setupMenuListeners();
  }

  /** Hook for the screens that wire their menu items once the menu exists. */
  public void setupMenuListeners() {
  }

  /** Called with the outcome of userValidator.validateUser(). */
  public void onAuthenticationValidated(Boolean isValid) {
  }

  /**
   * Checks that a signed-in user's session can still get a token; the outcome goes to
   * onAuthenticationValidated on the main thread.
   */
  protected class UserValidator {
    /**
     * A signed-out user returns at once, and onAuthenticationValidated is then not called at all.
     * Otherwise the outcome of checkAuthentication arrives on the main thread: completion gives
     * true and any error gives false.
     */
    public void validateUser() {
      if (!ServiceLocator.get(SessionState.class).isUserAuthenticated()) {
        return;
      }
      ServiceLocator.get(SessionState.class).checkAuthentication()
          .observeOn(io.reactivex.rxjava3.android.schedulers.AndroidSchedulers.mainThread())
          .subscribe(() -> onAuthenticationValidated(true), error -> onAuthenticationValidated(false));
    }
  }

  // Fragments: a root fragment replaces the content; any other also goes on the back stack, so
  // Back returns to the previous one.

  protected void replaceFragment(FragmentTransaction transaction, Fragment fragment, boolean isRoot, String tag, int containerId) {
    // The tag names both the fragment and its back-stack entry. commit() runs later, not at once,
    // and throws IllegalStateException once the activity's state has been saved, so call this
    // before onSaveInstanceState.
    transaction.replace(containerId, fragment, tag);
    if (!isRoot) {
      transaction.addToBackStack(tag);
    }
    transaction.commit();
  }

  protected void addFragment(FragmentTransaction transaction, Fragment fragment, boolean isRoot, String tag, int containerId) {
    // Unlike replaceFragment, add keeps any fragments already in the container and places the new
    // one over them.
    transaction.add(containerId, fragment, tag);
    if (!isRoot) {
      transaction.addToBackStack(tag);
    }
    transaction.commit();
  }

  /**
   * commitFragment, showFragment and openFragment each do exactly what replaceFragment does.
   */
  protected void commitFragment(FragmentTransaction transaction, Fragment fragment, boolean isRoot, String tag, int containerId) {
    replaceFragment(transaction, fragment, isRoot, tag, containerId);
  }

  protected void showFragment(FragmentTransaction transaction, Fragment fragment, boolean isRoot, String tag, int containerId) {
    replaceFragment(transaction, fragment, isRoot, tag, containerId);
  }

  protected void openFragment(FragmentTransaction transaction, Fragment fragment, boolean isRoot, String tag, int containerId) {
    replaceFragment(transaction, fragment, isRoot, tag, containerId);
  }

  /** Hook run before a screen swaps its fragment. */
  protected void beforeFragmentChange() {
    hideKeyboard();
  }

  /** Hook for screens that start over from their first state. */
  protected void resetState() {
    hideKeyboard();
  }

  /**
   * The soft keyboard is closed through the focused view's window token; with nothing focused
   * there is nothing to hide.
   */
  private void hideKeyboard() {
    View focus = getCurrentFocus();
    if (focus != null) {
      InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
      imm.hideSoftInputFromWindow(focus.getWindowToken(), 0);
    }
  }

  // Toolbar

  protected void setSupportToolbar(Toolbar toolbar) {
    // setSupportToolbar, setToolbar, setUpToolbar and both initToolbar variants all hand the
    // toolbar to setupToolbar.
    setupToolbar(toolbar);
  }

  protected void setToolbar(Toolbar toolbar) {
    setupToolbar(toolbar);
  }

  protected void setUpToolbar(Toolbar toolbar) {
    setupToolbar(toolbar);
  }

  protected void initToolbar(Toolbar toolbar) {
    setupToolbar(toolbar);
  }

  /**
   * Finds the toolbar by getToolbarId in the current layout, so the layout must contain that view.
   */
  protected void initToolbar() {
    setupToolbar((Toolbar) findViewById(getToolbarId()));
  }

  /** Sets the toolbar up, with the up arrow or without it. */
  protected void configureToolbar(boolean backEnabled) {
    // The toolbar is set up before the up-arrow state is applied.
    setupToolbar((Toolbar) findViewById(getToolbarId()));
    setBackEnabled(backEnabled);
  }

  protected void setActionBarTitle(String title) {
    // setActionBarTitle, setScreenTitle, updateTitle and setCharSequenceWithSpan all pass the
    // plain string to setToolbarTitle, and none of them applies a span.
    setToolbarTitle(title);
  }

  protected void setScreenTitle(String title) {
    setToolbarTitle(title);
  }

  protected void updateTitle(String title) {
    setToolbarTitle(title);
  }

  protected void setCharSequenceWithSpan(String title) {
    setToolbarTitle(title);
  }

  protected void setToolbarSubtitle(String subtitle) {
    // Stores the subtitle first and sets it only on an action bar that exists now; without one it
    // is kept but not shown.
    toolbarSubtitle = subtitle;
    if (getSupportActionBar() != null) {
      getSupportActionBar().setSubtitle(subtitle);
    }
  }

  protected void setSecondToolbarText(String text) {
    setToolbarSubtitle(text);
  }

  /** The second toolbar line's icon, the brand logo. */
  protected void setSecondToolbarIcon(boolean visible) {
    showToolbarLogo(visible);
  }

  protected void setTitleVisible(boolean visible) {
    // Recorded in titleEnabled and applied only when an action bar exists.
    titleEnabled = visible;
    if (getSupportActionBar() != null) {
      getSupportActionBar().setDisplayShowTitleEnabled(visible);
    }
  }

  /** Shows the brand logo in place of the title. */
  protected void showToolbarLogo() {
    showToolbarLogo(true);
  }

  protected void showToolbarLogo(boolean visible) {
    // Uses the toolbar field when it is set, otherwise the view found by getToolbarId; with
    // neither, the logo is left alone.
    Toolbar bar = toolbar != null ? toolbar : (Toolbar) findViewById(getToolbarId());
    if (bar != null) {
      bar.setLogo(visible ? ContextCompat.getDrawable(this, R.drawable.toolbar_logo) : null);
    }
    // Showing the logo hides the title, but hiding the logo does not bring the title back;
    // setTitleVisible(true) does that.
    if (visible && getSupportActionBar() != null) {
      getSupportActionBar().setDisplayShowTitleEnabled(false);
    }
  }

  /** The up arrow on the left of the toolbar, labelled for accessibility. */
  protected void setLeftButton(String label) {
    // Enables the up arrow first, then labels it on the same toolbar that showToolbarLogo would
    // pick.
    setBackEnabled(true);
    Toolbar bar = toolbar != null ? toolbar : (Toolbar) findViewById(getToolbarId());
    if (bar != null) {
      bar.setNavigationContentDescription(label);
    }
  }

  protected void setHomeEnabled(boolean enabled) {
    // Only this variant records a flag; setHomeButtonEnabled, showHomeButton, setNavigationEnabled
    // and configureNavigation only pass their argument to setBackEnabled.
    homeEnabled = enabled;
    setBackEnabled(enabled);
  }

  protected void setHomeButtonEnabled(boolean enabled) {
    setBackEnabled(enabled);
  }

  protected void showHomeButton(boolean enabled) {
    setBackEnabled(enabled);
  }

  protected void setNavigationEnabled(boolean enabled) {
    setBackEnabled(enabled);
  }

  protected void configureNavigation(boolean backEnabled) {
    setBackEnabled(backEnabled);
  }

  /** The navigation drawer of the top-level screens. */
  protected void setDrawerEnabled(boolean enabled) {
    // Only records the flags; no drawer view is changed here.
    drawerEnabled = enabled;
    hasDrawer = enabled;
  }

  protected void setupDrawer(boolean enabled) {
    setDrawerEnabled(enabled);
  }

  /** The screen's extra toolbar spinner of modules. */
  protected void moduleSpinnerConditional(boolean visible) {
    // Does nothing when the current layout has no module_spinner.
    View spinner = findViewById(R.id.module_spinner);
    if (spinner != null) {
      spinner.setVisibility(visible ? View.VISIBLE : View.GONE);
    }
  }

  /** Names the screen for analytics. */
  protected void setScreenName(String screenName) {
    analytics.Analytics.trackScreen(screenName);
  }

  /** The colour of a page's header. */
  /**
   * The colour resource of the landing header and search bars (callers resolve it with getColor).
   */
  protected int getHeaderColor() {
    return R.color.brand_primary;
  }

  protected Integer getFragmentColor() {
    // Returns the same resource id as getHeaderColor, boxed as an Integer.
    return getHeaderColor();
  }

  // Loading and messages

  /**
   * The screen's own progress overlay; EntitlementPopUp shows it while the app waits.
   */
  public void setProgressVisible(Boolean visible) {
    ProgressOverlay.setVisible(this, visible);
  }

  protected void showLoading(boolean visible) {
    // Gets the EntitlementPopUp from ServiceLocator on each call, then shows it over this activity
    // or dismisses it.
    EntitlementPopUp loader = ServiceLocator.get(EntitlementPopUp.class);
    if (visible) {
      loader.show(this);
    } else {
      loader.dismiss();
    }
  }

  protected void showProgress(boolean visible) {
    showLoading(visible);
  }

  /** The page's content is in place: the splash comes down. */
  protected void onContentReady() {
    // Hides the splash container and detaches the current splash image, so onCreate must have run
    // first.
    setSplashVisible(false);
  }

  /** Whether the screen is in front; the cart badge is refreshed when it comes back. */
  protected void setResumedState(boolean resumed) {
    // false does nothing; true redraws the badge from cartItemCount, which holds the last emission
    // received before any pause.
    if (resumed) {
      updateCartBadge();
    }
  }

  protected void displayMessage(String message) {
    // Toast.makeText needs a thread with a Looper, so call this on the main thread; unlike
    // setLandingOverlayVisible it does not post itself.
    Toast.makeText(this, message, Toast.LENGTH_LONG).show();
  }

  protected void showMessage(String message) {
    displayMessage(message);
  }
}
