/*
 * Lists branches near a location and lets the user either open a branch's details or make a branch
 * the preferred one. On each resume it subscribes to the branch controller's subjects, checks
 * location access and, when needsRefresh is set, starts a load. With a valid preferred branch the
 * load first fetches that branch's details, and that handler then searches for up to 15 nearby
 * branches. The list handler builds a new adapter and enters a display mode: 256 opens branch
 * details on a tap, 512 changes the preferred branch. All five subscriptions are dropped in
 * onPause, so the handlers run only while the fragment is resumed.
 */
package com.lornelix.presentation.coreFragments;

import app.services.SearchController;
import app.services.BranchInformationController;
import app.services.ContractorAssistController;
import app.services.EntitlementPopUp;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.location.Location;
import android.os.Bundle;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.es.CEdev.coreFragments.NoLocationServicesDialog;
import com.es.CEdev.framework.BaseFragment;
import com.selveno.domain.models.branchInformation.DataBranchInformation;

import events.EventCallback;

import logging.Logger;

import java.util.ArrayList;

import app.util.FontLoader;
import app.util.DoneCallback;
import app.util.AppPreferences;
import app.util.LocationTracker;

import koin.locator.ServiceLocator;

import rx.Subscription;

import app.api.StringEventListener;

import app.navigation2.NavigationIntents;

import analytics.Analytics;

import app.ui.adapters.BranchLookupAdapter;

import com.selveno.presentation.R;

public class BranchLookupFragment extends BaseFragment {
  public BranchInformationController branchManager;

  private View rootView;

  public BranchLookupAdapter adapter;
  public ListView listView;
  public LinearLayout errorLayout;
  public TextView errorText;
  public ImageButton closeButton;

  /**
   * Holds the region code of the first branch shown in a lookup, not a branch id; it is empty
   * until saveFirstBranchIfNone fills it and is reset on each resume.
   */
  private String preferredBranchId = "";

  /**
   * 256 means details lookup and 512 means change-branch. It is set by startLookup and by the
   * adapter's state subject, and it decides what a row tap does.
   */
  public int displayMode;
  public DataBranchInformation selectedBranch;
  /**
   * Starts true and is set true again by checkLocationServices on every resume, so onResume
   * reloads the branches each time.
   */
  public boolean needsRefresh;
  private boolean locationServicesEnabled;
  private boolean locationPermissionGranted;
  private boolean branchChanged;

  private Subscription lookupSuccessSubscription;
  private Subscription lookupFailureSubscription;
  private Subscription preferredBranchSuccessSubscription;
  private Subscription preferredBranchFailureSubscription;
  private Subscription clearBranchSubscription; // subscribes to the preferredBranchFailedSubject

  private Context context;
  private Typeface typeface;
  private EntitlementPopUp loadingHandler;
  private Logger logger;
  private ContractorAssistController branchPreferences;
  private LocationTracker locationProvider;
  private StringEventListener hostActivity;

  private String lookupMode;
  private boolean changeBranchMode;
  /**
   * When true, a tap in change-branch mode finishes the host activity with a result instead of
   * reloading the list.
   */
  public boolean closeOnResult = false;
  /**
   * Must be assigned before a change-branch tap at a non-zero position, because selectBranch calls
   * onDone on it without a check.
   */
  public DoneCallback branchSelectionHelper;

  public static BranchLookupFragment newInstance(Bundle args) {
    BranchLookupFragment fragment = new BranchLookupFragment();
    fragment.setArguments(args);
    return fragment;
  }

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    context = getActivity().getApplicationContext();
    // The host activity must implement StringEventListener, or this cast throws
    // ClassCastException.
    hostActivity = (StringEventListener) getActivity();
    FontLoader.init(getActivity());
    typeface = FontLoader.getTypeface(getActivity());
    branchPreferences = ServiceLocator.get(ContractorAssistController.class);
    logger = ServiceLocator.get(Logger.class);
    branchManager = ServiceLocator.get(BranchInformationController.class);
    ServiceLocator.get(SearchController.class);
    locationProvider = ServiceLocator.get(LocationTracker.class);
    loadingHandler = ServiceLocator.get(EntitlementPopUp.class);

    needsRefresh = true;
    branchChanged = false;
    new ArrayList<>();
  }

  @Override
  protected int getLayoutId() {
    return R.layout.fragment_branch_lookup;
  }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    Bundle args = this.getArguments();
    if (args != null) {
      // A settings value of 111 forces change-branch mode, whatever mode string was passed.
      this.closeOnResult = args.getBoolean("closeOnResultKey", false);
      this.lookupMode = args.getString("branchLookupModeKey", "");
      int settings = args.getInt("branchLookupSettings", 0);
      if (settings == 111) {
        changeBranchMode = true;
        this.lookupMode = "branchLookupChangeBranch";
      }
    }

    rootView = inflater.inflate(getLayoutId(), container, false);
    logger = ServiceLocator.get(Logger.class);
    // initErrorViews must run before applyErrorTypeface, which uses the errorText it assigns.
    initErrorViews();
    initListView();
    applyErrorTypeface();
    return rootView;
  }

  @Override
  public void onPause() {
    super.onPause();
    unsubscribeAll();
  }

  @Override
  public void onResume() {
    super.onResume();
    // Reports this fragment's tag to the host each time the fragment returns to the foreground.
    hostActivity.onSecond(getTag());
    // Subscribing comes before the load so that the controller's responses reach the handlers.
    subscribeToEvents();
    checkLocationServices();
    // Clears the region saved by the previous lookup, so the first branch of the next result is
    // recorded again.
    if (!preferredBranchId.isEmpty()) {
      preferredBranchId = "";
      ServiceLocator.get(AppPreferences.class).setRegionFromFirstBranchInLookup(context, preferredBranchId);
    }
    if (needsRefresh) {
      loadBranchesForLocation();
    }
    // Puts the last built adapter back on the list after a resume.
    if (adapter != null && listView != null) {
      listView.setAdapter(adapter);
    }
    Analytics.trackScreen("Branch Results");
  }

  public void setLoadingState(Boolean shouldShow) {
    if (shouldShow) {
      loadingHandler.show(getActivity());
    } else {
      loadingHandler.dismiss();
    }
  }

  private void applyErrorTypeface() {
    errorText.setTypeface(typeface);
  }

  private void initErrorViews() {
    errorLayout = (LinearLayout) rootView.findViewById(R.id.ll_branchLoadError);
    errorLayout.setVisibility(View.GONE);
    errorText = (TextView) rootView.findViewById(R.id.tv_errorText);
    errorText.setText(getResources().getString(R.string.selectBranchText));
    closeButton = (ImageButton) rootView.findViewById(R.id.closeTouchEnable);
    closeButton.setOnClickListener(hideErrorClickListener);
  }

  private void initListView() {
    listView = (ListView) rootView.findViewById(R.id.listView_branches);
    listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
      @Override
      public void onItemClick(AdapterView<?> parent, View View, int position, long id) {
        hideKeyboard();
        // A tap hides the keyboard first, then looks up the branch one position before the tapped
        // row.
        DataBranchInformation branch = (DataBranchInformation) listView.getAdapter().getItem(position - 1);
        switch (displayMode) {
          case 256:
            // Details mode opens the branch information screen with the branch as an extra;
            // SINGLE_TOP reuses that screen if it is already on top.
            Intent intent = ServiceLocator.get(NavigationIntents.class).createBranchInformationIntent(context);
            intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
            intent.putExtra("currentFragment", "branchDetails");
            intent.putExtra("branchDetailsData", branch);
            startActivity(intent);
            break;
          case 512:
            // A tap at position 0 changes nothing. branchChanged keeps its earlier value, so a
            // closing result is RESULT_CANCELED unless an earlier tap changed the branch.
            if (position != 0) {
              branchManager.applyBranchSelection(branch);
              branchPreferences.updateUserPreferredBranch(branch.branchId);
              selectBranch(branch);
              branchChanged = true;
            }
            // With closeOnResult the chosen branch name is returned to the caller. Otherwise the
            // fragment switches to details mode and reloads, so the list reflects the new
            // preferred branch.
            if (closeOnResult) {
              intent = new Intent();
              intent.putExtra("changedBranchName", branch.branchName);
              int status = branchChanged ? Activity.RESULT_OK : Activity.RESULT_CANCELED;
              getActivity().setResult(status, intent);
              getActivity().finish();
            } else {
              startDetailsLookup();
              loadBranchesForLocation();
            }
            break;
        }
      }
    });
  }

  /**
   * Marks the list for refresh, stores the branch in the controller and preferences, runs the
   * caller's callback, then emits TRUE on branchChangedSubject for other observers.
   */
  private void selectBranch(DataBranchInformation branch) {
    needsRefresh = true;
    branchManager.applyBranchSelection(branch);
    branchPreferences.updateUserPreferredBranch(branch.branchId);
    branchSelectionHelper.onDone();
    branchManager.branchChangedSubject.onNext(Boolean.TRUE);
  }

  private void hideKeyboard() {
    InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
    imm.hideSoftInputFromWindow(rootView.getWindowToken(), 0);
  }

  /**
   * Uses the device's last fix when there is one, otherwise the preferred branch's coordinates.
   */
  private Pair<Double, Double> getSearchLocation() {
    Location location = ServiceLocator.get(LocationTracker.class).getLastLocation();
    double latitude;
    double longitude;
    if (location != null) {
      latitude = location.getLatitude();
      longitude = location.getLongitude();
    } else {
      latitude = branchManager.getPreferredBranch().latitude;
      longitude = branchManager.getPreferredBranch().longitude;
    }
    return new Pair<>(latitude, longitude);
  }

  private void checkLocationServices() {
    locationServicesEnabled = locationProvider.hasLocationPermission();
    locationPermissionGranted = locationProvider.isLocationEnabled();
    // The dialog appears when either location check fails. needsRefresh is set regardless, so
    // every resume reloads.
    if (!locationPermissionGranted || !locationServicesEnabled) {
      NoLocationServicesDialog dialog = NoLocationServicesDialog.newInstance();
      dialog.show(requireActivity().getSupportFragmentManager(), dialog.getDialogTag());
    }
    needsRefresh = true;
  }

  /**
   * At most 15 branches are requested; the reply arrives through branchesSubject or
   * branchesErrorSubject, and both handlers hide the loading indicator.
   */
  public void searchNearLocation(double latitude, double longitude) {
    setLoadingState(true);
    branchManager.requestBranchesByLimit(latitude, longitude, 15);
  }

  private void saveBranchIdIfLookup(String branchId) {
    // Only details mode (256) stores the branch as the user's preferred one.
    if (displayMode == 256) {
      branchPreferences.updateUserPreferredBranch(branchId);
    }
  }

  /**
   * Each call replaces the stored subscriptions; unsubscribeAll in onPause releases them, so
   * pause/resume cycles do not stack handlers.
   */
  private void subscribeToEvents() {
    lookupSuccessSubscription = branchManager.branchesSubject.subscribe(lookupSuccessHandler);
    lookupFailureSubscription = branchManager.branchesErrorSubject.subscribe(lookupFailureHandler);
    preferredBranchFailureSubscription = branchManager.preferredBranchErrorSubject.subscribe(preferredBranchFailureHandler);
    preferredBranchSuccessSubscription = branchManager.preferredBranchSubject.subscribe(preferredBranchSuccessHandler);
    clearBranchSubscription = branchManager.preferredBranchFailedSubject.subscribe(clearBranchHandler);
  }

  private void unsubscribeAll() {
    if (preferredBranchSuccessSubscription != null) {
      preferredBranchSuccessSubscription.unsubscribe();
    }
    if (preferredBranchFailureSubscription != null) {
      preferredBranchFailureSubscription.unsubscribe();
    }
    if (lookupFailureSubscription != null) {
      lookupFailureSubscription.unsubscribe();
    }
    if (lookupSuccessSubscription != null) {
      lookupSuccessSubscription.unsubscribe();
    }
    if (clearBranchSubscription != null) {
      clearBranchSubscription.unsubscribe();
    }
  }

  private void startLookup() {
    // The mode string is compared ignoring case; any other value, including the default "", gives
    // details mode.
    if (lookupMode.equalsIgnoreCase("branchLookupChangeBranch")) {
      startChangeBranchLookup();
    } else {
      startDetailsLookup();
    }
    listView.scrollTo(0, 0);
  }

  private void startChangeBranchLookup() {
    displayMode = 512;
    adapter.setExpanded(true);
  }

  private void startDetailsLookup() {
    displayMode = 256;
    adapter.setExpanded(false);
    setLoadingState(false);
  }

  /**
   * Chooses one of four cases. With a preferred branch and location permission it fetches details
   * at the controller's stored coordinates. With a preferred branch but no permission it uses the
   * branch's own coordinates. With only permission it searches near the controller's coordinates.
   * With neither it searches near a fixed coordinate pair.
   */
  private void loadBranchesForLocation() {
    setLoadingState(true);
    boolean hasPreferredBranch = branchManager.hasValidBranch();
    boolean hasLocationPermission = locationProvider.hasLocationPermission();
    if (hasPreferredBranch && hasLocationPermission) {
      branchManager.requestPreferredBranchDetails(branchManager.getBranchId(), branchManager.latitude, branchManager.longitude);
    } else if (hasPreferredBranch && !hasLocationPermission) {
      DataBranchInformation branch = branchManager.getPreferredBranch();
      branchManager.requestPreferredBranchDetails(branch.branchId, branch.latitude, branch.longitude);
    } else if (hasLocationPermission) {
      getSearchLocation();
      searchNearLocation(branchManager.latitude, branchManager.longitude);
    } else {
      searchNearLocation(35.9703, -78.875390);
    }
  }

  /**
   * The preferred-branch details arrive here. The address is normalized and the id saved in
   * details mode, then a second request searches near the device or this branch.
   */
  private EventCallback<Object> preferredBranchSuccessHandler = new EventCallback<Object>() {
    @Override
    public void call(Object data) {
      selectedBranch = null;
      selectedBranch = (DataBranchInformation) data;
      selectedBranch = branchManager.normalizeBranchAddress(selectedBranch);
      saveBranchIdIfLookup(String.valueOf(selectedBranch.branchId));
      Pair<Double, Double> location = getSearchLocation();
      searchNearLocation(location.first, location.second);
      logger.log("BranchLookupFragment", 'd', "preferredBranchSuccessHandler");
    }
  };

  private EventCallback<Object> preferredBranchFailureHandler = new EventCallback<Object>() {
    @Override
    public void call(Object response) {
      setLoadingState(false);
      errorLayout.setVisibility(View.VISIBLE);
      // The error payload must be a String, or this cast throws ClassCastException.
      String text = (String) response;
      errorText.setText(text);
      logger.logWithFlag("BranchLookupFragment", 'e', "preferredBranchFailureHandler " + text, true);
    }
  };

  private EventCallback<Object> clearBranchHandler = new EventCallback<Object>() {
    @Override
    public void call(Object data) {
      // When the controller reports that the preferred branch failed, the stored preferred branch
      // is cleared.
      ServiceLocator.get(BranchInformationController.class).clearPreferredBranch();
    }
  };

  private EventCallback<Object> lookupSuccessHandler = new EventCallback<Object>() {
    @Override
    public void call(Object data) {
      setLoadingState(false);
      // The current branch is removed before display; an empty result clears the list and shows
      // the no-branches message.
      ArrayList<DataBranchInformation> branchList = branchManager.excludeCurrentBranch((ArrayList<DataBranchInformation>) data);
      // For example, 15 results that include the current branch leave 14 rows; 0 rows takes the
      // no-branches path.
      int branchCount = branchList.size();
      if (branchCount > 0) {
        // A fresh adapter is built for each result. It marks the selected branch and can change
        // displayMode through its state subject.
        adapter = new BranchLookupAdapter(rootView.getContext(), R.layout.row_branch, branchList, false);
        adapter.selectedBranch = selectedBranch;
        adapter.stateSubject.subscribe(displayModeHandler);
        listView.setAdapter(adapter);
        startLookup();
        saveFirstBranchIfNone(branchList);
      } else {
        showNoBranchesMessage();
      }
      logger.log("BranchLookupFragment", 'd', "lookupSuccessHandler");
    }
  };

  /**
   * Records a region only for the first non-empty result after a reset, using the first row's
   * region code.
   */
  private void saveFirstBranchIfNone(ArrayList<DataBranchInformation> branchList) {
    if (preferredBranchId.isEmpty()) {
      if (branchList.size() > 0) {
        preferredBranchId = branchList.get(0).regionCode;
        ServiceLocator.get(AppPreferences.class).setRegionFromFirstBranchInLookup(context, preferredBranchId);
      }
    }
  }

  private EventCallback<Object> lookupFailureHandler = new EventCallback<Object>() {
    @Override
    public void call(Object e) {
      setLoadingState(false);
      errorLayout.setVisibility(View.VISIBLE);
      String message = (String) e;
      errorText.setText(message);
      logger.logWithFlag("BranchLookupFragment", 'e', "lookupFailureHandler " + message, true);
    }
  };

  private EventCallback displayModeHandler = new EventCallback() {
    @Override
    public void call(Object o) {
      // The adapter sends the new mode as an int. If it switches to details mode while the
      // fragment was opened with settings 111, the activity finishes with RESULT_CANCELED.
      displayMode = (int) o;
      if (displayMode == 256) {
        if (changeBranchMode) {
          closeWithResult();
        }
      }
    }
  };

  private void closeWithResult() {
    Intent intent = new Intent();
    getActivity().setResult(Activity.RESULT_CANCELED, intent);
    getActivity().finish();
  }

  private View.OnClickListener hideErrorClickListener = new View.OnClickListener() {
    @Override
    public void onClick(View view) {
      errorLayout.setVisibility(View.GONE);
    }
  };

  /**
   * Searches near the device's last fix. With no fix it shows the "location not detected" error
   * instead.
   */
  public View.OnClickListener currentLocationClickListener = new View.OnClickListener() {
    @Override
    public void onClick(View view) {
      Location location = ServiceLocator.get(LocationTracker.class).getLastLocation();
      if (location != null) {
        searchNearLocation(location.getLatitude(), location.getLongitude());
      } else {
        errorLayout.setVisibility(View.VISIBLE);
        errorText.setText(context.getResources().getString(R.string.locationNotDetectedText));
      }
    }
  };

  /**
   * Clearing the adapter field as well as the list keeps onResume from reattaching the old rows.
   */
  public void showNoBranchesMessage() {
    // the rows of an earlier place are not branches near this one
    adapter = null;
    listView.setAdapter(null);
    errorText.setText(context.getResources().getString(R.string.noBranchesNearOrigin));
    errorLayout.setVisibility(View.VISIBLE);
  }
}
