/*
 * Builds a debug screen that shows build, device, account and environment values and lets a tester
 * change runtime settings. onCreate fetches the services from ServiceLocator and keeps the
 * application context. onCreateView then inflates the layout, binds each widget, restores saved
 * inputs from AppPreferences and starts the listeners that write changes back to preferences and
 * to static AppConfig fields. Most value views share one touch listener that copies their text to
 * the clipboard. onDestroy releases every Subscription field and the CompositeDisposable that
 * onCreateView set up.
 */
package com.es.CEdev.coreFragments;

import app.services.BranchInformationController;
import app.services.ContractorAssistController;
import app.services.UAShipController;
import app.api.StringEventListener;
import app.config.AppConfig;
import environment.EnvironmentConfig;
import app.giveaway.ui.TextSpinnerAdapter;
import app.resources.ArrayRes;
import resources.IdRes;
import resources.StringRes;
import app.resources.ViewIds;
import app.data.BaseViewModel;
import app.util.AppPreferences;
import app.util.AppUtils;
import app.util.FontLoader;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.graphics.Typeface;
import android.os.Bundle;
import android.util.ArrayMap;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.SwitchCompat;

import com.es.CEdev.framework.BaseFragment;

import logging.Logger;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Map;

import bindings.CheckBoxObservables;
import bindings.ObservableSubscriber;

import io.reactivex.rxjava3.disposables.CompositeDisposable;

import subjects.BehaviorSubject2;

import network.NetworkChecker;

import schedulers.SchedulerProvider;

import mainthread.MainThreadScheduler;

import analytics.Analytics;


import koin.locator.ServiceLocator;

import rx.Subscription;

import rx.functions.Action1;

/**
 * Any host activity must implement StringEventListener, because onCreate casts it without a check
 * and a host that does not would throw ClassCastException there.
 */
public class ContractorAssistDebugFragment extends BaseFragment {

    /**
     * Created in onCreate and left public so outside code can subscribe; each tap on the date view
     * pushes the same Calendar, parsed once when the view was built.
     */
    public BehaviorSubject2<Calendar> dateSubject;
    public Calendar selectedDate;
    public TextView headerLabel;
    private Context context;
    public TextView dateView;
    /**
     * Refreshes the environment when a new one is picked and supplies the status stream shown in
     * copyStatusView.
     */
    private ContractorAssistController accountService;
    private BranchInformationController sessionStore;
    /**
     * The host activity, told about pause and resume through onFirst and onSecond with this
     * fragment's tag.
     */
    private StringEventListener navigationHost;
    private BaseViewModel userStore;

    /**
     * Subscriptions from the older rx API, created in onCreateView or the bind methods; each is
     * unsubscribed on its own in onDestroy, with a null check in case it was never created.
     */
    private Subscription tokenSubscription;
    private Subscription searchSubscription;
    private Subscription verboseSwitchSubscription;
    private Subscription debugSwitchSubscription;
    private Subscription apiUrlSubscription;

    /**
     * Its foreground is kept fully transparent: alpha is set to 0 when the view is built and again
     * on every touch.
     */
    private FrameLayout overlayFrame;
    private LinearLayout debugPanel;
    private TextView titleView;

    private Spinner environmentSpinner, modeSpinner;
    private TextView firstLabelA, firstValueA;
    private TextView secondLabelA, secondValueA;
    private TextView thirdLabelA, thirdValueA;
    private TextView fourthLabelA, fourthValueA;
    private TextView fifthLabelA, fifthValueA;
    private TextView sixthLabelA, sixthValueA;
    private TextView usernameValueView;
    private TextView usernameLabel;
    private TextView launchCountView;
    private TextView sessionCountView;
    private TextView tokenView;
    private TextView pathView;

    private TextView hostView;
    private TextView clientIdView;
    private TextView clientSecretView;
    private TextView redirectUriView;
    private TextView restartButton;
    private TextView crashButton;
    private TextView copyStatusView;
    private TextView clientVersionView;
    private TextView serverVersionView;
    private TextView buildTypeView;

    private TextView pushTokenView;
    private TextView installIdView;
    private TextView deviceIdView;
    private TextView sessionTokenView;
    private TextView featureFlagView;
    private TextView regionView;
    private TextView localeView;
    private TextView cacheView;
    private TextView networkView;
    private TextView logLevelView;
    private TextView crashReportView;
    private TextView brandView;
    private TextView experimentView;
    private TextView analyticsView;
    private TextView branchIdView;
    private TextView apiUrlView;
    private TextView apiUrlField;

    private ImageButton closeButton;
    private ImageButton clearApiUrlButton;
    private ImageButton clearSearchButton;
    private ImageButton clearTokenButton;
    private EditText searchField;
    private EditText tokenField;
    private EditText apiUrlInput;

    private Typeface typeface;
    private Logger logger;
    private AppPreferences preferences;
    private View rootView;
    private SwitchCompat debugSwitch;
    private SwitchCompat verboseSwitch;

    /**
     * Holds only the status subscription; once onDestroy disposes it, the container cannot take
     * new work.
     */
    private CompositeDisposable disposables = new CompositeDisposable();
    /**
     * Environment display names loaded from a string array; the adapter, the selection lookup and
     * the listener all index into this one list, so their positions must match.
     */
    private ArrayList<String> environmentNames;
    private ArrayList<String> modeNames;
    /**
     * Created in onCreateView before initSpinners fills it, so that call order must be kept or the
     * put calls hit a null map.
     */
    private Map<String, String> environmentMap;

    /**
     * Both selectors reuse one row layout, so the spinner and label are found inside each row's
     * container instead of by unique ids on the root.
     */
    private void initSpinners(View view) {
         View environmentLayout = view.findViewById(IdRes.environmentSelector);
        // The array must have at least three entries, or the get(2) below throws
        // IndexOutOfBoundsException.
        environmentNames = new ArrayList<>(Arrays.asList(getResources().getStringArray(ArrayRes.environments)));
        // Index 0 is production, 1 is SIT and 2 is development; setupEnvironmentSpinner relies on
        // the same order when it picks the starting position.
        environmentMap.put(environmentNames.get(0), EnvironmentConfig.PRODUCTION);
        environmentMap.put(environmentNames.get(1), EnvironmentConfig.SIT);
        environmentMap.put(environmentNames.get(2), EnvironmentConfig.DEVELOPMENT);
         environmentSpinner =
                environmentLayout.findViewById(IdRes.selectorSpinner);
        TextView environmentLabel = environmentLayout.findViewById(IdRes.selectorLabel);
        environmentLabel.setText(getResources().getString(StringRes.environmentLabel));
        environmentLabel.setTypeface(FontLoader.getRegularTypeface(getActivity().getApplicationContext()));
        // Called only after environmentNames is filled, because the adapter is built from that
        // list.
        setupEnvironmentSpinner(environmentSpinner);

        View modeLayout = view.findViewById(IdRes.modeSelector);
         modeSpinner = modeLayout.findViewById(IdRes.selectorSpinner);
        TextView modeLabel =
                modeLayout.findViewById(IdRes.selectorLabel);
        modeLabel.setText(getResources().getString(StringRes.crashReportingLabel));
        modeLabel.setTypeface(FontLoader.getRegularTypeface(getActivity().getApplicationContext()));
        setupModeSpinner(modeSpinner);
    }



    /**
     * Null messages are skipped, so the view keeps the last non-null status instead of being
     * blanked.
     */
    private void setStatusText(final String message) {
        if (message != null) {
            copyStatusView.setText(message);
        }
    }

    /**
     * A blank check decides only whether the clear button shows; the raw text, spaces included, is
     * still saved. For example, "  " hides the button and stores "  ".
     */
    private void onSearchTextChanged(CharSequence text) {
        String searchTerm = text.toString();
        if (searchTerm.trim().isEmpty()) {
            clearSearchButton.setVisibility(View.GONE);
        } else {
            clearSearchButton.setVisibility(View.VISIBLE);
        }
        preferences.setSearchText(searchTerm);
    }

    /**
     * Setting empty text fires the text-change stream, which hides the clear button and saves the
     * empty value.
     */
    private void clearSearchField(View view) {
        searchField.setText("");
    }

    /**
     * Position 0 of the mode list means crash reporting is on and position 1 means off; the
     * initial selection is set from the static flag using that mapping.
     */
    private void setupModeSpinner(Spinner spinner) {
        modeNames = new ArrayList<>(Arrays.asList(
                getResources().getStringArray(ArrayRes.crashReportingModes)));
        TextSpinnerAdapter adapter = new TextSpinnerAdapter(
                getActivity(),
                modeNames);
        spinner.setAdapter(adapter);
        if (AppConfig.crashReportingEnabled) {
            spinner.setSelection(0);
        } else {
            spinner.setSelection(1);
        }
        // The listener is attached after setSelection, but Android still reports the spinner's
        // current selection once it is laid out, so the flag is written back to preferences when
        // the panel opens.
        spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {

                // Any position past 1 leaves the flag unchanged, but the unchanged value is still
                // saved below.
                if (position == 0) {
                    AppConfig.crashReportingEnabled = true;
                } else if (position == 1) {
                    AppConfig.crashReportingEnabled = false;
                }

                preferences.setCrashReportingEnabled(context, AppConfig.crashReportingEnabled);
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });
    }

    /**
     * The starting position comes from a case-insensitive match on
     * EnvironmentConfig.currentEnvironment; if none of the three names match, no setSelection call
     * is made and the spinner keeps its default position.
     */
    private void setupEnvironmentSpinner(Spinner spinner) {
        TextSpinnerAdapter adapter = new TextSpinnerAdapter(
                getActivity(),
                environmentNames);
        spinner.setAdapter(adapter);

        if (EnvironmentConfig.currentEnvironment.equalsIgnoreCase(EnvironmentConfig.DEVELOPMENT)) {
            spinner.setSelection(2);
        } else if (EnvironmentConfig.currentEnvironment.equalsIgnoreCase(EnvironmentConfig.SIT)) {
            spinner.setSelection(1);
        } else if (EnvironmentConfig.currentEnvironment.equalsIgnoreCase(EnvironmentConfig.PRODUCTION)) {
            spinner.setSelection(0);
        }

        spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // The display name at the chosen position is stored, not the EnvironmentConfig
                // constant kept in environmentMap.
                preferences.setEnvironment(context, environmentNames.get(position));
                // The views below are read from EnvironmentConfig only after this call, so they
                // show whatever values the refresh leaves in those static fields.
                accountService.refreshEnvironment();
                // After a selection the host view shows hostValue, replacing the firstRowValue it
                // was given when the view was built.
                hostView.setText(EnvironmentConfig.hostValue);
                pathView.setText(EnvironmentConfig.pathValue);
                firstValueA.setText(EnvironmentConfig.firstRowValue);
                secondValueA.setText(EnvironmentConfig.secondRowValue);
                thirdValueA.setText(EnvironmentConfig.thirdRowValue);
                fourthValueA.setText(EnvironmentConfig.fourthRowValue);
                fifthValueA.setText(EnvironmentConfig.fifthRowValue);
                sixthValueA.setText(EnvironmentConfig.sixthRowValue);

            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });
    }

    /**
     * Called last in onCreateView, after titleView has been found, so the reference is never null
     * here.
     */
    private void applyTypeface() {
        titleView.setTypeface(FontLoader.getTitleTypeface(getActivity().getApplicationContext()));
    }


    /**
     * Needs rootView, so it may only run from onCreateView after inflation.
     */
    private void bindDebugSwitch() {
        debugSwitch = rootView.findViewById(IdRes.debugSwitch);
        // The stored state is applied before subscribing, so the stream starts from what
        // preferences already hold and any emission just writes that value back.
        debugSwitch.setChecked(preferences.isDebugEnabled(context));
        debugSwitchSubscription = CheckBoxObservables.checkedChanges(debugSwitch)
                .subscribe(new Action1<Boolean>() {
                    @Override
                    public void call(Boolean checked) {
                        preferences.setDebugEnabled(context, checked);
                    }
                });
    }

    /**
     * Same pattern as the debug switch, backed by the verbose preference.
     */
    private void bindVerboseSwitch() {
        verboseSwitch = rootView.findViewById(IdRes.verboseSwitch);
        verboseSwitch.setChecked(preferences.isVerboseEnabled(context));
        verboseSwitchSubscription = CheckBoxObservables.checkedChanges(verboseSwitch)
                .subscribe(new Action1<Boolean>() {
                    @Override
                    public void call(Boolean checked) {
                        preferences.setVerboseEnabled(context, checked);
                    }
                });
    }

    /**
     * A saved search is restored only when it is non-blank, so a whitespace-only value that
     * onSearchTextChanged saved is not put back in the field.
     */
    private void bindSearchFields() {
        searchField = (EditText) rootView.findViewById(IdRes.searchField);
        clearSearchButton = (ImageButton) rootView.findViewById(IdRes.clearSearchButton);
        String savedSearch = preferences.getSearchText();
        if (savedSearch != null && !savedSearch.trim().isEmpty()) {
            searchField.setText(savedSearch);
        }
        // Subscribing after the restore means the restored text passes through
        // onSearchTextChanged, which sets the clear button's visibility to match.
        searchSubscription = ObservableSubscriber.textChanges(searchField)
                .subscribe(text -> onSearchTextChanged(text));
        clearSearchButton.setOnClickListener(view -> clearSearchField(view));
    }

    @Override
    protected int getLayoutId() {
        // onCreateView inflates this layout id.
        return ViewIds.debugFragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The application context is kept, not the activity, so preference calls, toasts and the
        // clipboard listener do not hold on to the activity.
        context = getActivity().getApplicationContext();
        accountService = ServiceLocator.get(ContractorAssistController.class);
        preferences = ServiceLocator.get(AppPreferences.class);
        logger = ServiceLocator.get(Logger.class);
        // Every time the fragment is created, a warning-level log entry records that the panel was
        // opened.
        logger.log("ContractorAssistDebugFragment", 'w', "Applications Debug Panel is being accessed...");
        dateSubject = BehaviorSubject2.create();
        sessionStore = ServiceLocator.get(BranchInformationController.class);
        navigationHost = (StringEventListener) getActivity();
        userStore = ServiceLocator.get(BaseViewModel.class);
        // Loaded once here and applied to the six label and value rows in onCreateView.
        typeface = FontLoader.getRegularTypeface(getActivity());



    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(getLayoutId(), container, false);
        // The map must exist before initSpinners writes into it a few lines below.
        environmentMap = new ArrayMap<>();

        overlayFrame = (FrameLayout)rootView.findViewById(IdRes.overlayFrame);
        overlayFrame.getForeground().setAlpha(0);
        // The reset runs on every touch event, and returning false lets the touch carry on to the
        // views underneath.
        overlayFrame.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                overlayFrame.getForeground().setAlpha(0);
                return false;
            }
        });

        ScrollView core = (ScrollView) rootView.findViewById(IdRes.debugScroll);
        LinearLayout labelPanel = (LinearLayout) rootView.findViewById(IdRes.labelPanel);

        debugPanel = (LinearLayout) rootView.findViewById(IdRes.debugPanel);
        // The panel starts hidden, and the close button only hides it again.
        debugPanel.setVisibility(View.GONE);

        titleView = (TextView) rootView.findViewById(IdRes.titleView);
        titleView.setText(getResources().getString(StringRes.debugTitle));

        closeButton = (ImageButton) rootView.findViewById(IdRes.closeButton);
        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                debugPanel.setVisibility(View.GONE);
            }
        });

        initSpinners(rootView);

        headerLabel = (TextView) rootView.findViewById(IdRes.headerLabel);
        headerLabel.setText(getResources().getString(StringRes.dateHeader));
        dateView = (TextView) rootView.findViewById(IdRes.dateView);

        // Read before the branch below, but only used when AppConfig.lastError is blank.
        boolean passPreviewDate = preferences.hasPreviewDate(context);

        // A non-blank in-memory value wins; the saved preview date is used only as a fallback, and
        // it is then copied into AppConfig.lastError so the parse below sees it.
        if (!AppConfig.lastError.trim().isEmpty()) {
            dateView.setText(AppUtils.formatDate(context, AppConfig.lastError));
        }
        else if (passPreviewDate) {
            AppConfig.lastError = preferences.getPreviewDate(context);
            String parsedDate = AppUtils.formatDate(context, AppConfig.lastError);
            dateView.setText(parsedDate);
        }

        // Parsed once from whatever AppConfig.lastError holds at this point; later changes to that
        // field do not change the Calendar emitted on click.
        final Calendar apiDate =  AppUtils.parseDate(context, AppConfig.lastError);

        dateView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dateSubject.onNext(apiDate);
            }
        });

        bindDebugSwitch();
        bindVerboseSwitch();
        apiUrlInput = (EditText) rootView.findViewById(IdRes.apiUrlInput);
        clearApiUrlButton = (ImageButton) rootView.findViewById(IdRes.clearApiUrlButton);


        // Preferences are read twice, once for the check and once for the text; the value must not
        // be null or the trim call throws.
        if (!preferences.getApiUrl(context).trim().isEmpty()) {
            apiUrlInput.setText(preferences.getApiUrl(context));
        }

        // Each text change sets AppConfig.sessionId and saves the text as the API URL preference,
        // blank or not; only the clear button's visibility depends on the blank check.
        apiUrlSubscription = ObservableSubscriber.textChanges(apiUrlInput)
                .subscribe(new Action1<CharSequence>() {
                    @Override
                    public void call(CharSequence text) {
                        String searchTerm = text.toString();
                        if (searchTerm.trim().isEmpty()) {
                            clearApiUrlButton.setVisibility(View.GONE);
                            AppConfig.sessionId = searchTerm;
                            preferences.setApiUrl(context, searchTerm);
                        } else {
                            clearApiUrlButton.setVisibility(View.VISIBLE);
                            AppConfig.sessionId = searchTerm;
                            preferences.setApiUrl(context, searchTerm);
                        }

                    }
                });



        clearApiUrlButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The empty text goes through the subscription above, so sessionId and the saved
                // preference both become empty.
                apiUrlInput.setText("");
            }
        });

        tokenField = (EditText) rootView.findViewById(IdRes.tokenField);
        clearTokenButton = (ImageButton) rootView.findViewById(IdRes.clearTokenButton);

        if (!preferences.getToken(context).trim().isEmpty()) {
            tokenField.setText(preferences.getToken(context));
        }

        // Every edit, including an empty one, is saved right away; the blank check only hides or
        // shows the clear button.
        tokenSubscription = ObservableSubscriber.textChanges(tokenField)
                .subscribe(new Action1<CharSequence>() {
                    @Override
                    public void call(CharSequence text) {
                        String searchTerm = text.toString();
                        if (searchTerm.trim().isEmpty()) {
                            clearTokenButton.setVisibility(View.GONE);
                            preferences.setToken(context, searchTerm);
                        } else {
                            clearTokenButton.setVisibility(View.VISIBLE);
                            preferences.setToken(context, searchTerm);
                        }
                    }
                });

        clearTokenButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                tokenField.setText("");
            }
        });

        // Binds the search field and its clear button in the same way as the URL and token fields
        // above.
        bindSearchFields();

        clientVersionView = (TextView) rootView.findViewById(IdRes.clientVersionView);
        clientVersionView.setText("2.5.0");
        // From here on most value views share copyListener, so touching one copies its current
        // text and shows a toast.
        clientVersionView.setOnTouchListener(copyListener);

        serverVersionView = (TextView) rootView.findViewById(IdRes.serverVersionView);
        serverVersionView.setText("3.2.0");
        serverVersionView.setOnTouchListener(copyListener);

        buildTypeView = (TextView) rootView.findViewById(IdRes.buildTypeView);
        // Each view below shows the AppConfig or service value it is paired with in code, which
        // does not always match the view's id, so go by the assignment when changing one.
        buildTypeView.setText(AppConfig.presentStatusPrimary);
        buildTypeView.setOnTouchListener(copyListener);

        apiUrlView = (TextView) rootView.findViewById(IdRes.apiUrlView);
        apiUrlView.setText(AppConfig.appVersion);
        apiUrlView.setOnTouchListener(copyListener);

         apiUrlField = (TextView) rootView.findViewById(IdRes.apiUrlField);
        apiUrlField.setText(AppConfig.presentStatusSecondary);
        apiUrlField.setOnTouchListener(copyListener);

        experimentView = (TextView) rootView.findViewById(IdRes.experimentView);
        experimentView.setText(AppConfig.supportedVersionRange);
        experimentView.setOnTouchListener(copyListener);

         sessionTokenView = (TextView) rootView.findViewById(IdRes.sessionTokenView);
        sessionTokenView.setText(AppConfig.accountToken);
        sessionTokenView.setOnTouchListener(copyListener);

         deviceIdView = (TextView) rootView.findViewById(IdRes.deviceIdView);
        deviceIdView.setText(AppConfig.regionCode);
        deviceIdView.setOnTouchListener(copyListener);

         pushTokenView = (TextView) rootView.findViewById(IdRes.pushTokenView);
        pushTokenView.setText(AppConfig.locale);
        pushTokenView.setOnTouchListener(copyListener);

         installIdView = (TextView) rootView.findViewById(IdRes.installIdView);
        installIdView.setText(AppConfig.userAgent);
        installIdView.setOnTouchListener(copyListener);

        localeView = (TextView) rootView.findViewById(IdRes.localeView);
        // Taken from a string resource instead of a runtime value, and read through the activity's
        // resources.
        localeView.setText(getActivity().getResources().getText(StringRes.localeText));
        localeView.setOnTouchListener(copyListener);

        networkView = (TextView) rootView.findViewById(IdRes.networkView);
        networkView.setText(AppConfig.deviceModel);
        networkView.setOnTouchListener(copyListener);

         regionView = (TextView) rootView.findViewById(IdRes.regionView);
        regionView.setText(AppConfig.osName);
        regionView.setOnTouchListener(copyListener);

         cacheView = (TextView) rootView.findViewById(IdRes.cacheView);
        cacheView.setText(AppConfig.buildNumber);
        cacheView.setOnTouchListener(copyListener);

         logLevelView = (TextView) rootView.findViewById(IdRes.logLevelView);
        logLevelView.setText(AppConfig.installSource);
        logLevelView.setOnTouchListener(copyListener);

         featureFlagView = (TextView) rootView.findViewById(IdRes.featureFlagView);
        featureFlagView.setText(AppConfig.pushToken);
        featureFlagView.setOnTouchListener(copyListener);

         brandView = (TextView) rootView.findViewById(IdRes.brandView);
        brandView.setText(AppConfig.brandName);
        brandView.setOnTouchListener(copyListener);

         analyticsView = (TextView) rootView.findViewById(IdRes.analyticsView);
        analyticsView.setText(AppConfig.sessionKey);
        analyticsView.setOnTouchListener(copyListener);

         crashReportView = (TextView) rootView.findViewById(IdRes.crashReportView);
        crashReportView.setText(AppConfig.environmentName);
        crashReportView.setOnTouchListener(copyListener);

         // The branch id view is filled further down, after the branch preferences are read; the
         // environment view is looked up here but not given text.
         branchIdView = (TextView) rootView.findViewById(IdRes.branchIdView);
        TextView environmentView = (TextView) rootView.findViewById(IdRes.environmentView);

         sessionCountView = (TextView) rootView.findViewById(IdRes.sessionCountView);
        // The counts are converted with String.valueOf, so a count of 3 shows as "3".
        sessionCountView.setText(String.valueOf(sessionStore.sessionCount));
        sessionCountView.setOnTouchListener(copyListener);

        LinearLayout usernameLayout = (LinearLayout) rootView.findViewById(IdRes.usernameRow);
        usernameLabel = (TextView) usernameLayout.findViewById(IdRes.rowLabel);
        usernameValueView = (TextView) usernameLayout.findViewById(IdRes.rowValue);
        usernameLabel.setText("Username");
        // The label text is hard-coded while the value comes from the view model.
        usernameValueView.setText(userStore.getUsername());
        usernameValueView.setOnTouchListener(copyListener);

        // All six rows share the row layout, so label and value are found by the same child ids
        // inside each row's container.
        LinearLayout firstRowLayout = (LinearLayout) rootView.findViewById(IdRes.firstRow);
        firstLabelA = (TextView) firstRowLayout.findViewById(IdRes.rowLabel);
        firstValueA = (TextView) firstRowLayout.findViewById(IdRes.rowValue);

        firstLabelA.setText(context.getResources().getString(StringRes.firstRowLabel));
        firstLabelA.setTypeface(typeface);
        firstValueA.setTypeface(typeface);
        // Only the first and second value views get copyListener; the third to sixth rows are
        // styled but cannot be copied by touch.
        firstValueA.setOnTouchListener(copyListener);

        LinearLayout secondRowLayout = (LinearLayout) rootView.findViewById(IdRes.secondRow);
        secondLabelA = (TextView) secondRowLayout.findViewById(IdRes.rowLabel);
        secondValueA = (TextView) secondRowLayout.findViewById(IdRes.rowValue);
        secondLabelA.setText(context.getResources().getString(StringRes.secondRowLabel));
        secondLabelA.setTypeface(typeface);
        secondValueA.setTypeface(typeface);
        secondValueA.setOnTouchListener(copyListener);

        LinearLayout thirdRowLayout = (LinearLayout) rootView.findViewById(IdRes.thirdRow);
        thirdLabelA = (TextView) thirdRowLayout.findViewById(IdRes.rowLabel);
        thirdValueA = (TextView) thirdRowLayout.findViewById(IdRes.rowValue);
        thirdLabelA.setText(context.getResources().getString(StringRes.thirdRowLabel));
        thirdLabelA.setTypeface(typeface);
        // The value views of rows three to six stay empty until an environment selection runs the
        // spinner listener, which fills all six from EnvironmentConfig.
        thirdValueA.setTypeface(typeface);

        LinearLayout fourthRowLayout = (LinearLayout) rootView.findViewById(IdRes.fourthRow);
        fourthLabelA = (TextView) fourthRowLayout.findViewById(IdRes.rowLabel);
        fourthValueA = (TextView) fourthRowLayout.findViewById(IdRes.rowValue);
        fourthLabelA.setText(context.getResources().getString(StringRes.fourthRowLabel));
        fourthLabelA.setTypeface(typeface);
        fourthValueA.setTypeface(typeface);

        LinearLayout fifthRowLayout = (LinearLayout) rootView.findViewById(IdRes.fifthRow);
        fifthLabelA = (TextView) fifthRowLayout.findViewById(IdRes.rowLabel);
        fifthValueA = (TextView) fifthRowLayout.findViewById(IdRes.rowValue);
        fifthLabelA.setText(context.getResources().getString(StringRes.fifthRowLabel));
        fifthLabelA.setTypeface(typeface);
        fifthValueA.setTypeface(typeface);

        LinearLayout sixthRowLayout = (LinearLayout) rootView.findViewById(IdRes.sixthRow);
        sixthLabelA = (TextView) sixthRowLayout.findViewById(IdRes.rowLabel);
        sixthValueA = (TextView) sixthRowLayout.findViewById(IdRes.rowValue);
        sixthLabelA.setText(context.getResources().getString(StringRes.sixthRowLabel));
        sixthLabelA.setTypeface(typeface);
        sixthValueA.setTypeface(typeface);

        TextView launchLabelView = (TextView) rootView.findViewById(IdRes.launchLabelView);
        launchCountView = (TextView) rootView.findViewById(IdRes.launchCountView);
        launchCountView.setText(String.valueOf(sessionStore.launchCount));
        launchCountView.setOnTouchListener(copyListener);

        // String.valueOf turns a missing key into the text "null", so a branch map without
        // my_branch_id shows "null" instead of throwing.
        String branchId = String.valueOf(sessionStore.getBranchPreferences().get("my_branch_id"));
        branchIdView.setText(branchId);

        TextView tokenLabelView = (TextView) rootView.findViewById(IdRes.tokenLabelView);
        tokenView = (TextView) rootView.findViewById(IdRes.tokenView);
        // The token view has no copy listener, unlike most other value views.
        String token = userStore.getAuthToken(true);
        tokenView.setText(token);

         pathView = (TextView) rootView.findViewById(IdRes.pathView);
        pathView.setText(EnvironmentConfig.pathValue);
        pathView.setOnTouchListener(copyListener);

         hostView = (TextView) rootView.findViewById(IdRes.hostView);
        // Starts with firstRowValue; the environment listener later replaces it with hostValue.
        hostView.setText(EnvironmentConfig.firstRowValue);
        hostView.setOnTouchListener(copyListener);

        // Looked up here only to fill the three client fields below.
        UAShipController airshipController = ServiceLocator.get(UAShipController.class);

         clientIdView = (TextView) rootView.findViewById(IdRes.clientIdView);
        clientIdView.setText(airshipController.getClientId());
        clientIdView.setOnTouchListener(copyListener);

         clientSecretView = (TextView) rootView.findViewById(IdRes.clientSecretView);
        clientSecretView.setText(airshipController.getClientSecret());
        clientSecretView.setOnTouchListener(copyListener);

         redirectUriView = (TextView) rootView.findViewById(IdRes.redirectUriView);
        redirectUriView.setText(airshipController.getRedirectUri());
        redirectUriView.setOnTouchListener(copyListener);

        restartButton = (TextView) rootView.findViewById(IdRes.restartButton);
        restartButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Clicks already arrive on the main thread, so runOnUiThread runs the runnable
                // right away.
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // finishAffinity closes this activity and the ones below it in the task
                        // that share its affinity.
                        getActivity().finishAffinity();
                    }
                });
            }
        });

        crashButton = (TextView) rootView.findViewById(IdRes.crashButton);
        crashButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Thrown on the main thread and not caught here, so tapping this ends the app
                // process with the resource message.
                throw new RuntimeException(getResources().getString(StringRes.testCrashMessage));
            }
        });

        copyStatusView = (TextView) rootView.findViewById(IdRes.copyStatusView);

        copyStatusView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Shares the current status text through AppUtils; a tap before any status arrives
                // shares whatever the layout shows.
                AppUtils.shareText(copyStatusView.getText().toString(), getActivity());
            }
        });

        NetworkChecker networkChecker = new NetworkChecker();

        // Connectivity is checked once when the view is built; if the device is offline then, no
        // status subscription is made and none is retried later.
        boolean available = networkChecker.isConnected(context);
        if (available) {
            // Work runs on the io scheduler and results are delivered on the main thread, because
            // setStatusText touches a view.
            disposables.add(accountService.observeStatus()
                    .subscribeOn(SchedulerProvider.io())
                    .observeOn(MainThreadScheduler.mainThread())
                    .subscribe(status -> setStatusText(status)));
        }

        applyTypeface();

        return rootView;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (apiUrlSubscription != null) {
            apiUrlSubscription.unsubscribe();
        }

        if (tokenSubscription != null) {
            tokenSubscription.unsubscribe();
        }
        // Disposing ends the status subscription, so no result can reach copyStatusView after the
        // fragment is gone.
        disposables.dispose();
        if (verboseSwitchSubscription != null) {
            verboseSwitchSubscription.unsubscribe();
        }

        if (debugSwitchSubscription != null) {
            debugSwitchSubscription.unsubscribe();
        }

        if (searchSubscription != null) {
            searchSubscription.unsubscribe();
        }

    }

    @Override
    public void onPause() {
        super.onPause();
        // Tells the host this fragment, identified by its tag, is leaving the foreground.
        navigationHost.onFirst(getTag());
    }

    @Override
    public void onResume() {
        super.onResume();
        // The resume notice goes out before the screen view is recorded as "Debug".
        navigationHost.onSecond(getTag());
        Analytics.trackScreen("Debug");
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    // Copies the touched view's text to the clipboard.
    View.OnTouchListener copyListener = new View.OnTouchListener() {
        // It acts on raw touch events, not clicks, so it may fire more than once per gesture and
        // show several toasts; it relies on context, which onCreate sets before any view exists.
        @Override
        public boolean onTouch(View view, MotionEvent motionEvent) {
            ClipboardManager clipboard =
                    (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
            // The cast assumes only TextViews get this listener, which holds for every view it is
            // attached to in onCreateView.
            TextView v = (TextView) view;
            ClipData clip = ClipData.newPlainText("Clip", v.getText());
            clipboard.setPrimaryClip(clip);
            String toast = "Copied to clipboard " + v.getText();
            Toast.makeText(context, toast, Toast.LENGTH_SHORT).show();
            // Returning false leaves the event unconsumed, so the view's own touch handling still
            // runs.
            return false;
        }
    };




}
