package app.base;

import app.services.ProductDetailsController;
import app.services.ContractorAssistController;

import android.content.Context;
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

import app.callbacks.Callback;

import app.logging.Logger;

import java.util.List;

import kotlin.Unit;

import app.util.AppPreferences;
import app.util.AppUtils;
import app.util.CartLoginRouter;
import app.util.GlideImageLoader;
import app.util.MaterialDialogs;

import koin.locator.ServiceLocator;

import app.resources.R;

import kotlin.jvm.functions.Function1;

import app.domain.LandingType;

import app.network.NetworkChecker;

import app.events.BehaviorSubject2;

import rx.Subscription;

/**
 * Base for screens that share the toolbar menu, cart badge, splash, landing overlay and the two
 * session dialogs. Everything subscribed in onResume or onCreateOptionsMenu is dropped in onPause.
 */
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
   * Subclasses set these flags before the options menu is built. setupMenuItems is their only
   * reader, so a later change shows only after the menu is rebuilt.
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
  FrameLayout splashContainer;

  private Context appContext;

  private Subscription connectionSubscription;
  private Subscription cartCountSubscription;
  private Subscription cartFailureSubscription;
  private Subscription cartUnauthorizedSubscription;
  private Subscription primaryDialogSubscription;
  private Subscription secondaryDialogSubscription;

  ProductDetailsController cartService;
  Logger logger3;

  private AlertDialog primaryDialog;
  private AlertDialog secondaryDialog;

  protected BehaviorSubject2<Object> connectionSubject;

  protected NetworkChecker connectivityService;
  private ContractorAssistController accountService;
  protected AppPreferences sessionService;
  protected boolean menuCreated = false;
  private int cartItemCount = 0;
  private RelativeLayout landingOverlay;

  /**
   * Every id looked up here must exist in main_menu, because each findItem result is used without
   * a null check.
   */
  private void setupMenuItems(Menu menu) {
    loginMenuItem = menu.findItem(R.id.menu_login);
    loginMenuItem.setVisible(showLoginItem);

    // Runs after the login item is read but before the rest, so flags changed here still govern
    // every item below it.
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

    // Only the share and favorites icons get the grey tint; the others keep the icon's own colors.
    Drawable icon = DrawableCompat.wrap(shareMenuItem.getIcon());
    DrawableCompat.setTint(icon, ContextCompat.getColor(this, R.color.light_grey_text));

    favoritesMenuItem = menu.findItem(R.id.menu_favorites);
    icon = DrawableCompat.wrap(favoritesMenuItem.getIcon());
    DrawableCompat.setTint(icon, ContextCompat.getColor(this, R.color.light_grey_text));
    favoritesMenuItem.setVisible(showFavoritesItem);

    notificationsMenuItem = menu.findItem(R.id.menu_notifications);
    notificationsMenuItem.setVisible(showNotificationsItem);

    if (!menuCreated) {
      // Applies the login flag again, after onExtraMenuSetup may have changed it.
      loginMenuItem.setVisible(showLoginItem);
      cartMenuItem.setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
        @Override
        public boolean onMenuItemClick(MenuItem item) {
          BaseActivity2.this.runOnUiThread(new Runnable() {
            @Override
            public void run() {
              CartLoginRouter.routeByUserType(activity, userManager.getUserType());
            }
          });
          // Returning false leaves the click unconsumed, so the normal menu handling still runs
          // after the route is posted.
          return false;
        }
      });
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
   * The index is the position picked in the dialog list and reads regions directly, so the names
   * shown must keep the order and count of regions.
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

  private void subscribeCartCount() {
    // The emitted count is cast to int, so this subject has to emit Integer values. The badge is
    // changed only on the UI thread.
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
    // Failures are only logged, and the badge keeps its last count.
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

  private void unsubscribeAll() {
    if (connectionSubscription != null) {
      connectionSubscription.unsubscribe();
    }
    if (primaryDialogSubscription != null) {
      primaryDialogSubscription.unsubscribe();
    }
    if (secondaryDialogSubscription != null) {
      secondaryDialogSubscription.unsubscribe();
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
    // This has no null check. It relies on onResume having run subscribeAccountRegions before any
    // onPause.
    regionSubscription.unsubscribe();
  }

  /**
   * Each emission opens the region picker on the UI thread. The payload is cast to a list of
   * AccountRegion without a check.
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

  protected void showRegionPicker(List<AccountRegion> regions) {
    List<String> regionCodes = userManager.getRegionNames(regions);
    // An empty name list shows no dialog.
    if (!regionCodes.isEmpty()) {
      MaterialDialogs.showAccountChoiceList(this, regionCodes, R.string.locale_keyword_regions, buildRegionSelector(regions));
    }
  }

  /**
   * Showing adds a fresh full-screen image to splashContainer on every call. Hiding removes only
   * the image added last and leaves an unattached ImageView in splashImage.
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
   * Safe to call from any thread, since the work is posted to the UI thread. A null argument
   * throws there on unboxing.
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
   * The cart icon must be a LayerDrawable, because the count is applied to its layers. Does
   * nothing until the menu exists.
   */
  protected void updateCartBadge() {
    if (cartMenuItem != null) {
      LayerDrawable icon = (LayerDrawable) cartMenuItem.getIcon();
      AppUtils.setLayerTint(getApplicationContext(), icon, cartItemCount);
    }
  }

  /**
   * Logs each connectivity change and re-emits it on connectionSubject for subclasses.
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


  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    appContext = getApplicationContext();

    InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);

    connectivityService = ServiceLocator.get(NetworkChecker.class);
    accountService = ServiceLocator.get(ContractorAssistController.class);
    sessionService = ServiceLocator.get(AppPreferences.class);
    BehaviorSubject2.create();
    connectionSubject = BehaviorSubject2.create();
    cartService = ServiceLocator.get(ProductDetailsController.class);
    logger3 = ServiceLocator.get(Logger.class);
    // These are looked up after super.onCreate, and they stay null if the layout in use lacks
    // these ids.
    landingOverlay = (RelativeLayout) findViewById(R.id.landing_overlay);
    splashContainer = (FrameLayout) findViewById(R.id.image_splash_container);
    // Both dialogs are built once here and shown later, only by the logout and reset
    // subscriptions.
    initPrimaryDialog();
    initSecondaryDialog();
  }

  @Override
  public boolean onCreateOptionsMenu(Menu menu) {
    // On the first pass the cart count is subscribed here, because onResume skips it while
    // cartMenuItem is still null.
    if (!menuCreated) {
      MenuInflater inflater = getMenuInflater();
      inflater.inflate(R.menu.main_menu, menu);
      setupMenuItems(menu);
      subscribeCartCount();
    }
    return true;
  }


  @Override
  public void onPause() {
    super.onPause();
    // Stops callbacks from reaching this activity's views while it is paused.
    unsubscribeAll();
  }


  @Override
  public void onResume() {
    super.onResume();
    // A logout emission shows the session-expired dialog, and a reset emission shows the
    // inactive-session dialog.
    primaryDialogSubscription = accountService.logoutSubject.subscribe(primaryDialogShower);
    secondaryDialogSubscription = accountService.resetSubject.subscribe(secondaryDialogShower);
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

  /**
   * Hook for subclasses. It is called during menu setup, after the login item and before the
   * remaining items.
   */
  protected void onExtraMenuSetup() {
  }

  void initPrimaryDialog() {
    LayoutInflater ll = getLayoutInflater();
    final View content = ll.inflate(R.layout.dialog_view, null);
    final AlertDialog dialog = MaterialDialogs.createBackgroundDialog(this, content);
    primaryDialog = dialog;
    String warning = getResources().getString(R.string.activity_session_expired);
    bindDialogContent(content, dialog, warning);
  }

  void initSecondaryDialog() {
    LayoutInflater ll = getLayoutInflater();
    final View content = ll.inflate(R.layout.dialog_view, null);
    final AlertDialog dialog = MaterialDialogs.createBackgroundDialog(this, content);
    secondaryDialog = dialog;
    String warning = getResources().getString(R.string.activity_session_inactive);
    bindDialogContent(content, dialog, warning);
  }

  /**
   * The close and refresh buttons both only dismiss the dialog.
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
   * The emitted value is ignored, and any emission shows the dialog on the UI thread.
   */
  private Callback<Object> primaryDialogShower = new Callback<Object>() {
    @Override
    public void call(Object tick) {
      runOnUiThread(new Runnable() {
        @Override
        public void run() {
          primaryDialog.show();
        }
      });
    }
  };

  private Callback<Object> secondaryDialogShower = new Callback<Object>() {
    @Override
    public void call(Object tick) {
      runOnUiThread(new Runnable() {
        @Override
        public void run() {
          secondaryDialog.show();
        }
      });
    }
  };
}
