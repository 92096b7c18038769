/*
 * Screen that hosts ContractorAssistDebugFragment and lets the user pick a debug date and time.
 * onResume finds the fragment by tag or adds it. The StringEventListener callbacks then subscribe
 * to the fragment's dateSubject in onSecond and drop that subscription in onFirst, and onPause
 * drops it too. Each emitted Calendar opens a DateTimePickerDialog. A chosen time stores its ISO
 * text in AppConfig.lastError and in AppPreferences with the debug-date flag on, and clearing
 * removes both.
 */
package com.es.CEdev.utils;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;

import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.es.CEdev.coreFragments.ContractorAssistDebugFragment;

import app.base.BaseActivity2;
import app.config.AppConfig;
import app.api.StringEventListener;
import ui.datetime.DateTimePickerDialog;
import resources.IdRes;
import resources.StringRes;
import app.util.AppPreferences;
import app.util.AppUtils;
import koin.locator.ServiceLocator;
import rx.Subscription;

import java.util.Calendar;
import java.util.Date;
import rx.functions.Action1;

public class ContractorAssistDebugPanel extends BaseActivity2 implements StringEventListener {

    /**
     * Application context, so preferences and formatting do not hold this activity.
     */
    private Context context;

    private FragmentManager fragmentManager;
    /**
     * Created anew in each onResume, and addDebugFragment adds to it, so that call must come after
     * beginTransaction.
     */
    private FragmentTransaction fragmentTransaction;

    private String currentTag;

    private ContractorAssistDebugFragment debugFragment;
    /**
     * Kept so that onFirst and onPause can stop emissions; onSecond replaces it.
     */
    private Subscription subscription;

    // Opens the date-time picker preset to the calendar emitted by the fragment
    private Action1<Calendar> calendarCallback = new Action1<Calendar>() {
        @Override
        public void call(Calendar calendar) {
            // The dialog opens on the fragment's host activity, cannot be cancelled, and reports
            // back through dialogListener.
            new DateTimePickerDialog(debugFragment.getHostActivity(), dialogListener)
                    .setCancelable(false)
                    .setInitialCalendar(calendar)
                    .show();
        }
    };

    private DateTimePickerDialog.Listener dialogListener = new DateTimePickerDialog.Listener() {
        @Override
        public void onCancel() {

        }

        @Override
        public void onClear() {
            debugFragment.dateView.setText("");
            AppConfig.lastError = "";
            ServiceLocator.get(AppPreferences.class).setDebugDate(context, null);
            ServiceLocator.get(AppPreferences.class).setDebugDateEnabled(context, false);
        }

        @Override
        public void onDateTimeSet(Dialog dialog, Calendar cal, Date date, int minute, String millis, String sign, int hour, int seconds,
                                 String am, String ms, int offset, int minOff, int sec, int ms2, String ext) {
            // Of the many arguments only cal and date are used. The fragment keeps the calendar
            // even when it matches the current time.
            debugFragment.selectedDate = cal;
                // A pick within the current minute counts as no override: the display and
                // lastError are emptied, but stored preferences are left as they were.
                if (AppUtils.isSameMinute(cal, Calendar.getInstance())) {
                    debugFragment.dateView.setText("");
                    AppConfig.lastError = "";
                } else {
                    String longDate = AppUtils.formatDateTimeLegacy(context, date);

                    debugFragment.dateView.setText(longDate);

                    // The ISO text goes into both lastError and preferences, and the flag is then
                    // turned on.
                    String isoDate = AppUtils.formatIsoDate(context, cal);
                    AppConfig.lastError = isoDate;
                    ServiceLocator.get(AppPreferences.class).setDebugDate(context, isoDate);
                    ServiceLocator.get(AppPreferences.class).setDebugDateEnabled(context, true);
                }
        }
    };

    private void initViews() {

    }

    private void addDebugFragment() {
        debugFragment = new ContractorAssistDebugFragment();
        // Intent extras become the fragment's arguments. This tag must match the one onResume
        // looks up.
        debugFragment.setArguments(getIntent().getExtras());
        addFragment(fragmentTransaction,
                debugFragment, true, "contractorAssistDebugFragment", IdRes.fragment_container);
    }

    private void unsubscribe(){
        if (subscription!= null){
            subscription.unsubscribe();
        }
    }

    @Override
    public void onFirst(String tag) {
        currentTag = tag;
        if (getSupportFragmentManager().findFragmentByTag(currentTag) instanceof ContractorAssistDebugFragment) {
            if (subscription!= null){
                subscription.unsubscribe();
            }
        }
    }

    @Override
    public void onSecond(String tag) {
        currentTag = tag;
        if (getSupportFragmentManager().findFragmentByTag(currentTag) instanceof ContractorAssistDebugFragment) {
            // If dateSubject is null, nothing is subscribed.
            if (debugFragment.dateSubject != null){
                subscription = debugFragment.dateSubject.subscribe(calendarCallback);
            }
        }
    }

    @Override
    public void onFlagChanged(Boolean bool) {

    }

    @Override
    protected int getToolbarId() {
        return IdRes.toolbar;
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // finish() follows the default handling, so the activity closes even when back only popped
        // a fragment.
        finish();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        context = getApplicationContext();

        // toolbar is inherited from BaseActivity2.
        toolbar = findViewById(getToolbarId());
        setupToolbar(toolbar);
        setToolbarTitle(getResources().getString(StringRes.debug_panel_title));
        setBackEnabled(true);

    }

    @Override
    public void onPause() {
        super.onPause();
        // Stops date emissions while paused, so no picker opens in the background.
        unsubscribe();
    }

    @SuppressLint("CommitTransaction")
    @Override
    public void onResume() {
        // The fragment is added on resume only when the container does not already hold it.
        super.onResume();
        fragmentManager = getSupportFragmentManager();
        fragmentTransaction = fragmentManager.beginTransaction();

        initViews();
        if (fragmentManager.findFragmentByTag("contractorAssistDebugFragment") instanceof ContractorAssistDebugFragment) {
            // After recreation the FragmentManager restores the fragment, so the field is rebound
            // rather than adding a second copy.
            debugFragment = (ContractorAssistDebugFragment) fragmentManager.findFragmentByTag("contractorAssistDebugFragment");
        } else {
            addDebugFragment();
        }
    }
}
