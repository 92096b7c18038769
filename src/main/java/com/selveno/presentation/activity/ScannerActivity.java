/*
 * Runs a continuous camera barcode scanner, built on the zxing-android-embedded
 * DecoratedBarcodeView and CaptureManager, and routes each decoded text one of two ways. In the
 * default mode the first text is returned to the caller as "text_result" with RESULT_OK and the
 * activity finishes. In scan-and-stock mode the text and the stock-list context read from the
 * launching intent are passed to ScanAndStockFragmentActivity with request code 4. That screen's
 * reply is shown in a message banner and handed back to this activity's caller as result code 4.
 * Torch, beep, auto/manual mode and the on/off stock option are stored in AppPreferences, which
 * onCreate and onResume read back to restore the controls.
 */
package com.selveno.presentation.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Typeface;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.zxing.ResultPoint;
import com.journeyapps.barcodescanner.CaptureManager;
import com.journeyapps.barcodescanner.DecoratedBarcodeView;
import com.selveno.domain.models.stock.scanAndStockTruck.PendingJob;
import com.selveno.domain.models.stock.stockCardList.StockListItem;
import com.selveno.domain.models.stock.stockCardList.SupplierForConduit;

import java.util.ArrayList;
import java.util.List;

import resources.ColorRes;
import resources.DrawableRes;
import resources.IdRes;
import resources.RawRes;
import resources.StringRes;
import app.resources.ViewIds;

import app.util.AppPreferences;
import app.util.AppUtils;
import app.util.FontLoader;

import analytics.Analytics;

import com.journeyapps.barcodescanner.BarcodeCallback;
import com.journeyapps.barcodescanner.BarcodeResult;

import app.domain.ScanMode;

import koin.locator.ServiceLocator;

/**
 * Implements TorchListener so that every torch change the view reports, whether from the torch
 * button, the stored state or a hardware key, updates the torchOn field, the button tint and the
 * stored flash state together.
 */
public class ScannerActivity extends Activity implements DecoratedBarcodeView.TorchListener {

    private ImageButton torchButton, beepButton, backButton;
    private FloatingActionButton manualFab;
    private DecoratedBarcodeView barcodeView;
    private CaptureManager captureManager;
    /**
     * torchOn mirrors the torch as last reported through onTorchOn or onTorchOff. beepEnabled
     * gates playBeep and is saved each time it is toggled.
     */
    private boolean torchOn, beepEnabled;
    private LinearLayout messageBanner, onOptionLayout, offOptionLayout, stockOptionsContainer;
    private TextView messageText, onOptionLabel, offOptionLabel;
    private Button autoButton, manualButton;
    private ImageView onOptionIcon, offOptionIcon;
    private Activity activity;
    private ScanMode scanMode;
    private String stockListType;
    private RelativeLayout manualPanel;
    private AppPreferences preferences;
    /**
     * True while manual entry is active, which makes barcodeCallback drop every result. It is set
     * to the inverse of the stored auto mode in onCreate and again in onResume.
     */
    private boolean manualMode;
    private Typeface typeface;
    /**
     * Stays null unless the launching intent carries the mode extra and a supplier list. It is
     * forwarded unchanged to ScanAndStockFragmentActivity.
     */
    @Nullable
    private ArrayList<SupplierForConduit> supplierBranches;
    private Integer stockListId;
    private Integer stockListJobId;
    private PendingJob pendingJob;
    private boolean fromManualPick;
    /**
     * Set by the first handled decode so that later frames from continuous decoding do nothing. It
     * is cleared in onResume, so scanning can act again after returning from the next screen.
     */
    private boolean resultSent = false;

    /**
     * An explicit screen-name extra takes priority. If that key is present but its value is null
     * or empty, nothing is logged and the "Stock Scan" fallback is skipped. The fallback applies
     * only when the key is absent and the preference allows it.
     */
    private void trackScreenName(){
        // Depends on preferences already being set, which is why onCreate fetches preferences
        // before calling this method.
        if(getIntent().getExtras()!=null&&getIntent().getExtras().containsKey("SCREEN_NAME_FOR_ANALYTICS")){
            String screenName = getIntent().getExtras().getString("SCREEN_NAME_FOR_ANALYTICS");
            if(screenName!=null&&!screenName.isEmpty()){
                Analytics.logScreenView(screenName);
            }
        }else if(preferences.shouldTrackStockScan(activity)){
            Analytics.logScreenView("Stock Scan");
        }
    }
    /**
     * Builds an android.resource URI from the package name and the raw resource id and plays it as
     * a ringtone. Nothing plays when beep is off.
     */
    private void playBeep() {
        if (beepEnabled) {
            Uri notificationSound = Uri.parse("android.resource://" + activity.getPackageName() + "/" + RawRes.scan_beep);
            Ringtone rt = RingtoneManager.getRingtone(getApplicationContext(), notificationSound);
            rt.play();
        }
    }
    /**
     * Runs in onCreate and again in every onResume, so the click listeners are replaced each time
     * rather than stacked. manualPanel must already be bound, because selectMode writes to it.
     */
    private void setupModeButtons(boolean isAutoMode) {
        findViewById(IdRes.scan_mode_container).setVisibility(View.VISIBLE);

        autoButton = findViewById(IdRes.auto_mode_button);
        autoButton.setTypeface(FontLoader.getTypeface(activity));
        autoButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // selectMode runs before manualMode changes, so its final visibility line still
                // sees the old value. The explicit GONE on the next line is what leaves the panel
                // hidden.
                selectMode(true);
                manualPanel.setVisibility(View.GONE);
                manualMode = false;
                preferences.setScannerMode(activity, true);
            }
        });

        manualButton = findViewById(IdRes.manual_mode_button);
        // selectMode, called at the end of this method, sets this button's text to "Manual". The
        // text shown is therefore "Manual", not this combined string.
        manualButton.setText(getResources().getString(StringRes.manual_prefix)+" "+
                getResources().getString(StringRes.manual_suffix));
        manualButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // In this handler too, selectMode reads the old manualMode. The VISIBLE on the
                // next line makes the panel show even when the previous mode was auto.
                selectMode(false);
                manualPanel.setVisibility(View.VISIBLE);
                manualMode = true;
                preferences.setScannerMode(activity, false);
            }
        });
        selectMode(isAutoMode);
    }
    /**
     * Builds HTML from the message, then the substring wrapped in a font tag with the highlight
     * colour. The type value chooses the banner palette, and the close button hides the banner and
     * resumes scanning.
     */
    private void showMessage(String message, String substring, int type) {
        String text = message+"<font color=" + getResources().getString(StringRes.message_highlight_color) + "> " + substring + "</font> ";
        AppUtils.setTextWithHtml(messageText, text);
        messageText.setTypeface(FontLoader.getTypeface(activity));
        messageBanner.setVisibility(View.VISIBLE);

        ImageView leftImage = messageBanner.findViewById(IdRes.message_icon);
        leftImage.setImageResource(DrawableRes.ic_message);
        leftImage.setVisibility(View.VISIBLE);

        ImageButton rightImage = messageBanner.findViewById(IdRes.message_close_button);
        rightImage.setImageResource(DrawableRes.ic_message_close);
        rightImage.setVisibility(View.VISIBLE);

        // Type 0 uses the first palette and type 1 the second. Type 2 and any other value use the
        // default colours. For example, a type of 7 falls to the default branch.
        switch (type) {
            case 0:
                messageBanner.setBackgroundColor(AppUtils.getColorCompat(this, ColorRes.message_first_background));
                messageText.setTextColor(AppUtils.getColorCompat(this, ColorRes.message_first_text));
                leftImage.setColorFilter(AppUtils.getColorCompat(this, ColorRes.message_first_text));
                rightImage.setColorFilter(AppUtils.getColorCompat(this, ColorRes.message_first_text));

                break;
            case 1:
                messageBanner.setBackgroundColor(AppUtils.getColorCompat(this, ColorRes.message_second_background));
                messageText.setTextColor(AppUtils.getColorCompat(this, ColorRes.message_second_text));
                leftImage.setColorFilter(AppUtils.getColorCompat(this, ColorRes.message_second_text));
                rightImage.setColorFilter(AppUtils.getColorCompat(this, ColorRes.message_second_text));
                break;

            case 2:
                messageBanner.setBackgroundColor(AppUtils.getColorCompat(this, ColorRes.message_default_background));
                messageText.setTextColor(AppUtils.getColorCompat(this, ColorRes.message_default_text));
                leftImage.setColorFilter(AppUtils.getColorCompat(this, ColorRes.message_default_text));
                rightImage.setColorFilter(AppUtils.getColorCompat(this, ColorRes.message_default_text));
                break;
            default:

                messageBanner.setBackgroundColor(AppUtils.getColorCompat(this, ColorRes.message_default_background));
                messageText.setTextColor(AppUtils.getColorCompat(this, ColorRes.message_default_text));
                leftImage.setColorFilter(AppUtils.getColorCompat(this, ColorRes.message_default_text));
                rightImage.setColorFilter(AppUtils.getColorCompat(this, ColorRes.message_default_text));
                break;
        }

        // Closing the banner also resumes the capture manager and the barcode view, not just hides
        // the banner.
        rightImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                messageBanner.setVisibility(View.GONE);
                captureManager.onResume();
                barcodeView.resume();
            }
        });
        // consume clicks on the banner
        messageBanner.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

            }
        });
    }
    // scan results are ignored while manual entry is active
    private BarcodeCallback barcodeCallback = new BarcodeCallback() {
        @Override
        public void barcodeResult(BarcodeResult result) {
            if (manualMode) return;

            // decodeContinuous can deliver many results for one code. The resultSent check means
            // only the first one beeps and returns. Finishing hands the text back to the caller
            // under "text_result".
            if (scanMode == ScanMode.DEFAULT&&!resultSent) {
                playBeep();
                resultSent = true;
                Intent resultIntent = new Intent();
                resultIntent.putExtra("text_result", result.getResult().getText());
                setResult(Activity.RESULT_OK, resultIntent);
                finish();
            } else if (scanMode == ScanMode.SCAN_AND_STOCK&&!resultSent) {
                playBeep();
                resultSent = true;
                Intent intent = new Intent(activity, ScanAndStockFragmentActivity.class);
                // The scanned text travels under "scanerModekey", the same key that carries the
                // ScanMode when this activity is launched.
                intent.putExtra("scanerModekey", result.getResult().getText());
                intent.putExtra("currentFragment", "scanConfirmation");
                intent.putExtra("stockListTypeKey", stockListType);
                // The supplier list and pending job travel in a nested bundle, matching the layout
                // onCreate reads from its own intent.
                Bundle bundle = new Bundle();
                bundle.putParcelableArrayList("stockConduitSupplierBranchInfo", supplierBranches);
                bundle.putParcelable("stockListPendingJobKey", pendingJob);
                intent.putExtra("commonBundleForAllScanAndStockItems", bundle);
                intent.putExtra("stockListIdKey", stockListId);
                intent.putExtra("stockListJobIdKey", stockListJobId);
                intent.putExtra("fromManualPick", fromManualPick);
                activity.startActivityForResult(intent, 4);
            }
        }

        @Override
        public void possibleResultPoints(List<ResultPoint> list) {

        }
    };
    /**
     * Highlights one of the two option cells and dims the other. The chosen cell gets the active
     * background, primary text colour and active icon. The other gets the inactive background,
     * accent-tint text and inactive icon.
     */
    private void updateStockOptions(boolean isOnSelected) {
        if (isOnSelected) {
            onOptionLayout.setBackground(getResources().getDrawable(DrawableRes.bg_on_option_active));
            onOptionLabel.setTextColor(getResources().getColor(ColorRes.option_text_primary));
            onOptionIcon.setImageDrawable(getResources().getDrawable(DrawableRes.ic_on_option_active));

            offOptionLayout.setBackground(getResources().getDrawable(DrawableRes.bg_off_option_inactive));
            offOptionLabel.setTextColor(getResources().getColor(ColorRes.accent_tint));
            offOptionIcon.setImageDrawable(getResources().getDrawable(DrawableRes.ic_off_option_inactive));

        } else {
            onOptionLayout.setBackground(getResources().getDrawable(DrawableRes.bg_on_option_inactive));
            onOptionLabel.setTextColor(getResources().getColor(ColorRes.accent_tint));
            onOptionIcon.setImageDrawable(getResources().getDrawable(DrawableRes.ic_on_option_inactive));

            offOptionLayout.setBackground(getResources().getDrawable(DrawableRes.bg_off_option_active));
            offOptionLabel.setTextColor(getResources().getColor(ColorRes.option_text_primary));
            offOptionIcon.setImageDrawable(getResources().getDrawable(DrawableRes.ic_off_option_active));
        }
    }
    /**
     * Sets the button labels, selection state, colours and alpha: 1.0 for the chosen button and
     * 0.54 for the other.
     */
    private void selectMode(boolean isAuto) {
        autoButton.setText("Auto");
        manualButton.setText("Manual");

        if (isAuto) {
            autoButton.setSelected(true);
            autoButton.setTextColor(AppUtils.getColorCompat(this, ColorRes.accent_tint));
            autoButton.setAlpha(1.0f);
            manualButton.setSelected(false);
            manualButton.setTextColor(AppUtils.getColorCompat(this, ColorRes.unselected_text));
            manualButton.setAlpha(0.54f);
            manualPanel.setVisibility(View.GONE);
        } else {

            manualButton.setSelected(true);
            manualButton.setTextColor(AppUtils.getColorCompat(this, ColorRes.accent_tint));
            manualButton.setAlpha(1.0f);
            autoButton.setSelected(false);
            autoButton.setTextColor(AppUtils.getColorCompat(this, ColorRes.unselected_text));
            autoButton.setAlpha(0.54f);
            manualPanel.setVisibility(View.VISIBLE);

        }
        // Overrides the visibility set in either branch above, so the panel finally follows
        // manualMode, not isAuto. In onResume the two always agree, because manualMode is set to
        // !isAuto just before.
        manualPanel.setVisibility(manualMode?View.VISIBLE:View.GONE);
    }
    /**
     * Called by the barcode view after the torch is switched off. It dims the button and stores
     * the off state.
     */
    @Override
    public void onTorchOff() {
        torchOn = false;
        torchButton.setColorFilter(AppUtils.getColorCompat(activity,ColorRes.inactive_tint));
        preferences.setFlashStateForScanner(activity,false);
    }
    /**
     * Called by the barcode view after the torch is switched on. It tints the button and stores
     * the on state.
     */
    @Override
    public void onTorchOn() {
        torchOn = true;
        torchButton.setColorFilter(AppUtils.getColorCompat(activity, ColorRes.accent_tint));
        preferences.setFlashStateForScanner(activity,true);
    }

    /**
     * Acts only on request code 4 in scan-and-stock mode, and only when the reply has all three
     * keys: message, action and type. Android delivers this before onResume, so the banner shown
     * here is not hidden by the onPause that ran when the child screen opened.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode==4 && scanMode ==ScanMode.SCAN_AND_STOCK){
            if (data!=null && data.getExtras()!=null){
                if (data.getExtras().containsKey("message")&&
                        data.getExtras().containsKey("action")&&
                        data.getExtras().containsKey("type")) {
                    messageBanner.setVisibility(View.GONE);
                    // getInt gives 0 when the reply lacks this key. The job id sent with the next
                    // scan then becomes 0.
                    stockListJobId = data.getExtras().getInt("stockListJobIdKey");
                    String message = (String) data.getExtras().get("message");
                    String action = (String) data.getExtras().get("action");
                    // Unboxing throws if "type" holds null or a value that is not an Integer.
                    int type = (Integer) data.getExtras().get("type");
                    // Passes the child's reply on with result code 4, so this activity's caller
                    // receives the latest reply when this screen closes.
                    setResult(4,data);
                    showMessage(message, action, type);
                }
            }
        }

    }

    /**
     * The order of steps matters here. preferences must be set before trackScreenName. manualPanel
     * must be bound before setupModeButtons. torchButton must be bound before the stored torch
     * state is applied, because that triggers onTorchOn or onTorchOff.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(ViewIds.activity_scanner);
        preferences = ServiceLocator.get(AppPreferences.class);
        manualMode = !preferences.isScannerAutoMode(this);
        // DEFAULT holds unless the intent carries the mode extra. The stock-list fields below are
        // read only in that case and otherwise stay null or false.
        scanMode = ScanMode.DEFAULT;
        activity =  this;
        trackScreenName();

        typeface =  FontLoader.getTypeface(activity);
// get Extra using intent
        if(getIntent().getExtras() != null &&
                getIntent().getExtras().containsKey("scanerModekey")) {
            // The extra must hold a ScanMode. Any other value makes this cast throw.
            scanMode = (ScanMode) getIntent().getExtras().get("scanerModekey");
            stockListType = getIntent().getExtras().getString("stockListTypeKey");
            Bundle commonData = getIntent().getBundleExtra("commonBundleForAllScanAndStockItems");
            if(commonData!=null){
                pendingJob = commonData.getParcelable("stockListPendingJobKey");
            }
            // Both ids become 0 when their keys are missing but the mode key is present.
            stockListId = getIntent().getExtras().getInt("stockListIdKey");
            stockListJobId = getIntent().getExtras().getInt("stockListJobIdKey");
            supplierBranches = getIntent().getExtras().getParcelableArrayList("stockConduitSupplierBranchInfo");
            fromManualPick = getIntent().getBooleanExtra("fromManualPick", false);
        }

        // Initialize view components
        stockOptionsContainer = findViewById(IdRes.stock_options_container);
        onOptionLayout = findViewById(IdRes.on_option_layout);
        offOptionLayout = findViewById(IdRes.off_option_layout);
        onOptionLabel = findViewById(IdRes.on_option_label);
        onOptionIcon = findViewById(IdRes.on_option_icon);
        offOptionLabel = findViewById(IdRes.off_option_label);
        offOptionIcon = findViewById(IdRes.off_option_icon);


        // The stored option state is applied even when the container is hidden below.
        updateStockOptions(ServiceLocator.get(AppPreferences.class).getStockOptionState(activity));
        // visibility of ON & OFF options
        if (scanMode==ScanMode.SCAN_AND_STOCK
                &&!StockListItem.isReplenishmentType(stockListType)) {
            stockOptionsContainer.setVisibility(View.VISIBLE);
            onOptionLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ServiceLocator.get(AppPreferences.class).setStockOptionState(activity,true);
                    updateStockOptions(true);
                }
            });

            offOptionLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ServiceLocator.get(AppPreferences.class).setStockOptionState(activity,false);
                    updateStockOptions(false);
                }
            });
        } else {
            stockOptionsContainer.setVisibility(View.GONE);
        }
        barcodeView = findViewById(IdRes.barcode_scanner);
        barcodeView.setTorchListener(this);
        // Continuous decoding keeps delivering results while the camera runs, which is why
        // barcodeCallback relies on resultSent and manualMode.
        barcodeView.decodeContinuous(barcodeCallback);

        beepEnabled = preferences.getSoundStateForScanner(activity);
        torchOn = preferences.getFlashStateForScanner(activity);
        captureManager = new CaptureManager(this, barcodeView);
        // Lets CaptureManager read its scanner options from the launching intent and from any
        // saved state.
        captureManager.initializeFromIntent(getIntent(), savedInstanceState);

        messageBanner = findViewById(IdRes.message_banner);
        messageBanner.setVisibility(View.GONE);

        messageText = findViewById(IdRes.message_text);

        //actions
        backButton = findViewById(IdRes.back_button);
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        TextView scannerHeaderTextView = findViewById(IdRes.scanner_header);
        scannerHeaderTextView.setTypeface(typeface);
        scannerHeaderTextView.setText(scanMode == ScanMode.SCAN_AND_STOCK
                ?getResources().getString(StringRes.scan_and_stock_title):"Scanner");

        torchButton = findViewById(IdRes.torch_button);
        // The initial tint comes from the stored flash state. The listener callbacks adjust it
        // once the view applies that state below.
        torchButton.setColorFilter(AppUtils.getColorCompat(activity, torchOn?ColorRes.accent_tint:ColorRes.inactive_tint));
        torchButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The button only asks the view to switch. torchOn and the stored state are
                // updated in onTorchOff() and onTorchOn().
                if (torchOn) {
                    barcodeView.setTorchOff();
                } else {
                    barcodeView.setTorchOn();
                }
            }
        });

        beepButton = findViewById(IdRes.beep_button);
        beepButton.setColorFilter(AppUtils.getColorCompat(activity, beepEnabled ?ColorRes.accent_tint:ColorRes.inactive_tint));
        // The beep toggle has no view callback, so the field, the tint and the stored state are
        // all updated here.
        beepButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                beepEnabled = !beepEnabled;
                beepButton.setColorFilter(AppUtils.getColorCompat(activity, beepEnabled ?ColorRes.accent_tint:ColorRes.inactive_tint));
                preferences.setSoundhStateForScanner(activity,beepEnabled);
            }
        });

        // Applying the stored state fires onTorchOn or onTorchOff through the listener set above.
        // That re-saves the same value and sets the tint.
        if (torchOn){
            barcodeView.setTorchOn();
        }
        else {
            barcodeView.setTorchOff();
        }

        manualPanel = findViewById(IdRes.manual_panel);
        manualFab = findViewById(IdRes.manual_fab);

        // Only manualMode and the panel change here; the mode buttons keep their selection. The
        // stored mode written is false, and onResume later recomputes manualMode from it.
        manualFab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                manualMode = false;
                manualPanel.setVisibility(View.GONE);
                preferences.setScannerMode(activity, false);
            }
        });
        // Runs after manualPanel is bound, because selectMode writes its visibility.
        setupModeButtons(preferences.isScannerAutoMode(this));
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Releases the capture manager's resources after the activity's own teardown.
        captureManager.onDestroy();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The barcode view gets the key first. Only when it does not consume the key does the
        // default Activity handling run.
        return barcodeView.onKeyDown(keyCode, event) || super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Pausing the capture manager and the barcode view stops the camera and decoding, and
        // hiding the banner clears any message that was showing.
        captureManager.onPause();
        barcodeView.pause();
        messageBanner.setVisibility(View.GONE);
    }

    @Override
    protected void onResume() {
        super.onResume();
        captureManager.onResume();

        barcodeView.resume();
        // The mode, the mode buttons and the stock option are re-read from preferences, so changes
        // made on another screen show up here. Clearing resultSent re-arms scanning after a return
        // from ScanAndStockFragmentActivity.
        manualMode = !preferences.isScannerAutoMode(this);
        setupModeButtons(preferences.isScannerAutoMode(this));
        updateStockOptions(ServiceLocator.get(AppPreferences.class).getStockOptionState(activity));
        resultSent = false;
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Lets CaptureManager add its own state to the bundle that initializeFromIntent reads on
        // recreation.
        captureManager.onSaveInstanceState(outState);
    }


}
