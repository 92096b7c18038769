/*
 * Static helpers shared across the app's screens. They cover unit and time conversions, date
 * parsing and formatting around the API pattern "yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", view sizing and
 * animation, HTML text, sharing and web navigation, URL allow-listing, version-upgrade checks,
 * list grouping and paging, and keystore encryption wrappers. Several helpers read shared state
 * through ServiceLocator (AppPreferences, BaseViewModel, controllers) and the static AppConfig,
 * whose sdkVersion picks the API-specific branches. When AppPreferences holds a preview date,
 * parseDateOrNow and getStoredCalendar use it in place of the current time. The class also
 * implements DateLocaleProvider by delegating to its own statics, and the methods near the end
 * forward to the main implementations under other names.
 */
package app.util;

import android.animation.ObjectAnimator;
import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.text.Html;
import android.text.TextUtils;
import android.text.format.DateFormat;
import android.util.Base64;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.Pair;
import android.util.Patterns;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.Animation;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;
import androidx.core.graphics.drawable.DrawableCompat;

import app.animation.HeightAnimation;
import app.config.AppConfig;
import app.domain.Brand2;
import app.domain.CryptoKeyStore;
import app.domain.UserRole;
import app.data.BaseViewModel;
import koin.locator.ServiceLocator;
import app.config.DateLocaleProvider;
import rx.functions.Action1;
import logging.Logger;
import app.navigation2.NavigationIntents;
import app.resources.ArrayRes;
import app.resources.DimenRes;
import resources.IdRes;
import resources.StringRes;
import events.EventSubject;
import app.services.AnalyticsController;
import app.services.BranchInformationController;
import app.usagetracking.UsageArea;
import app.version.VersionInfo;
import com.es.CEdev.utils.KeystoreDecryptor;
import com.es.CEdev.utils.KeystoreEncryptor;
import com.selveno.domain.models.claims.ClaimsItem;
import com.selveno.domain.models.search.ahri.AhriResultsData;
import com.selveno.domain.models.userInfo.Account;
import com.selveno.domain.models.userInfo.AccountRegion;
import data.models.EncryptedBlob;
import data.models.SelectableItem;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;
import java.security.UnrecoverableEntryException;
import java.security.cert.CertificateException;
import java.text.DecimalFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.crypto.BadPaddingException;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;

import org.apache.commons.lang3.StringUtils;

public class AppUtils implements DateLocaleProvider {

  public static String getCountryCode(double lat, double lng) {

    String countryCode = "US";

    return countryCode;

  }

  /**
   * Integer division truncates toward zero, so 172,799,999 ms (just under two days) gives 1; the
   * other millisTo helpers truncate the same way.
   */
  public static long millisToDays(long millis){
    return millis/86400000;
  }

  public static long millisToHours(long millis){
    return millis/3600000;
  }

  public static long millisToMinutes(long millis){
    return millis/60000;
  }

  public static long millisToSeconds(long millis){
    return millis/1000;
  }

  public static long daysToMillis(long days){
    // Multiplies a day count by 86400000. Very large counts overflow
    // long silently.
    return days*86400000;
  }

  public static long hoursToMillis(long hours){
    return hours*3600000;
  }

  public static long minutesToMillis(long minutes){
    return minutes*60000;
  }

  /**
   * Works on the difference in epoch millis, so time zones and daylight shifts play no part. It
   * truncates toward zero, so 90 minutes gives 1, and an end before the start gives a negative
   * count.
   */
  public static long hoursBetween(Calendar startTime, Calendar endTime){
    // hours(time2 - time1) = (time2-time1)/(1000*60*60)
    long hours = (endTime.getTime().getTime() - startTime.getTime().getTime())/(1000*60*60);
    return hours;
  }

  /**
   * psiToBar and barToPsi share one output rule. Rounded gives a whole number; otherwise the value
   * is rounded to one decimal and printed with two, using the default locale's separator. Example:
   * "100" psi is about 6.8947 bar, so rounded gives "7" and unrounded gives "6.90". A non-numeric
   * string throws NumberFormatException.
   */
  public static String psiToBar(String value, boolean rounded) {

    float result = (float) (Float.parseFloat(value) / 14.503861);

    return rounded ? String.valueOf(Math.round(result)) : String.format(Locale.getDefault(), "%.2f", Math.round(result * 10.0) / 10.0);

  }

  public static String barToPsi(String value, boolean rounded) {

    float result = (float) (Float.parseFloat(value) * 14.503861);

    return rounded ? String.valueOf(Math.round(result)) : String.format(Locale.getDefault(), "%.2f", Math.round(result * 10.0) / 10.0);

  }

  /**
   * Example: "37" becomes 98.6, printed as "99" when rounded or "98.60" otherwise.
   * fahrenheitToCelsius below inverts the formula with the same output rules.
   */
  public static String celsiusToFahrenheit(String value, boolean rounded) {

    float result = Float.parseFloat(value) * 9.0F / 5.0F + 32.0F;

    return rounded ? String.valueOf(Math.round(result)) : String.format(Locale.getDefault(), "%.2f", Math.round(result * 10.0) / 10.0);

  }

  public static String fahrenheitToCelsius(String value, boolean rounded) {

    float result = (Float.parseFloat(value) - 32.0F) * 5.0F / 9.0F;

    return rounded ? String.valueOf(Math.round(result)) : String.format(Locale.getDefault(), "%.2f", Math.round(result * 10.0) / 10.0);

  }


  /**
   * Branches on AppConfig.sdkVersion rather than Build.VERSION. From API 24 it takes the first
   * entry of the configuration's locale list; before that it takes the single legacy locale field.
   */
  public static Locale getLocaleForContext(Context ctx) {

    final Configuration configuration = ctx.getResources().getConfiguration();

    if(AppConfig.sdkVersion < Build.VERSION_CODES.N) {
      return getLocaleLegacy(configuration);
    } else {
      return getLocaleApi24(configuration);
    }

  }

  private static Locale getLocaleLegacy(Configuration configuration) {

    return configuration.locale;

  }

  @TargetApi(Build.VERSION_CODES.N)
  private static Locale getLocaleApi24(Configuration configuration) {

    return configuration.getLocales().get(0);

  }

  /**
   * Only strings of exactly ten characters are reformatted, so "5551234567" becomes "(555)
   * 123-4567". Null gives "N/A", and any other length is returned unchanged.
   */
  public static String formatPhoneNumber(String phoneNumber) {

    if(phoneNumber == null){
      return "N/A";
    } else if (phoneNumber.length() != 10) {
      return phoneNumber;
    }

    return "(" + phoneNumber.trim().substring(0, 3) + ")" +
      " " + phoneNumber.trim().substring(3, 6) +
      "-" + phoneNumber.trim().substring(6);

  }

  /**
   * Uses SHORT style with the JVM default locale and time zone, not the context's locale.
   */
  public static String formatDateTimeCalendar(Context context, Calendar dateTime) {

    return java.text.DateFormat.getDateTimeInstance(java.text.DateFormat.SHORT, java.text.DateFormat.SHORT).format(dateTime.getTime());

  }

  public static String formatDateCalendar(Calendar dateTime) {

    return java.text.DateFormat.getDateInstance(java.text.DateFormat.SHORT).format(dateTime.getTime());

  }

  /**
   * position indexes the current thread's stack trace. Which frame sits at each index depends on
   * the runtime, and an index past the end throws ArrayIndexOutOfBoundsException.
   */
  public static int currentLineNumber(int position) {

    return Thread.currentThread().getStackTrace()[position].getLineNumber();

}

  /**
   * The ship-to id comes from the shared BaseViewModel, and the suffix is empty whenever that id
   * is null or empty. Account 12345 with ship-to 678 gives "Acct: 12345 - Ship: 678"; without a
   * ship-to id it gives "Acct: 12345".
   */
  public static String accountLabel(Context context, Account account) {

    String shipToNumber = ServiceLocator.get(BaseViewModel.class).getShipToId();

    String shipToLabel = ((account.accountCompany.length() == 0 && shipToNumber == null) || shipToNumber == null || shipToNumber.isEmpty()) ? "" : " - Ship: " + shipToNumber;

    return "Acct: " + account.accountNum + shipToLabel;

  }

  /**
   * Detects the soft keyboard from changes in the window's visible height. Each layout pass
   * compares the visible frame height with the previous pass. A drop of more than 150 px emits
   * true, a rise of more than 150 px emits false, and smaller changes emit nothing. The first pass
   * only records the height, because previousHeight starts at 0. Example: 1800 px followed by 1100
   * px emits true.
   */
  public static void addKeyboardListener(Activity activity, final Action1<Boolean> listener) {

    final View decorView = activity.getWindow().getDecorView();

    final int keyboardHeightBreakpointPixels = 150;

    // The listener is subscribed before the layout listener is attached, so it receives the first
    // emission.
    EventSubject<Boolean> subject = EventSubject.create();
    subject.subscribe(listener);

    decorView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {

      private int previousHeight;

      private final Rect visibleFrame = new Rect();

      @Override
      public void onGlobalLayout() {

        decorView.getWindowVisibleDisplayFrame(visibleFrame);

        final int currentHeight = visibleFrame.height();

        if (previousHeight != 0) {

          if (previousHeight > (currentHeight + keyboardHeightBreakpointPixels)) {

            subject.onNext(true);

          } else if (previousHeight + keyboardHeightBreakpointPixels < currentHeight) {

            subject.onNext(false);

          }

        }

        // The height is stored after every pass, including passes that emitted nothing, so small
        // steps below the threshold never add up to an event.
        previousHeight = currentHeight;

      }

    });

  }

  /**
   * A non-empty debug version override from AppPreferences takes precedence over the installed
   * versionName. checkVersionUpgrade parses whatever this method returns.
   */
  public static String getSessionLabel(Context context) {

    if(!ServiceLocator.get(AppPreferences.class).getDebugShowAppVersion(context).isEmpty()){

      return ServiceLocator.get(AppPreferences.class).getDebugShowAppVersion(context);

    } else {

      return getAppVersionName(context);

    }

  }

  /**
   * Animates from the view's current height to the target over 300 ms with an accelerating curve.
   * HeightAnimation receives both values.
   */
  public static void animateHeight(final View view, final int height) {

    Animation animation = new HeightAnimation(view, view.getHeight(), height);

    animation.setInterpolator(new AccelerateInterpolator());

    animation.setDuration(300);

    view.setAnimation(animation);

    view.startAnimation(animation);

  }

  /**
   * Always starts from alpha 0, so a view that is already visible jumps to transparent before
   * fading in over one second.
   */
  public static void fadeIn(View view) {

    ObjectAnimator animator = ObjectAnimator.ofFloat(view, "alpha", 0.0F, 1.0F);

    animator.setDuration(1000);

    animator.start();

  }

  /**
   * If the model already begins with the manufacturer, the model is used alone and only
   * capitalised; otherwise the capitalised manufacturer is put in front. Example: manufacturer
   * "abc" with model "abc Z10" gives "Abc Z10", and with model "Z10" also gives "Abc Z10".
   */
  public static String getDeviceName() {

    final String manufacturer = Build.MANUFACTURER;

    final String model = Build.MODEL;

    return model.startsWith(manufacturer) ? capitalize(model) : (capitalize(manufacturer) + " " + model);

  }

  public static String getHostName() {

    String result = AppConfig.apiBaseUrl == null ? "" : AppConfig.apiBaseUrl;

    if(result.contains("http://")) {

      result = result.replace("http://", "");

      result = result.replace("www.", "");

    } else if(result.contains("https://")){

      result = result.replace("https://", "");

      result = result.replace("www.", "");

    }

    return result;

  }

  /**
   * Rules are tried in order and the first match wins, so a push-campaign URL that also contains
   * "/checkout/cart/" is PUSH. The push test accepts three spellings of the utm_medium value on
   * the lower-cased URL. SHOP needs an exact, case-sensitive match with the configured commerce
   * URL. The later rules are plain substring tests, so "terms", "privacy" or "ada" anywhere in the
   * URL decides the area. screenType is consulted only when no URL rule matched, including a null
   * or empty URL; anything else stays OTHER.
   */
  public static String getPageTypeFor(String url, @androidx.annotation.Nullable String screenType) {

    String result = UsageArea.OTHER.getLabel();

    if (url != null && !url.isEmpty() && (url.toLowerCase(Locale.getDefault()).contains("utm_medium=push")
      || url.toLowerCase(Locale.getDefault()).contains("utm_medium=mobile push")
      || url.toLowerCase(Locale.getDefault()).contains("utm_medium=mobile%20push"))) {

      result = UsageArea.PUSH.getLabel();

    } else if (url != null && !url.isEmpty() && url.contains("/checkout/cart/")) {

      result = UsageArea.CART.getLabel();

    } else if (url != null && !url.isEmpty() && url.contains("/customer/account/login/")) {

      result = UsageArea.ACCOUNT.getLabel();

    } else if (url != null && !url.isEmpty() && url.equals(AppConfig.BU_SPECIFIC_CURRENT_COMMERCE_URL)) {

      result = UsageArea.SHOP.getLabel();

    } else if (url != null && !url.isEmpty() && url.toLowerCase(Locale.getDefault()).contains("_FAQ.html".toLowerCase(Locale.getDefault()))) {

      result = UsageArea.FAQS.getLabel();

    } else if (url != null && !url.isEmpty() && url.toLowerCase(Locale.getDefault()).contains("terms")) {

      result = UsageArea.TERMS_OF_SERVICE.getLabel();

    } else if (url != null && !url.isEmpty() && url.toLowerCase(Locale.getDefault()).contains("privacy")) {

      result = UsageArea.PRIVACY_POLICY.getLabel();

    } else if (url != null && !url.isEmpty() && url.toLowerCase(Locale.getDefault()).contains("ada")) {

      result = UsageArea.ACCESSIBILITY.getLabel();

    } else if (screenType != null && !screenType.isEmpty() && screenType.equalsIgnoreCase("Banner")) {

      result = UsageArea.BANNER.getLabel();

    }

    return result;
  }
  public static String getAppVersionName(final Context context) {

    try {

      return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;

    } catch (PackageManager.NameNotFoundException e) {

      ServiceLocator.get(Logger.class).log(
        "Utility", 'e',
        "getActualApplicationVersionName" + "/" + e.getMessage());

    }

    return "0.0.0.0";

  }

  @Deprecated
  public static void trackEvent(String name) {

    ServiceLocator.get(AnalyticsController.class).track(name);

  }

  /**
   * Below API 23 it calls the one-argument Resources.getColor; from 23 it calls the themed
   * overload with a null theme.
   */
  public static int getColorCompat(Context context, int colorResId) {

    if(AppConfig.sdkVersion < Build.VERSION_CODES.M) {

      return getColorLegacy(context, colorResId);

    } else {

      return getColorModern(context, colorResId);

    }

  }

  @TargetApi(Build.VERSION_CODES.M)
  private static int getColorModern(Context context, int colorResId) {

    return getColorWithTheme(context, colorResId, null);

  }

  @TargetApi(Build.VERSION_CODES.M)
  private static int getColorWithTheme(Context context, int colorResId, Resources.Theme theme) {

    return context.getResources().getColor(colorResId, theme);

  }

  private static int getColorLegacy(Context context, int colorResId) {

    return context.getResources().getColor(colorResId);

  }

  public static void tintDrawable(Context context, Drawable drawable, int colorResId) {

    DrawableCompat.setTint(DrawableCompat.wrap(drawable), ContextCompat.getColor(context, colorResId));

  }

  /**
   * Below API 21 it calls the unthemed getDrawable; from 21 it calls the themed overload with a
   * null theme. Any drawable resource id works, not only vectors.
   */
  public static Drawable getDrawableCompat(Context context, int vectorResId) {

    if(AppConfig.sdkVersion < Build.VERSION_CODES.LOLLIPOP) {

      return getDrawableLegacy(context, vectorResId);

    } else {

      return getDrawableApi21(context, vectorResId);

    }

  }

  @TargetApi(Build.VERSION_CODES.LOLLIPOP)
  private static Drawable getDrawableApi21(Context context, int drawableResId) {

    return getDrawableWithTheme(context, drawableResId, null);

  }

  @TargetApi(Build.VERSION_CODES.LOLLIPOP)
  private static Drawable getDrawableWithTheme(Context context, int drawableResId, Resources.Theme theme) {

    return context.getResources().getDrawable(drawableResId, theme);

  }

  private static Drawable getDrawableLegacy(Context context, int drawableResId) {

    return context.getResources().getDrawable(drawableResId);

  }

  /**
   * Puts a TintDrawable of the given colour into the layer whose id is IdRes.tintLayer, reusing
   * that layer's current drawable when it is already a TintDrawable. mutate() runs before the swap
   * so the change does not reach other drawables that share this LayerDrawable's constant state.
   */
  public static void setLayerTint(Context context, LayerDrawable layerDrawable, int color) {

    final int layerResId = IdRes.tintLayer;

    Drawable curDrawable = layerDrawable.findDrawableByLayerId(layerResId);

    TintDrawable tintDrawable = (curDrawable != null && (curDrawable instanceof TintDrawable)) ? (TintDrawable) curDrawable : new TintDrawable(context);

    tintDrawable.setTintColor(color);

    layerDrawable.mutate();

    layerDrawable.setDrawableByLayerId(layerResId, tintDrawable);

  }

  /**
   * The view's width becomes the screen width minus the horizontalMargin dimension, but the height
   * is scaled from the full screen width. The ratio math is int arithmetic and truncates: a 16:9
   * ratio on a 1080 px screen gives 9*1080/16 = 607. A width of 0 throws ArithmeticException.
   */
  public static void resizeToScreenWidthWithMargin(Activity activity, View view, int width, int height) {

    DisplayMetrics dm = new DisplayMetrics();

    activity.getWindowManager().getDefaultDisplay().getMetrics(dm);

    int screenWidth = dm.widthPixels;

    int scaledHeight = Math.round(height * screenWidth / width);

    ViewGroup.LayoutParams layoutParams = view.getLayoutParams();

    layoutParams.width = screenWidth - (int) activity.getResources().getDimension(DimenRes.horizontalMargin);

    layoutParams.height = scaledHeight;

    view.setLayoutParams(layoutParams);

  }

  /**
   * Same ratio math with no margin: width 4 and height 3 on a 1440 px screen give 1440 x 1080. The
   * view must already have layout params, because they are changed in place.
   */
  public static void resizeToScreenWidth(Activity activity, View view, int width, int height) {

    DisplayMetrics dm = new DisplayMetrics();

    activity.getWindowManager().getDefaultDisplay().getMetrics(dm);

    int screenWidth = dm.widthPixels;

    int scaledHeight = Math.round(height * screenWidth / width);

    ViewGroup.LayoutParams layoutParams = view.getLayoutParams();

    layoutParams.width = screenWidth;

    layoutParams.height = scaledHeight;

    view.setLayoutParams(layoutParams);

  }

  /**
   * Upper-cases the first character only when it is not already upper case: "abc" gives "Abc",
   * while "ABC" and "1ab" come back unchanged. Null or empty gives "".
   */
  public static String capitalize(String str) {

    if (str == null || str.length() == 0) {

      return "";

    }

    char first = str.charAt(0);

    if (Character.isUpperCase(first)) {

      return str;

    } else {

      return Character.toUpperCase(first) + str.substring(1);

    }

  }

  /**
   * Walks the whole subtree depth-first. A nested group is set twice, once as a child and again at
   * the start of its own recursive call, and ends in the same state.
   */
  public static void setEnabledRecursive(boolean enabled, ViewGroup group){

    group.setEnabled(enabled);

    for (int i = 0; i < group.getChildCount(); i++) {

      View child = group.getChildAt(i);

      child.setEnabled(enabled);

      if (child instanceof ViewGroup) {

        setEnabledRecursive(enabled, (ViewGroup) child);

      }
    }

  }

  /**
   * Enables the root view's drawing cache and returns the cached bitmap for the whole window, not
   * just the given view.
   */
  public static Bitmap captureRootView(View view) {

    View rootView = view.getRootView();

    rootView.setDrawingCacheEnabled(true);

    rootView.getDrawingCache();

    return rootView.getDrawingCache();

  }

  /**
   * The pattern groups thousands and keeps exactly two decimals, using DecimalFormat's half-even
   * rounding: 1234.5 gives "$1,234.50" and 0.125 gives "$0.12". The grouping and decimal symbols
   * come from the default locale, and a negative amount prints as "$-5.00".
   */
  public static String formatCurrency(double amount) {

    String currency = "$";

    DecimalFormat currencyFormat = new DecimalFormat("#,###,##0.00");

    return currency + currencyFormat.format(amount);

  }

  /**
   * Joins the localised label with each measure, formatted by formatDecimal of
   * com.es.CEdev.utils.AppUtils, as W, L and H, each followed by an inch mark.
   */
  public static String formatDimensions(Context context, double width, double length, double height) {

    return context.getResources().getString(StringRes.dimensionsLabel) + " W " + com.es.CEdev.utils.AppUtils.formatDecimal(width) + "\", L "
      + com.es.CEdev.utils.AppUtils.formatDecimal(length) + "\", H " + com.es.CEdev.utils.AppUtils.formatDecimal(height) + "\"";

  }

  /**
   * The 'Z' in the API pattern is a literal, so no zone is read from the text and the value is
   * taken in the device's default time zone. The output is a SHORT date in the default locale.
   * Null, empty or blank input gives "". A ParseException gives "Unable to Parse: " plus the
   * input, and any other exception gives "Conversion Fail: " plus the input, so parsing never
   * throws to the caller.
   */
  public static String formatApiDate(Context context, String apiDateString) {

    if (apiDateString == null) {

      return "";

    }

    String formattedDate = "";

    SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", getLocaleForContext(context));

    java.text.DateFormat formatter = java.text.DateFormat.getDateInstance(java.text.DateFormat.SHORT);

    if (!apiDateString.trim().equalsIgnoreCase("")) {

      try {

        Date date = dateFormat.parse(apiDateString);

        formattedDate = formatter.format(date);

      } catch (ParseException e) {

        formattedDate = "Unable to Parse: " + apiDateString;

      } catch (Exception e) {

        formattedDate = "Conversion Fail: " + apiDateString;

      }

    }

    return formattedDate;

  }

  /**
   * Writes the calendar's instant in the default time zone with a literal 'Z', the same pattern
   * the parse helpers read. A round trip through parseApiCalendar on one device therefore keeps
   * the wall-clock time.
   */
  public static String formatIsoDate(Context context, Calendar calendar) {
    SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", getLocaleForContext(context));
    String result = sdf.format(calendar.getTime());
    return result;
  }

  /**
   * Same flow and error strings as formatApiDate, but the input is parsed with the caller's
   * pattern.
   */
  public static String formatDateWithPattern(Context context, String apiDateString, String pattern) {

    if (apiDateString == null) {

      return "";

    }

    String formattedDate = "";

    SimpleDateFormat dateFormat = new SimpleDateFormat(pattern, AppUtils.getLocaleForContext(context));

    java.text.DateFormat formatter = java.text.DateFormat.getDateInstance(java.text.DateFormat.SHORT);

    if (!apiDateString.trim().equalsIgnoreCase("")) {

      try {

        Date date = dateFormat.parse(apiDateString);

        formattedDate = formatter.format(date);

      } catch (ParseException e) {

        formattedDate = "Unable to Parse: " + apiDateString;

      } catch (Exception e) {

        formattedDate = "Conversion Fail: " + apiDateString;

      }

    }

    return formattedDate;

  }

  /**
   * The FileProvider authority is the package name plus a fixed suffix, and it has to match a
   * provider declared in the manifest, or getUriForFile throws IllegalArgumentException. That
   * failure is reported, and the chooser still opens with a null EXTRA_STREAM.
   * FLAG_GRANT_READ_URI_PERMISSION lets the chosen app read the content URI.
   */
  public static void shareScreen(String title, String message, Activity activity, File file) {

    Uri contentUri = null;

    try {

      contentUri = FileProvider.getUriForFile(activity, activity.getApplicationContext().getPackageName() + ".com.ibm.watson.developer_cloud.android.provider.provider", file);

    } catch (IllegalArgumentException e) {

      ServiceLocator.get(Logger.class).report(
        Logger.severityError, "shareScreen",
        "The selected file can't be shared: " + file.toString() + e.getMessage(), true);

    }

    Intent sharingIntent = new Intent(Intent.ACTION_SEND);

    sharingIntent.setType("image/*");

    sharingIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);

    sharingIntent.putExtra(Intent.EXTRA_SUBJECT, title);

    sharingIntent.putExtra(Intent.EXTRA_TEXT, message);

    sharingIntent.putExtra(Intent.EXTRA_STREAM, contentUri);

    activity.startActivity(Intent.createChooser(sharingIntent, "Share via"));

  }

  /**
   * Null or empty text starts nothing; otherwise a plain-text chooser opens with no title.
   */
  public static void shareText(String text, Activity activity) {

    if(text == null || text.isEmpty()) return;

    Intent intent = new Intent();

    intent.setAction(Intent.ACTION_SEND);

    intent.putExtra(Intent.EXTRA_TEXT, text);

    intent.setType("text/plain");

    activity.startActivity(Intent.createChooser(intent, null));

  }

  public static void openUrlScreen(Context context, String urlString, String name) {

    AppUtils.openWebPage(context, urlString, name);

  }

  public static void openWebPage(Context context, String urlString, String source){

    urlString = urlString + "?&brandid=EC";

    String language = (String) ServiceLocator.get(AppPreferences.class).getContractorSettingsMap(context).get("settingLanguage");

    urlString = urlString + "&lan=" + language;

    Intent intent = ServiceLocator.get(NavigationIntents.class).createWebViewIntent(context);

    intent.putExtra("urlString", urlString);

    intent.putExtra("source", source);

    context.startActivity(intent);

  }

  /**
   * Unlike formatDateTimeCalendar, this uses the context's locale for the SHORT date and time.
   */
  public static String formatDateTimeLegacy(Context context, Date date) {

    return java.text.DateFormat.getDateTimeInstance(java.text.DateFormat.SHORT,java.text.DateFormat.SHORT,getLocaleForContext(context)).format(date);

  }

  public static String formatApiDateTime(Context context, String apiDateString) {

    return formatApiDateTimeOption(context, apiDateString, false);

  }

  public static String formatApiDateTimeGmt(Context context, String apiDateString) {

    return formatApiDateTimeOption(context, apiDateString, true);

  }

  /**
   * With gmt set, the parser's zone is GMT, so the input is read as UTC and shown in the device
   * zone: 12:00 in the input appears as 07:00 on a device at UTC-5. Without it, the input is read
   * in the device zone and shown as written. Empty input and parse failures behave as in
   * formatApiDate.
   */
  public static String formatApiDateTimeOption(Context context, String apiDateString, boolean gmt) {

    if (apiDateString == null) {

      return "";

    }

    String formattedDate = "";

    SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", getLocaleForContext(context));

    if(gmt) {

      dateFormat.setTimeZone(TimeZone.getTimeZone("GMT"));

    }

    java.text.DateFormat formatter = java.text.DateFormat.getDateTimeInstance(java.text.DateFormat.SHORT, java.text.DateFormat.SHORT);

    if (!apiDateString.trim().equalsIgnoreCase("")) {

      try {

        Date date = dateFormat.parse(apiDateString);

        formattedDate = formatter.format(date);

      } catch (ParseException e) {

        formattedDate = "Unable to Parse: " + apiDateString;

      } catch (Exception e) {

        formattedDate = "Conversion Fail: " + apiDateString;

      }

    }

    return formattedDate;

  }

  public static boolean isValidEmail(String emailAddress){

    if(!TextUtils.isEmpty(emailAddress)) {

      // replace every occurrence of character sequence & with empty string
      emailAddress = emailAddress.replace("&", "");

      Pattern pattern = Patterns.EMAIL_ADDRESS;

      return pattern.matcher(emailAddress).matches();

    }

    return false;

  }


  /**
   * Finds any of three forms anywhere in the input: an opening tag followed later by any closing
   * tag, a self-closing tag, or a named entity of a letter plus at least one more letter or digit
   * before ';'. DOTALL lets the content between tags span lines. "<b>hi</b>" and "x &amp; y"
   * match; "a < b" and "a & b" do not. Null gives false, and the pattern is compiled again on each
   * call.
   */
  public static boolean containsHtml(String input) {

    final String HTML_PATTERN = "(" +
      "\\<\\w+((\\s+\\w+(\\s*\\=\\s*(?:\".*?\"|'.*?'|[^'\"\\>\\s]+))?)+\\s*|\\s*)\\>" + ".*" + "\\</\\w+\\>" +
      ")|(" +
      "\\<\\w+((\\s+\\w+(\\s*\\=\\s*(?:\".*?\"|'.*?'|[^'\"\\>\\s]+))?)+\\s*|\\s*)/\\>" +
      ")|(" +
      "&[a-zA-Z][a-zA-Z0-9]+;" +
      ")";

    Pattern pattern = Pattern.compile(HTML_PATTERN, Pattern.DOTALL);

    return input != null ? pattern.matcher(input).find() : false;

  }

  /**
   * Only text that containsHtml accepts goes through Html.fromHtml, so plain text keeps characters
   * such as '<' as they are. From API 24 the compact mode is used. Null text falls through to
   * setText(null).
   */
  public static void setHtmlText(TextView view, String text) {

    if (AppConfig.sdkVersion < Build.VERSION_CODES.N && containsHtml(text)) {

      setHtmlTextLegacy(view, text);

    } else if (AppConfig.sdkVersion >= Build.VERSION_CODES.N && containsHtml(text)) {

      setHtmlTextApi24(view, text);

    } else {

      view.setText(text);

    }

  }

  private static void setHtmlTextLegacy(TextView view, String text) {

    view.setText(Html.fromHtml(replaceListTags(text)));

  }

  @TargetApi(Build.VERSION_CODES.N)
  private static void setHtmlTextApi24(TextView view, String text) {

    view.setText(Html.fromHtml(replaceListTags(text), Html.FROM_HTML_MODE_COMPACT));

  }

  // list markup is turned into line breaks
  public static String replaceListTags(String text) {

    // Only exact lower-case tags that sit directly next to each other are replaced:
    // "<ul><li>A</li><li>B</li></ul>" becomes "<BR>A<BR>B<BR>". Tags with attributes or with
    // whitespace between them are left for Html.fromHtml. Null text throws NullPointerException.
    return text.replaceAll("\\<ul\\>\\<li\\>", "<BR>").replaceAll("\\<\\/li\\>\\<li\\>", "<BR>")
      .replaceAll("\\<\\/li\\>\\<\\/ul\\>", "<BR>");

  }


  /**
   * With a valid branch, the text is the with-branch prefix, the lower-cased branch word, a comma
   * and the branch display name. Without one, it is the no-branch prefix and the branch word.
   * Either way ". " and the suffix string are appended.
   */
  public static String buildDescriptionText(Context context) {

    String description = "";

    if (ServiceLocator.get(BranchInformationController.class).hasValidBranch()) {

      description = context.getResources().getString(StringRes.descriptionWithBranchPrefix)+ " " +
      context.getResources().getString(StringRes.branchWord).toLowerCase(Locale.getDefault()) + ", " +
      ServiceLocator.get(BranchInformationController.class).getBranchDisplayName();

    } else {

      description = context.getResources().getString(StringRes.descriptionNoBranch)+" "+
      context.getResources().getString(StringRes.branchWord).toLowerCase(Locale.getDefault());

    }

    return description + ". " + context.getResources().getString(StringRes.descriptionSuffix);

  }

  /**
   * Parses with the caller's pattern in GMT and prints a SHORT time in the device zone, so "14:30"
   * read with "HH:mm" shows about 09:30 on a device at UTC-5. Unlike the date helpers, a
   * ParseException gives "" rather than an error text.
   */
  public static String formatTimeOnly(Context context, String apiDateString, String timeFormatString) {

    if (apiDateString == null) {

      return "";

    }

    String formattedDate = "";

    SimpleDateFormat dateTimeFormat = new SimpleDateFormat(timeFormatString, getLocaleForContext(context));

    dateTimeFormat.setTimeZone(TimeZone.getTimeZone("GMT"));

    if (!apiDateString.trim().equalsIgnoreCase("")) {

      java.text.DateFormat formatter = java.text.DateFormat.getTimeInstance(java.text.DateFormat.SHORT);

      try {

        Date date = dateTimeFormat.parse(apiDateString);

        formattedDate = formatter.format(date);

      } catch (ParseException e) {

        formattedDate = "";

      }

    }

    return formattedDate;

  }

  /**
   * Decides whether a URL may open in the app. When AppConfig.apiBaseUrl has an http or https
   * scheme, the URL must contain that base (scheme removed, compared lower-case) and sit on the
   * same host or a subdomain of it, or else pass isCurrentSiteUrl. When the base has no scheme,
   * the allowedUrls string array is checked instead, with the same contains-and-host test per
   * entry. Both url and apiBaseUrl must be non-null.
   */
  public static boolean isUrlAllowed(Context context, String url){

    boolean tfResult = false;

    String tempUrl = url.replace("https://","");

    tempUrl = tempUrl.replace("www.","");

    if(AppConfig.apiBaseUrl.toLowerCase(Locale.getDefault()).contains("http://")){

      String numberTwoUrl = AppConfig.apiBaseUrl.replace("http://","");

      if((url.toLowerCase(Locale.getDefault()).contains(numberTwoUrl.toLowerCase(Locale.getDefault())) && hostMatches(url, numberTwoUrl)) || isCurrentSiteUrl(context, tempUrl)){

        tfResult = true;

      }

    } else if (AppConfig.apiBaseUrl.toLowerCase(Locale.getDefault()).contains("https://")){

      String numberTwoUrl = AppConfig.apiBaseUrl.replace("https://","");

      if((url.toLowerCase(Locale.getDefault()).contains(numberTwoUrl.toLowerCase(Locale.getDefault())) && hostMatches(url, numberTwoUrl)) || isCurrentSiteUrl(context, tempUrl)){

        tfResult = true;

      }

    } else {

      List<String> allowedArray = Arrays.asList(context.getResources().getStringArray(ArrayRes.allowedUrls));

      for(int i = 0; i < allowedArray.size(); i++){

        String urlSegment = allowedArray.get(i);

        urlSegment = urlSegment.toLowerCase(Locale.getDefault());

        if(url.toLowerCase(Locale.getDefault()).contains(urlSegment) && hostMatches(url, urlSegment)){
          tfResult = true;
          // Pushing i past the end stops the loop at the first matching entry.
          i = allowedArray.size() + 1;
        }

      }

    }

    return tfResult;

  }

  // true when the host of the url is the host of the allowed entry or one of its subdomains
  private static boolean hostMatches(String url, String allowed) {

    String host = hostOf(url);

    String allowedHost = hostOf(allowed);

    if (host == null || allowedHost == null || allowedHost.isEmpty()) {

      return false;

    }

    return host.equals(allowedHost) || host.endsWith("." + allowedHost);

  }

  private static String hostOf(String value) {

    if (value == null) {

      return null;

    }

    Uri uri = Uri.parse(value.trim());

    if (uri.getHost() == null) {

      uri = Uri.parse("https://" + value.trim());

    }

    String authority = uri.getAuthority();

    String host = uri.getHost();

    if (host == null || (authority != null && authority.contains("\\"))) {

      return null;

    }

    host = host.toLowerCase(Locale.ROOT);

    return host.startsWith("www.") ? host.substring(4) : host;

  }

  // Only e-commerce users of the CE and HM brands may open their region's site
  private static boolean isCurrentSiteUrl(Context context, String url) {

    if ((AppConfig.brandCode.equalsIgnoreCase(Brand2.CE.toString()) || AppConfig.brandCode.equalsIgnoreCase(Brand2.HM.toString()))
      && ServiceLocator.get(BaseViewModel.class).getUserRole().equals(UserRole.E_COMMERCE)) {

      AccountRegion region = ServiceLocator.get(AppPreferences.class).getAccountRegion(context);

      if (region != null) {

        String siteUrl = region.regionUrl;

        if (siteUrl != null && !siteUrl.equals("")) {

          String siteHost = region.regionUrl.replace("www.", "");

          if (siteHost.toLowerCase(Locale.getDefault()).contains("http://")) {

            siteHost = siteHost.replace("http://", "");

          } else if (siteHost.toLowerCase(Locale.getDefault()).contains("https://")) {

            siteHost = siteHost.replace("https://", "");

          }

          // url arrives without its https scheme, so it is compared with the scheme-less site host
          // by a case-sensitive prefix test and then by host. hostOf(url) cannot be null at the
          // equals call, because hostMatches has already returned true.
          return url.startsWith(siteHost) && hostMatches(url, siteHost) && hostOf(url).equals(hostOf(siteHost));

        }

      }

    }

    return false;

  }

  /**
   * Only the presence of both keys is checked; checkVersionUpgrade then casts their values to
   * Integer.
   */
  public static boolean hasVersionKeys(Map<String, Object> contractorProfile) {

    return contractorProfile != null && contractorProfile.containsKey("major_version") && contractorProfile.containsKey("minor_version");

  }

  /**
   * Returns the pair (showBlocking, showNonBlocking), found by comparing the profile's version
   * values with the version parsed from getSessionLabel. Without both version keys the pair is
   * (false, false).
   */
  public static Pair<Boolean, Boolean> checkVersionUpgrade(Context context) {

    VersionInfo currSessionProps = VersionInfo.parse(getSessionLabel(context));

    boolean showBlockingDialog = false;

    boolean showNonBlockingDialog = false;

    Map<String, Object> contractorProfileMap = ServiceLocator.get(AppPreferences.class).getContractorProfileMap(context);

    if(hasVersionKeys(contractorProfileMap)){

    // Read Major and Minor Version From Contractor Profile
      int majorMin = (Integer) contractorProfileMap.get("major_version");

      int minorMin = (Integer) contractorProfileMap.get("minor_version");
      // patch_version is not covered by hasVersionKeys. A profile without it takes the app's own
      // patch, and any non-Integer value throws ClassCastException.
      int current_patch = contractorProfileMap.get("patch_version") == null ? currSessionProps.patchVersion : (Integer) contractorProfileMap.get("patch_version");

      // Blocking is set unless the profile's major and minor are each at least the app's. Example:
      // profile 3.2 with app 3.5 sets it, since 2 < 5; profile 3.5 with app 3.5 does not.
      if(!(majorMin >= currSessionProps.majorVersion && minorMin >= currSessionProps.minorVersion)){

        showBlockingDialog = true;

      }

      // Non-blocking needs equal major and minor and a profile patch below the app's: profile
      // 3.5.1 with app 3.5.4 sets it. When the profile has no patch, current_patch equals the
      // app's own patch and this stays false.
      if((majorMin==  currSessionProps.majorVersion && minorMin ==  currSessionProps.minorVersion) && current_patch <  currSessionProps.patchVersion ){

        showNonBlockingDialog = true;

      }

    }

    Pair<Boolean, Boolean> result = new Pair<>((Boolean) showBlockingDialog, (Boolean) showNonBlockingDialog);

    return result;

  }

  /**
   * The DateLocaleProvider methods delegate to the static helpers, so the interface and the
   * statics give the same answers.
   */
  @Override
  public Locale getLocale(Context context) {

    return getLocaleForContext(context);

  }

  @Override
  public Calendar getCalendar(Context context) {

    return getStoredCalendar(context);

  }

  @Override
  public String getVersionLabel(Context context) {

    return getSessionLabel(context);

  }

  /**
   * A major version below 1 is reported as an error, but the URL is still built. Example: major 5
   * with isDark gives upgradeImageUrl + "5_EC_dark?wid=1000".
   */
  @Override
  public String getUpgradeUrl(VersionInfo currentVersion, boolean isDark){

    if(currentVersion.majorVersion < 1){

      ServiceLocator.get(Logger.class).report(
        Logger.severityError, "Utility",
        "getUpgradeUrl - Custom Major Version is invalid: " + currentVersion.majorVersion, true);

    }

    if (isDark){

      return AppConfig.upgradeImageUrl + currentVersion.majorVersion + "_EC" + "_dark?wid=1000";

    } else {

      return AppConfig.upgradeImageUrl + currentVersion.majorVersion + "_EC" + "_light?wid=1000";

    }
  }

  /**
   * Turns a date typed in the device's short date format into the API pattern. The device format
   * comes from android.text.format.DateFormat as a localized pattern, and the parsed day is
   * written at local midnight with a literal 'Z'. Null, blank or unparsable input gives "".
   */
  public static String localizedDateToIso(Context context, String dateValue) {

    String tempDate = "";
    String localizedFormat = "";

    if (dateValue == null) {

      return "";

    }

    SimpleDateFormat simpleDateFormat = (SimpleDateFormat) DateFormat.getDateFormat(context);

    localizedFormat = simpleDateFormat.toLocalizedPattern();

    SimpleDateFormat destDateFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", getLocaleForContext(context));
    SimpleDateFormat sourceDateformat = new SimpleDateFormat(localizedFormat, getLocaleForContext(context));

    if (!dateValue.trim().equalsIgnoreCase("")) {

      try {

        Date getValue = sourceDateformat.parse(dateValue);

        Calendar cal = Calendar.getInstance();

        cal.setTime(getValue);

        tempDate = destDateFormat.format(getValue);

      } catch (Exception e) {

        return "";

      }

    } else {

      return "";

    }

    return tempDate;

  }

  /**
   * Accepts a bare name with at most one dot, no '/' or '\', and ".pdf" starting after the first
   * character. "report.pdf" passes; "a.b.pdf", "dir/report.pdf", ".pdf" and "report.PDF" fail.
   */
  public static boolean isPdfFileName(String value){

    boolean tfResult = true;

    final int counts = StringUtils.countMatches(value, ".");

    if(counts > 1){

      tfResult = false;

    } else if (value.contains("\\")) {

      tfResult =  false;

    } else if (value.contains("/")) {

      tfResult = false;

    } else if (value.contains("./")) {

      tfResult = false;

    } else if (value.indexOf(".pdf") <= 0) {

      tfResult = false;

    }

    return tfResult;

  }

  /**
   * Uses the preview date stored in AppPreferences, parsed with formatString, when one is set.
   * Otherwise, or on a ParseException, it returns the current time.
   */
  public static Date parseDateOrNow(Context context, String formatString) {

    Date result = new Date();

    String dateString = ServiceLocator.get(AppPreferences.class).getShowPreviewDate(context);

    if (dateString != null && !dateString.isEmpty() && !dateString.trim().equalsIgnoreCase("")) {

      SimpleDateFormat dateFormat = new SimpleDateFormat(formatString, getLocaleForContext(context));

      try {

        result = dateFormat.parse(dateString);

      } catch (ParseException e) {

        // keep the current date

      }

    }

    return result;

  }

  /**
   * getNowApiDate and getTodayDate differ only in the pattern used to read the stored preview
   * date: the full API timestamp versus "yyyy-MM-dd".
   */
  public static Date getNowApiDate(Context context) {

    String apiFormatString = "yyyy-MM-dd'T'HH:mm:ss.SSS'Z'";

    return parseDateOrNow(context, apiFormatString);

  }

  public static Date getTodayDate(Context context) {

    String todayFormatString = "yyyy-MM-dd";

    return parseDateOrNow(context, todayFormatString);

  }

  /**
   * Seconds are ignored. Fields are read in each calendar's own time zone, so two calendars for
   * the same instant in different zones can compare unequal; isSameDay behaves the same way.
   */
  public static Boolean isSameMinute(Calendar cal1, Calendar cal2) {

    return cal1.get(Calendar.MONTH) == cal2.get(Calendar.MONTH) && cal1.get(Calendar.DAY_OF_MONTH) == cal2.get(Calendar.DAY_OF_MONTH) &&
           cal1.get(Calendar.YEAR) == cal2.get(Calendar.YEAR) && cal1.get(Calendar.HOUR_OF_DAY) == cal2.get(Calendar.HOUR_OF_DAY) &&
           cal1.get(Calendar.MINUTE) == cal2.get(Calendar.MINUTE);

  }

  public static Boolean isSameDay(Calendar cal1, Calendar cal2) {

    return cal1.get(Calendar.MONTH) == cal2.get(Calendar.MONTH) && cal1.get(Calendar.DAY_OF_MONTH) == cal2.get(Calendar.DAY_OF_MONTH) &&
           cal1.get(Calendar.YEAR) == cal2.get(Calendar.YEAR);

  }

  /**
   * Below API 21 it returns maxSdk; otherwise it returns minSdk.
   */
  public static int selectBySdk(int minSdk, int maxSdk) {

    return AppConfig.sdkVersion < Build.VERSION_CODES.LOLLIPOP ? maxSdk : minSdk;

  }

  /**
   * Always writes screenshot.png in the app's external Pictures directory, replacing any earlier
   * file, and compresses the bitmap as JPEG at quality 100. IO errors are only logged, and the
   * File is returned whether or not the write succeeded.
   */
  public static File saveScreenshot(Activity context, File mainFile , Bitmap b){

    File file = new File(context.getExternalFilesDir(Environment.DIRECTORY_PICTURES) + "/screenshot.png");

    FileOutputStream outStream;

    try {

      outStream = new FileOutputStream(file);

      b.compress(Bitmap.CompressFormat.JPEG, 100, outStream);

      outStream.flush();

      outStream.close();

    } catch (FileNotFoundException e) {

      Log.e("GREC", e.getMessage(), e);

    } catch (IOException e) {

      Log.e("GREC", e.getMessage(), e);

    }

    return file;

  }

  /**
   * Any of the listed keystore or cipher exceptions is printed and null is returned, so callers
   * must handle null.
   */
  public static  String decryptToString(EncryptedBlob encryptedBlob, CryptoKeyStore cryptoKeyStore) {

    String payload = null;

    try {

      KeystoreDecryptor keystoreDecryptor = new KeystoreDecryptor(cryptoKeyStore);

      payload = keystoreDecryptor.decrypt(encryptedBlob.ciphertext, encryptedBlob.iv);

    } catch (CertificateException | UnrecoverableEntryException | NoSuchAlgorithmException | KeyStoreException | NoSuchPaddingException | NoSuchProviderException | IOException | InvalidKeyException | IllegalBlockSizeException | BadPaddingException | InvalidAlgorithmParameterException e){

      e.printStackTrace();

    }

    return payload;

  }

  /**
   * On failure it returns an empty EncryptedBlob
   * rather than null.
   */
  @TargetApi(Build.VERSION_CODES.M)
  public static EncryptedBlob encryptPayload(String payload, CryptoKeyStore cryptoKeyStore){

    KeystoreEncryptor keystoreEncryptor = new KeystoreEncryptor(cryptoKeyStore);

    EncryptedBlob encryptedBlob = new EncryptedBlob();

    try {

      // Only IOException, BadPaddingException and IllegalBlockSizeException are caught; when one
      // of them occurs, the blob created above is returned.
      encryptedBlob = keystoreEncryptor.encrypt(payload);

    } catch (IOException | BadPaddingException | IllegalBlockSizeException e) {

      e.printStackTrace();

    }

    return encryptedBlob;

  }

  public static String encodeString(String text) {

    String base64 = encodeBase64(text);

    return base64;

  }

  /**
   * Uses the platform default charset, which is UTF-8 on Android, and NO_WRAP, so the output has
   * no line breaks: "hi" gives "aGk=". Null input throws.
   */
  public static String encodeBase64(String in) {

    byte[] bytes = in.getBytes();

    return Base64.encodeToString(bytes, Base64.NO_WRAP);

  }

  /**
   * type is a Calendar field constant. Calendar.DAY_OF_MONTH with -1 formats the previous day, and
   * add() carries into larger fields as needed. The pattern uses the default locale and time zone.
   */
  public static String formatDateWithOffset(Date inputDate, int type, int offsetAmount, String format) {

    SimpleDateFormat df = new SimpleDateFormat(format, Locale.getDefault());

    Calendar c = Calendar.getInstance();

    c.setTime(inputDate);

    c.add(type, offsetAmount);

    return df.format(c.getTime());

  }

  /**
   * Takes the text between the first and second '?' and splits it on '&'. Pairs that do not split
   * into exactly two parts are dropped, values are not URL-decoded, and a repeated key keeps the
   * last value. Example: "x?a=1&b=&c=3&d=4=5" gives {a=1, c=3}. A URL without '?' throws
   * ArrayIndexOutOfBoundsException.
   */
  public static HashMap<String, String> parseQueryParameters(String url) {

    HashMap<String, String> params = new HashMap<>();

    String[] pairs = url.split("\\?")[1].split("&");

    for (int i = 0; i < pairs.length; i++) {

      String[] keyValue = pairs[i].split("=");

      if (keyValue.length == 2) {

        params.put(keyValue[0], keyValue[1]);

      }

    }

    return params;

  }

  /**
   * Orders items by section in first-seen order and keeps input order inside each section, so A1,
   * B1, A2 becomes A1, A2, B1. Each item first pushes its selected flag to the subject it arrived
   * with. Then the first item of a section gets a new BehaviorSubject, and every later item of
   * that section is given the same instance.
   */
  public static List<SelectableItem> groupSelectableItems(List<SelectableItem> items) {

    LinkedHashMap<String, List<SelectableItem>> groups = new LinkedHashMap<>();

    LinkedHashMap<String, rx.subjects.BehaviorSubject> groupSubjects = new LinkedHashMap<>();

    List<SelectableItem> result = new ArrayList<>();

    for (SelectableItem item : items) {

      item.getSubject().onNext(item.selected);

      if (groups.containsKey(item.sectionName)) {

        // items of one group share the subject of the group's first item
        if (groupSubjects.containsKey(item.sectionName)) {

          item.setSubject(groupSubjects.get(item.sectionName));

        }

        groups.get(item.sectionName).add(item);

        continue;

      }

      rx.subjects.BehaviorSubject groupSubject = rx.subjects.BehaviorSubject.create();

      List<SelectableItem> groupItems = new ArrayList<>();

      item.setSubject(groupSubject);

      groupItems.add(item);

      groups.put(item.sectionName, groupItems);

      groupSubjects.put(item.sectionName, groupSubject);

    }

    List<String> keys = new ArrayList<>(groups.keySet());

    for (int i = 0; i < keys.size(); i++) {

      String key = keys.get(i);

      if (groups.get(key).size() > 0) {

        result.addAll(groups.get(key));

      }

    }

    return result;

  }

  /**
   * Groups claims by getClaimStatusGroup in first-seen order and places a header item before each
   * group; the header has the group key as its first field and showHeader set. Example: statuses
   * paid, saved, closed give header approved, paid, closed, then header not_shared, saved.
   */
  public static List<ClaimsItem> groupClaimsByStatus(List<ClaimsItem> claims) {

    LinkedHashMap<String, List<ClaimsItem>> groups = new LinkedHashMap<>();

    List<ClaimsItem> result = new ArrayList<>();

    for (ClaimsItem claim : claims) {

      String group = getClaimStatusGroup(claim.status);

      if (groups.containsKey(group)) {

        groups.get(group).add(claim);

        continue;

      }

      // An empty group name is never added to the map, so a claim that maps to "" matches neither
      // branch and is left out.
      if (group.trim().length() > 0) {

        List<ClaimsItem> groupItems = new ArrayList<>();

        groupItems.add(claim);

        groups.put(group, groupItems);

      }

    }

    List<String> keys = new ArrayList<>(groups.keySet());

    for (int i = 0; i < keys.size(); i++) {

      String key = keys.get(i);

      if (groups.get(key).size() > 0) {

        // a header item precedes each status group
        ClaimsItem header = new ClaimsItem(key, "", "", "", "");

        header.showHeader = true;

        result.add(header);

        result.addAll(groups.get(key));

      }

    }

    return result;

  }

  /**
   * Statuses are matched case-insensitively. A null status goes to "local", and any unlisted
   * status goes to "", which groupClaimsByStatus drops.
   */
  private static String getClaimStatusGroup(String status) {

    if (status == null) {

      return "local";

    }

    if (status.equalsIgnoreCase("not_shared") || status.equalsIgnoreCase("saved")) {

      return "not_shared";

    }

    if (status.equalsIgnoreCase("shared") || status.equalsIgnoreCase("Transferred")) {

      return "shared";

    }

    if (status.equalsIgnoreCase("approved") || status.equalsIgnoreCase("paid") || status.equalsIgnoreCase("closed")
      || status.equalsIgnoreCase("corrected")) {

      return "approved";

    }

    if (status.equalsIgnoreCase("incomplete") || status.equalsIgnoreCase("under review")) {

      return "incomplete";

    }

    if (status.equalsIgnoreCase("rejected") || status.equalsIgnoreCase("duplicate")) {

      return "rejected";

    }

    return "";

  }

  /**
   * Each leading space becomes the character with code 0x2192, and one space is inserted after the
   * last of them; text that does not start with a space comes back unchanged. Example: "  AB"
   * gives two of those characters, then " AB". Null input throws.
   */
  public static String replaceSpacesWithArrow(String pinName) {

    char[] a = pinName.toCharArray();

    List<Character> b = new ArrayList<>();

    int spaces = 0;

    for(char c : a) {

      b.add(c);

      if(c == ' ') {

        spaces = spaces + 1;

      }

    }

    // Spaces are counted over all characters, so this is true only when the input is empty or made
    // only of spaces, and either gives "".
    if(b.size() == spaces) {

      return "";

    }

    for(int i = 0; i < b.size(); i++) {

      if(b.get(i) == ' ') {

        b.remove(i);

        int integerValue = Integer.parseInt("2192", 16);

        b.add(i, (char) integerValue);

      } else if(i > 0) {

        b.add(i,' ');

        break;

      } else {

        break;

      }

    }

    String newPinName = "";

    for(char c : b) {

      newPinName = newPinName + c;

    }

    return newPinName;

  }

  /**
   * Exactly ten ASCII digits with no separators: "5551234567" passes, "555-123-4567" fails. Null
   * throws NullPointerException from the matcher.
   */
  public static boolean isTenDigitNumber(String phoneNumber) {

    String REGEX = "^[0-9]{10}$";

    Pattern pattern = Pattern.compile(REGEX);

    Matcher matcher = pattern.matcher(phoneNumber);

    return matcher.matches();

  }

  /**
   * Joins only the values that are present, each with its own trailing separator, so the text can
   * end in ", " or a space. SEER, EER and AFUE go through formatDecimal of
   * com.es.CEdev.utils.AppUtils; capacity and inputRating are concatenated as they are, so
   * capacity 36000 alone gives "36000 BTUH ".
   */
  public static String buildEfficiencyText(AhriResultsData ahriResultsData) {

    String seer = ahriResultsData.seasonalEnergyEfficiencyRatio != null ? (com.es.CEdev.utils.AppUtils.formatDecimal(ahriResultsData.seasonalEnergyEfficiencyRatio) + " SEER, ") : "";

    String eer = ahriResultsData.energyEfficiencyRatio != null ? (com.es.CEdev.utils.AppUtils.formatDecimal(ahriResultsData.energyEfficiencyRatio) + " EER, ") : "";

    String capacity = ahriResultsData.capacity != null ? ahriResultsData.capacity + " BTUH ": "";

    String afue = ahriResultsData.annualFuelUtilizationEfficiency != null ? (com.es.CEdev.utils.AppUtils.formatDecimal(ahriResultsData.annualFuelUtilizationEfficiency) + "% AFUE, ") : "";

    String inputRating = ahriResultsData.inputRating != null ? ahriResultsData.inputRating + "K BTUH": "";

    return seer+eer+capacity+afue+inputRating;

  }

  /**
   * Returns the text before the first " | ", so "X1 | leak" gives "X1". Input without the
   * delimiter comes back whole.
   */
  public static String beforeDelimiter(String string) {

    if(string.contains(" | ")) {

      String[] split = string.split(Pattern.quote(" | "));

      return split[0];

    } else {

      return  string;

    }

  }


  public static int getScreenWidth(Activity activity) {

    DisplayMetrics dm = new DisplayMetrics();

    activity.getWindowManager().getDefaultDisplay().getMetrics(dm);

    return dm.widthPixels;

  }

  public static int getScreenHeight(Activity activity) {

    DisplayMetrics dm = new DisplayMetrics();

    activity.getWindowManager().getDefaultDisplay().getMetrics(dm);

    return dm.heightPixels;

  }

  /**
   * Pages hold 15 entries and page is zero-based. With 40 entries, page 0 is entries 0-14, page 2
   * is 30-39, and page 3 returns null. Null input also returns null.
   */
  public static String[] pageArray(int page, String[] fullArray) {

    if (fullArray == null) {

      return null;

    }

    int pageThreshold = 15;

    int startItem = (pageThreshold * page);

    int endItem = startItem + pageThreshold;

    if(fullArray.length <= endItem){

      endItem = fullArray.length;

    }

    if (startItem > fullArray.length - 1) {

      return null;

    }

    String[] pageArray = Arrays.copyOfRange(fullArray, startItem, endItem);

    return pageArray;

  }

  /**
   * Same 15-entry paging as pageArray. The page is copied into a new ArrayList, so later changes
   * to the source list do not affect it.
   */
  public static ArrayList<Object> pageList(int page, ArrayList<Object> list) {

    if (list == null) {
      return null;
    }

    int pageThreshold = 15;
    int startItem = (pageThreshold * page);
    int endItem = startItem + pageThreshold;
    int listSize = list.size();

    if (listSize <= endItem){
      endItem = listSize;
    }

    if (startItem > listSize - 1) {
      return null;
    }

    ArrayList<Object> pageList = new ArrayList<Object>(list.subList(startItem, endItem));
    return pageList;
  }

  /**
   * Starts from the current time, so empty, blank or unparsable input returns now and the failure
   * is only logged. Parsing uses the device's default zone, because 'Z' is a literal. Null input
   * throws.
   */
  public static Calendar parseApiCalendar(Context context, String inputString) {

    Calendar result = Calendar.getInstance();

    SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", getLocaleForContext(context));

    if(!inputString.trim().equalsIgnoreCase("")) {
      try {
        Date date = (Date) dateFormat.parse(inputString);
        result.setTime(date);
      } catch (ParseException e) {
        Log.e("Utility", "Unable to convert apiDate to Calender: " + e.toString());
      } catch (Exception e){
        Log.e("Utility", "Unable to convert apiDate to Calender: " + e.toString());
      }
    }
    return result;
  }

  /**
   * Uses the stored preview date when one is set, else the current time; an unparsable stored
   * value also falls back to now through parseApiCalendar.
   */
  public static Calendar getStoredCalendar(Context context) {

    Calendar today = Calendar.getInstance(Locale.getDefault());

    String storedApiCalendar = ServiceLocator.get(AppPreferences.class).getShowPreviewDate(context); // If its null, just get todays calendar

    if(storedApiCalendar != null && !storedApiCalendar.isEmpty() && !storedApiCalendar.trim().equalsIgnoreCase("") ){

      today = parseApiCalendar(context, storedApiCalendar);

    }

    return today;

  }

  /**
   * Positions 0 and 1 map to (80,90) and (90,100); any other position, including -1 for no
   * selection, gets (80,90).
   */
  public static Pair<Integer, Integer> spinnerRangeSmall(Spinner spinner) {

    Pair<Integer, Integer> result = new Pair(80,90);

    switch (spinner.getSelectedItemPosition()){

      case 0 : result = new Pair(80,90);

        break;

      case 1 : result = new Pair(90,100 );

        break;

    }

    return result;

  }

  /**
   * Positions 0 to 5 map to (0,40), (40,60), (60,80), (80,100), (100,120) and (120,1000); any
   * other position gets (0,40).
   */
  public static Pair<Integer, Integer> spinnerRangeLarge(Spinner spinner) {

    Pair<Integer, Integer> result = new Pair(0,40);

    switch (spinner.getSelectedItemPosition()){

      case 0 : result = new Pair(0,40);

        break;

      case 1 : result = new Pair(40,60 );

        break;

      case 2 : result = new Pair(60,80);

        break;

      case 3 : result = new Pair(80, 100);

        break;

      case 4 : result = new Pair(100,120 );

        break;

      case 5 : result = new Pair(120,1000);

        break;

    }

    return result;

  }


  // Under the names other callers give them

  public static String getApplicationVersionName(Context context) {
    return getAppVersionName(context);
  }

  /**
   * The Android release the device runs, such as "14".
   */
  public static String getOsVersion() {
    return android.os.Build.VERSION.RELEASE;
  }

  /**
   * The region site URL of the config card without its scheme and "www.", or "" when none is set.
   */
  public static String getUrlFromConfigCardWithoutProtocolAndWWW() {
    String url = AppConfig.REGION_URL_SETUP_FROM_CONFIG_CARD;
    if (url == null) {
      return "";
    }
    return url.replace("https://", "").replace("http://", "").replace("www.", "");
  }

  // More helpers under the names other screens call them

  public static void setTextWithHtml(TextView view, String text) {
    setHtmlText(view, text);
  }

  public static void setHtml(TextView view, String text) {
    setHtmlText(view, text);
  }

  public static HashMap<String, String> parseQueryParams(String url) {
    return parseQueryParameters(url);
  }

  public static void logMessage(String message) {
    Log.d("Utility", message);
  }

  /**
   * Sizes the view to the screen width at the given width:height ratio.
   */
  public static void setViewAspectRatio(Activity activity, View view, int width, int height) {
    resizeToScreenWidth(activity, view, width, height);
  }

  public static void applyAspectRatio(Activity activity, View view, int width, int height) {
    resizeToScreenWidth(activity, view, width, height);
  }

  /**
   * Sizes an image of a dialog-like card to the screen width less its margins, at the ratio.
   */
  public static void setDialogAspectRatio(Activity activity, View view, int width, int height) {
    resizeToScreenWidthWithMargin(activity, view, width, height);
  }

  public static int getColor(Context context, int colorResId) {
    return getColorCompat(context, colorResId);
  }

  public static String formatPrice(double amount) {
    return formatCurrency(amount);
  }

  public static List<SelectableItem> groupItems(List<SelectableItem> items) {
    return groupSelectableItems(items);
  }

  /**
   * Form encoding in UTF-8: null becomes "", spaces become '+', and reserved characters are
   * percent-encoded, so "a b&c" gives "a+b%26c".
   */
  public static String urlEncode(String text) {
    try {
      return java.net.URLEncoder.encode(text == null ? "" : text, "UTF-8");
    } catch (java.io.UnsupportedEncodingException e) {
      return text;
    }
  }

  /**
   * Whether the link opens inside the app (the commerce site and the app's own pages).
   */
  public static boolean isInternalUrl(Context context, String url) {
    return isUrlAllowed(context, url);
  }

  public static Date getCurrentDate(Context context) {
    // Both of these aliases return the stored preview timestamp when set, else the current time.
    return getNowApiDate(context);
  }

  public static Date getPreviewDateInDateTimeFormatOrCurrentDateTime(Context context) {
    return getNowApiDate(context);
  }

  public static String formatShiftedDate(Date inputDate, int type, int offsetAmount, String format) {
    return formatDateWithOffset(inputDate, type, offsetAmount, format);
  }

  public static String getAdjustedDateBasedOnCurrentDateByFormat(Date inputDate, int type, int offsetAmount, String format) {
    return formatDateWithOffset(inputDate, type, offsetAmount, format);
  }

  /**
   * An API date shown in the user's format.
   */
  public static String formatDate(Context context, String apiDateString) {
    return formatApiDate(context, apiDateString);
  }

  public static String formatDate(Context context, String apiDateString, String pattern) {
    return formatDateWithPattern(context, apiDateString, pattern);
  }

  public static String formatDate(Calendar calendar) {
    return formatDateCalendar(calendar);
  }

  public static String formatDisplayDate(Calendar calendar) {
    return formatDateCalendar(calendar);
  }

  public static String formatServerDate(Context context, Calendar calendar) {
    return formatIsoDate(context, calendar);
  }

  public static Calendar parseDate(Context context, String apiDateString) {
    return parseApiCalendar(context, apiDateString);
  }

  public static Calendar getCalendarFromDate(Context context, String apiDateString) {
    return parseApiCalendar(context, apiDateString);
  }

  /**
   * Whole days from the first to the second calendar (negative when the second is earlier).
   */
  public static long getDaysBetween(Calendar from, Calendar to) {
    // toDays truncates toward zero, so 36 hours gives 1 and minus 36 hours gives -1.
    return java.util.concurrent.TimeUnit.MILLISECONDS.toDays(to.getTimeInMillis() - from.getTimeInMillis());
  }

  // Dates of stock jobs: saved as API dates, shown in the user's format

  public static String toSavedDate(Context context, Calendar calendar) {
    return formatIsoDate(context, calendar);
  }

  public static String toDisplayDate(Context context, Date date) {
    // Uses MEDIUM style in the context's locale.
    return java.text.DateFormat.getDateInstance(java.text.DateFormat.MEDIUM, getLocaleForContext(context)).format(date);
  }

  public static String formatSavedDate(Context context, String savedDate, boolean withTime) {
    // withTime picks the SHORT date-and-time rendering or the date-only one; both read the API
    // pattern in the device zone.
    return withTime ? formatApiDateTime(context, savedDate) : formatApiDate(context, savedDate);
  }

  public static Calendar parseSavedDate(Context context, String savedDate) {
    return parseApiCalendar(context, savedDate);
  }

  /**
   * A date typed in the user's format, as the API stores it.
   */
  public static String toStorageDate(Context context, String displayDate) {
    return localizedDateToIso(context, displayDate);
  }

  /**
   * The separator-joined opening hours ("open - close").
   */
  public static String getCombinedFormat(Context context) {
    // The arguments are swapped by position, so String.format(result, "09:00", "17:00") gives
    // "17:00 - 09:00".
    return "%2$s - %1$s";
  }

  public static Pair<Integer, Integer> getAfueRange(Spinner spinner) {
    return spinnerRangeSmall(spinner);
  }

  public static Pair<Integer, Integer> getCapacityRange(Spinner spinner) {
    return spinnerRangeLarge(spinner);
  }

  public static void collapse(View view, int height) {
    animateHeight(view, height);
  }

  public static void setEditable(Boolean editable, ViewGroup group) {
    // A null flag disables the whole subtree.
    setEnabledRecursive(editable != null && editable, group);
  }

  public static void beginDelayedTransition(ViewGroup group) {
    // Animates the group's next layout change with the platform's default transition, so the
    // change has to be made after this call.
    android.transition.TransitionManager.beginDelayedTransition(group);
  }

  /**
   * The defect code of a "CODE | description" entry.
   */
  public static String extractDefectCode(String entry) {
    return beforeDelimiter(entry);
  }

  /**
   * Part numbers are compared trimmed and upper-case.
   */
  public static String normalizePartNumber(String partNumber) {
    // Null gives "". Otherwise the value is trimmed and upper-cased with the default locale, so "
    // ab-12 " gives "AB-12".
    return partNumber == null ? "" : partNumber.trim().toUpperCase(Locale.getDefault());
  }

  /**
   * A dealer or transfer code: letters and digits only, at least one.
   */
  public static boolean isValidCode(String code) {
    // Surrounding whitespace is trimmed before the check, so " AB12 " passes; inner spaces,
    // punctuation and empty text fail.
    return code != null && code.trim().matches("[A-Za-z0-9]+");
  }

  public static String serialize(Object value) {
    // Creates a new Gson instance on each call; a null value serializes to "null".
    return new com.google.gson.Gson().toJson(value);
  }

  public static EncryptedBlob encrypt(String payload, CryptoKeyStore cryptoKeyStore) {
    return encryptPayload(payload, cryptoKeyStore);
  }

  public static String decrypt(EncryptedBlob encryptedBlob, CryptoKeyStore cryptoKeyStore) {
    return decryptToString(encryptedBlob, cryptoKeyStore);
  }

  /**
   * A matched system's title: outdoor unit, then indoor unit and furnace when present.
   */
  public static String buildAhriTitle(AhriResultsData data) {
    // Starts from the outdoor model, or "" when it is missing, and appends " / " plus each
    // non-empty indoor and furnace model. "OU1", "IU2" and "F3" give "OU1 / IU2 / F3"; with no
    // outdoor model the result is " / IU2".
    StringBuilder title = new StringBuilder(data.outdoorUnitModel != null ? data.outdoorUnitModel : "");
    if (data.indoorUnitModel != null && !data.indoorUnitModel.isEmpty()) {
      title.append(" / ").append(data.indoorUnitModel);
    }
    if (data.furnaceModel != null && !data.furnaceModel.isEmpty()) {
      title.append(" / ").append(data.furnaceModel);
    }
    return title.toString();
  }

  /**
   * The offer to search again without the in-stock filter.
   */
  public static String getStockFilterMessage(Context context) {
    // The text comes from the presentation module's R class, not from this module's StringRes.
    return context.getString(com.selveno.presentation.R.string.ahri_stock_filter_message);
  }

  public static String formatAhriTitle(AhriResultsData data) {
    return buildAhriTitle(data);
  }
}
