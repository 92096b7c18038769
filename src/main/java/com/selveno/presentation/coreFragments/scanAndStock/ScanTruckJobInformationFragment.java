package com.selveno.presentation.coreFragments.scanAndStock;

import app.services.BranchInformationController;
import app.services.EntitlementPopUp;
import app.services.ScanInventoryRepository;
import app.services.SearchController;
import app.api.StringEventListener;
import resources.IdRes;
import resources.StringRes;
import app.resources.ViewIds;
import app.util.AppUtils;
import app.util.FontLoader;
import app.util.GlideImageLoader;
import app.util.LocationTracker;
import app.util.MaterialDialogs;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.inputmethod.InputMethodManager;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Toast;

import androidx.annotation.NonNull;

import com.es.CEdev.framework.BaseFragment;
import com.selveno.domain.models.stock.scanAndStockTruck.PendingJob;
import com.selveno.domain.models.stock.stockCardList.SupplierForConduit;
import com.selveno.presentation.activity.ScanAndStockFragmentActivity;

import data.models.GeocodeResponse;

import functions.ValueCallback;
import functions.ValueMapper;

import places.PlaceAutocompleteAdapter;

import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;
import rx.functions.Func0;
import ui.datetime.DateTimePickerDialog;
import logging.Logger;
import viewevents.FocusObservables;
import bindings.ObservableSubscriber;
import analytics.Analytics;
import koin.locator.ServiceLocator;
import rx.Observable;
import rx.Subscription;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

/**
 * A fragment containing all the truck job information fields for the Stock Into Truck
 * Job Item.
 */
public class ScanTruckJobInformationFragment extends BaseFragment
{
	public static String TAG = ScanTruckJobInformationFragment.class.getSimpleName();

	private View rootView;
	private boolean addressIdle = false;
	private PendingJob pendingJob;
	private Integer stockListId;
	private Integer stockListJobId;
	private String stockListName;
	private String stockListType;
	private boolean fromNeedItems;
	private ArrayList<SupplierForConduit> supplierBranchInfo;  // These contain Supplier/Branch Info needed to transition to ScanAndStockActivity
	private Location currentLocation;
	private LocationTracker locationTracker;
	private Logger logger;
	private SearchController searchController;
	private ScanInventoryRepository scanInventoryRepository;
	Observable<List<Address>> addressListObservable;
	private Subscription locationSubscription;
	private Subscription geocodeResultSubscription;
	private Subscription geocodeErrorSubscription;
	private Subscription addJobResultSubscription;
	private Subscription addJobErrorSubscription;
	private Subscription updateJobResultSubscription;
	private Subscription updateJobErrorSubscription;

	/**
	 * Provides call backs when the fragment needs to inform other parts of application
	 */
	public StringEventListener fragmentListener;
	/**
	 * The custom font used for the text
	 */
	private Typeface typeface;

	/**
	 * Activities EditText containing the job name.
	 */
	private EditText jobNameEditText;

	/**
	 * Activities EditText containing the number of technicians.
	 */
	private EditText technicianCountEditText;

	/**
	 * Activities EditText containing the number of hours remaining.
	 */
	private EditText hoursRemainingEditText;

	/**
	 * Activities EditText containing the notes for the job.
	 */
	private EditText notesEditText;

	/**
	 * Activities EditText containing the response date.
	 */
	private EditText responseDateEditText;

	/**
	 * Activities EditText containing the address of the job.
	 */
	private AutoCompleteTextView addressTextView;

    /**
     * Activities minus and plus buttons
     */
    private ImageView technicianMinusButton;
    private ImageView technicianPlusButton;
    private ImageView hoursMinusButton;
    private ImageView hoursPlusButton;

	/**
	 * Activities ImageView that displays the map for the geographic location of the job
	 */
	private ImageView mapImageView;

	/**
	 * Activities button to navigate to next screen
	 */
	private Button nextButton;

	/**
	 * Whether the fragment is attached to its activity.
	 */
	private boolean isAttached = false;

    /// <summary>
    /// Whether the address is still being converted to a MapLocation
    /// </summary>
    private boolean isGeocoding = false;

    /// <summary>
    /// Whether the user was waiting on the conversion of the address
    /// into a Map Location and then in case of success goes ahead and stores the pending job
    /// </summary>
    private boolean isSubmitPending = false;

	/**
	 * Opens the date picker for the response date.
	 */
	private View.OnClickListener responseDateClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View view)
		{
			showDatePicker();
		}
	};

    private ValueCallback<String> hoursRemainingTextAction = new ValueCallback<String>()
    {
        @Override
        public void call(String item_count)
        {
            int curr_item_count;
            // Empty text counts as 0; any non-numeric or out-of-int-range text throws
            // NumberFormatException.
            if(item_count.isEmpty())
            {
                curr_item_count = 0;
            }
            else
            {
                curr_item_count = Integer.parseInt(item_count);
            }

            pendingJob.hoursRemaining = curr_item_count;
        }
    };

	/**
	 * Sets the number of technicians for the job
	 */
	private ValueCallback<String> technicianCountTextAction = new ValueCallback<String>()
	{
		@Override
		public void call(String item_count)
		{
			int curr_item_count;
			// Empty text counts as 0; non-numeric text throws NumberFormatException.
			if(item_count.isEmpty())
			{
				curr_item_count = 0;
			}
			else
			{
				curr_item_count = Integer.parseInt(item_count);
			}

			pendingJob.technicianCount = curr_item_count;
		}
	};

	/**
	 * Checks to see if there is 3 or more characters in the address TextInputEditText.
	 */
	private ValueMapper<String, Boolean> minimumAddressLengthFilter = new ValueMapper<String, Boolean>()
	{
		@Override
		public Boolean call(String inputText)
		{
			return inputText.length() >= 3;
		}
	};

    /// <summary>
    /// Converts an entered element into text
    /// </summary>
    private ValueMapper<CharSequence, String> toStringMapper = new ValueMapper<CharSequence, String>()
    {
        @Override
        public String call(CharSequence enteredText)
        {
            return enteredText.toString();
        }
    };

	private ValueCallback<CharSequence> notesTextAction = new ValueCallback<CharSequence>()
	{
		@Override
		public void call(CharSequence text) {
			// Clearing the field empties the notes, so deleted notes are not saved again.
			String curr_text = text.toString();
			pendingJob.notes = curr_text;
		}
	};

	private ValueCallback<CharSequence> jobNameTextAction = new ValueCallback<CharSequence>()
	{
		@Override
		public void call(CharSequence text) {
			// Clearing the field empties the job name, so the required-name check on Next
			// applies again.
			String curr_text = text.toString();
			pendingJob.jobName = curr_text;
		}
	};

    /// <summary>
    /// The subscriber for the address textview focus changes
    /// </summary>
    private ValueCallback<Boolean> addressFocusAction = new ValueCallback<Boolean>()
    {
        @Override
        public void call(Boolean result)
        {
            // The address counts as idle while the field lacks focus.
            addressIdle = !result;
        }
    };

    /// <summary>
    /// The subscriber which geocodes the entered address while the address textinputedittext
    /// is being edited by the user
    /// </summary>
    private ValueCallback<String> addressTextAction = new ValueCallback<String>()
    {
        @Override
        public void call(String address)
        {
            // Geocodes only while the field is not idle, i.e. while it has focus or for a new job,
            // and only while attached, since the result handler uses resources and the activity.
            if(!addressIdle && !address.isEmpty() && isAttached)
            {
                // The Location (latitude, longitude) does not match the address and so
                // let's geocode the address for related location
                isGeocoding = true;
                geocodeAddress(address);
            }
        }
    };

	/**
	 * OnClick Listener for button that navigates to next fragment.
	 * <p/>
	 * If the there is no job title entered, a dialog is shown to the user to enter it.
	 */
	@NonNull
	private View.OnClickListener nextClickListener = new View.OnClickListener()
	{
		@Override
		public void onClick(View v)
		{
			// The job name is the only required field; the address may be missing or still
			// unresolved.
			if(pendingJob.jobName == null || pendingJob.jobName.isEmpty())
			{
				showJobNameRequiredDialog();
			}
			else
			{
                if(!isGeocoding)
                {
                    // The address has been converted to Map Location and hence the job can be saved
                    saveJob();
                }
                else
                {
                    // The address is not yet converted to MapLocation and hence the submit button
                    // needs to be grayed out and need to flag that the user needs to be notified about it
                    nextButton.setEnabled(false);
                    // The button stays disabled until onGeocodeFinished saves the job, which only
                    // a geocode result or error triggers.
                    isSubmitPending = true;
                }
			}
		}
	};

    /**
     * Decreases the number of technicians and updates the TextView.
     */
    @NonNull
    private View.OnClickListener technicianMinusClickListener = new View.OnClickListener()
    {
        @Override
        public void onClick(View v)
        {
            int curr_item_count;
            if(technicianCountEditText.getText().toString().isEmpty())
            {
                curr_item_count = 0;
            }
            else
            {
                curr_item_count = Integer.parseInt(technicianCountEditText.getText().toString());
            }

            // Never goes below 0.
            if(curr_item_count > 0)
            {
                curr_item_count--;
                pendingJob.technicianCount = curr_item_count;
                technicianCountEditText.setText(String.valueOf(curr_item_count));
                technicianCountEditText.setSelection(technicianCountEditText.getText().length());
            }
        }
    };

    /**
     * Increases the number of technicians and updates the TextView.
     */
    @NonNull
    private View.OnClickListener technicianPlusClickListener = new View.OnClickListener()
    {
        @Override
        public void onClick(View v)
        {
            int curr_item_count;
            if(technicianCountEditText.getText().toString().isEmpty())
            {
                curr_item_count = 0;
            }
            else
            {
                curr_item_count = Integer.parseInt(technicianCountEditText.getText().toString());
            }

            curr_item_count++;
            pendingJob.technicianCount = curr_item_count;
            technicianCountEditText.setText(String.valueOf(curr_item_count));
            technicianCountEditText.setSelection(technicianCountEditText.getText().length());
        }
    };

	/**
	 * Decreases the number of hours and updates the TextView.
	 */
	@NonNull
	private View.OnClickListener hoursMinusClickListener = new View.OnClickListener()
	{
		@Override
		public void onClick(View v)
		{
			int curr_item_count;
			if(hoursRemainingEditText.getText().toString().isEmpty())
			{
				curr_item_count = 0;
			}
			else
			{
				curr_item_count = Integer.parseInt(hoursRemainingEditText.getText().toString());
			}

            // Never goes below 0.
            if(curr_item_count > 0)
            {
                curr_item_count--;
                pendingJob.hoursRemaining = curr_item_count;
                hoursRemainingEditText.setText(String.valueOf(curr_item_count));
                hoursRemainingEditText.setSelection(hoursRemainingEditText.getText().length());
            }

		}
	};

    /**
     * Increases the number of hours and updates the TextView.
     */
    @NonNull
    private View.OnClickListener hoursPlusClickListener = new View.OnClickListener()
    {
        @Override
        public void onClick(View v)
        {
            int curr_item_count;
            if(hoursRemainingEditText.getText().toString().isEmpty())
            {
                curr_item_count = 0;
            }
            else
            {
                curr_item_count = Integer.parseInt(hoursRemainingEditText.getText().toString());
            }

            curr_item_count++;
            pendingJob.hoursRemaining = curr_item_count;
            hoursRemainingEditText.setText(String.valueOf(curr_item_count));
            hoursRemainingEditText.setSelection(hoursRemainingEditText.getText().length());
        }
    };


    /**
	 * Notifies the caller with the result of the plotting of the map location via Geocoding the job address
	 */
	private ValueCallback<GeocodeResponse.GeocodeResult> geocodeResultAction = new ValueCallback<GeocodeResponse.GeocodeResult>()
	{
		@Override
		public void call(GeocodeResponse.GeocodeResult result)
		{
			String streetAddress;
			String cityName;
			String stateName;
			String postalCode;
			String address = "";

			if(result != null && result.geometry != null && result.geometry.location != null &&
						result.geometry.location.latitude != null && result.geometry.location.longitude != null)
			{
				// populate address
				streetAddress = getStreetAddress(result.addressComponents);
				cityName = getCityName(result.addressComponents);
				stateName = getStateName(result.addressComponents);
				postalCode = getPostalCode(result.addressComponents);
				// Builds "street\ncity, state postal, country", e.g. "1 Elm St\nAustin, TX 78701,
				// US".
				address += streetAddress + "\n" + cityName + ", " + stateName + " " + postalCode + ", " + getCountryName(result.addressComponents);
				pendingJob.address = address;

				// plot the static map
				double latitude = result.geometry.location.latitude.doubleValue();
				double longitude = result.geometry.location.longitude.doubleValue();
				pendingJob.latitude = String.valueOf(latitude);
				pendingJob.longitude = String.valueOf(longitude);
				// Writes the formatted address back only when the field is not being edited, so
				// the user's typing is not overwritten.
				if(addressIdle)
				{
					addressTextView.setText(address);
				}

				// reset the flag that the address has been converted to map location for upcoming usage
				isGeocoding = false;

				// notify the waiting submit if any from the map location converiosn
				if(isSubmitPending)
				{
					onGeocodeFinished();
				}
				else
				{
					loadMap(latitude, longitude, streetAddress, cityName, stateName, postalCode);
				}
			}
			else
			{
				// display the error message
				Toast.makeText(getBaseActivity(), getResources().getString(StringRes.geocode_failed_message), Toast.LENGTH_LONG).show();

				// reset the flag that the address has been converted to map location for upcoming usage
				isGeocoding = false;

				// notify the waiting submit if any from the map location conversion
				if(isSubmitPending)
				{
					onGeocodeFinished();
				}
			}
		}
	};

	/**
	 * Notifies the caller with the error to plotting the map location via Geocoding the job address
	 */
	private ValueCallback<Object> geocodeErrorAction = new ValueCallback<Object>()
	{
		@Override
		public void call(Object result)
		{
			logger.logAndReport(TAG, 'e',
						"Failed to get valid Address for Job Entry: " + result.toString(),
						true);
			// display the error message
			Toast.makeText(getBaseActivity(), getResources().getString(StringRes.geocode_failed_message), Toast.LENGTH_LONG).show();

			// reset the flag that the address has been converted to map location for upcoming usage
			isGeocoding = false;

			// notify the waiting submit if any from the map location converiosn
			if(isSubmitPending)
			{
				onGeocodeFinished();
			}
		}
	};

	/**
	 * The Listener for the keypress of the address text input edit
	 */
	private View.OnKeyListener addressKeyListener = new View.OnKeyListener()
	{
		@Override
		public boolean onKey(View v, int keyCode, KeyEvent event)
		{
			switch(keyCode)
			{
				case KeyEvent.KEYCODE_SEARCH:
					if(event.getAction() == KeyEvent.ACTION_UP)
					{
						hideKeyboard();
					}
					// Search and Enter are consumed on both down and up so no newline or action
					// reaches the single-line field; the keyboard is hidden on release.
					return true;
				case KeyEvent.KEYCODE_ENTER:
					if(event.getAction() == KeyEvent.ACTION_UP)
					{
						hideKeyboard();
					}
					return true;
				default:
					break;
			}
			return false;
		}
	};

	private boolean hasSavedAddressAndLocation(PendingJob passedJob)
	{
		// All three values must be non-null and non-empty.
		return (passedJob.address != null && !passedJob.address.isEmpty() && passedJob.latitude != null && !passedJob.latitude.isEmpty() && passedJob.longitude != null && !passedJob.longitude.isEmpty());
	}

	private boolean hasSavedLocation(PendingJob passedJob)
	{
		return (passedJob.latitude != null && !passedJob.latitude.isEmpty() && passedJob.longitude != null && !passedJob.longitude.isEmpty());
	}

	/**
	 * OnClick event for the job map.
	 * <p/>
	 * Opens a chooser to view the job location in a map app.
	 *
	 * @param address   The job address
	 * @param latitude
	 * @param longitude
	 */
	private void setMapClickListener(final String address, final double latitude, final double longitude)
	{
		mapImageView.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View view)
			{
				Intent intent = new Intent(Intent.ACTION_VIEW);
				// Builds a geo: URI centered on the coordinates with the encoded address as the
				// query.
				intent.setData(Uri.parse("geo:" + latitude + "," + longitude + "?q=" + Uri.encode(address)));
				Intent chooser = Intent.createChooser(intent, "");
				getBaseActivity().startActivity(chooser);
			}
		});
	}

	private void populateFields(PendingJob passedJob)
	{
		String title = "";
		if(passedJob.jobName != null)
		{
			title = passedJob.jobName;
		}
		jobNameEditText.setText(title);

		int curr_item_count = 0;
		if(passedJob.technicianCount != null)
		{
			curr_item_count = passedJob.technicianCount;
		}
		technicianCountEditText.setText(String.valueOf(curr_item_count));

		curr_item_count = 0;
		if(passedJob.hoursRemaining != null)
		{
			curr_item_count = passedJob.hoursRemaining;
		}
		hoursRemainingEditText.setText(String.valueOf(curr_item_count));

		String response_date = "";
		if(passedJob.responseDate != null)
		{
			response_date = AppUtils.formatSavedDate(getBaseActivity(), passedJob.responseDate, false);
		}

		// Also covers a stored date that formats to an empty string, which is replaced by today
		// and written back to the job.
		if(response_date.isEmpty())
		{
			setResponseDateToNow();
		}
		else
		{
			responseDateEditText.setText(response_date);
		}

		String notesStr = "";
		if(passedJob.notes != null)
		{
			notesStr = passedJob.notes;
		}
		notesEditText.setText(notesStr);
	}

	/**
	 * Gets the current location of the user and stores the address and image of map in the TextView and ImageView
	 * respectively.
	 * <p/>
	 *
	 * @param current_location The current location of user.
	 * @param decoder          The geocoder to decode the latitude and longitude of current location.
	 */
	private void initJobLocation(LocationTracker current_location, Geocoder decoder)
	{

		// A new job starts with one technician, one hour and today's response date.
		if(!addressIdle)
		{
			technicianCountEditText.setText("1");
			hoursRemainingEditText.setText("1");
			pendingJob.technicianCount = 1;
			pendingJob.hoursRemaining = 1;
			setResponseDateToNow();

			// With location services off no address or map is shown for a new job.
			if(current_location.isLocationEnabled())
			{
				showCurrentLocation(current_location, decoder, false);
			}
			else
			{
				Toast.makeText(getBaseActivity(), "Please turn on location services to show current location.", Toast.LENGTH_LONG).show();
			}
		}
		else
		{
			populateFields(pendingJob);
			initSavedJobLocation(pendingJob, current_location, decoder);
		}
	}

	private void setResponseDateToNow()
	{
		Calendar tempCal = Calendar.getInstance();
		java.util.Date tempDate = tempCal.getTime();

		// save the Date value
		String savedStr = AppUtils.toSavedDate(getBaseActivity(), tempCal);
		pendingJob.responseDate = savedStr;
		String displayStr = AppUtils.toDisplayDate(getBaseActivity(), tempDate);
		responseDateEditText.setText(displayStr);
	}

	/**
	 * Does the reverse geocoding of the job location latitude and longitude using
	 * the provided geocoder.
	 * <p/>
	 * If succeed, gets back the address and displays it in editbox
	 * If error, then logs the error.
	 * <p/>
	 *
	 * @param decoder The geocoder to decode the latitude and longitude of current location.
	 */
	private void reverseGeocode(final Geocoder decoder, final boolean useSavedAddress) throws IOException
	{
		BranchInformationController branchInfoCtlr = ServiceLocator.get(BranchInformationController.class);
		final double latitude = getLatitude(currentLocation, branchInfoCtlr);
		final double longitude = getLongitude(currentLocation, branchInfoCtlr);
		// The blocking lookup runs on the io scheduler when subscribed; the result is
		// delivered on the main thread.
		Observable<List<Address>> address
					= Observable.defer(new Func0<Observable<List<Address>>>()
					{
						@Override
						public Observable<List<Address>> call()
						{
							try
							{
								return Observable.just(decoder.getFromLocation(latitude, longitude, 10));
							}
							catch(IOException e)
							{
								return Observable.<List<Address>>error(e);
							}
						}
					})
								.subscribeOn(Schedulers.io())
								.observeOn(AndroidSchedulers.mainThread());
		addressListObservable = address;
		addressListObservable.subscribe(new rx.Subscriber<List<Address>>()
		{
			@Override
			public void onNext(List<Address> addressList)
			{
				// Assumes at least one result with a first address line; keeps only the part
				// before the first comma as the street, e.g. "12 Main St, Springfield, ..." gives
				// "12 Main St".
				String returnedAddress = addressList.get(0).getAddressLine(0).split(",")[0];
                String cityName = addressList.get(0).getLocality();
				String stateName = addressList.get(0).getAdminArea();
				String postalCode = addressList.get(0).getPostalCode();
				// populate the Text box with the address
				String address = getResources().getString(StringRes.address_format, returnedAddress, cityName, stateName, postalCode);
				// For a saved job the stored address text is kept and only the map is refreshed
				// from the looked-up parts.
				if(!useSavedAddress)
				{
					pendingJob.address = address;
					addressTextView.setText(address);
				}
				else
				{
					addressTextView.setText(pendingJob.address);
				}

				// Deferred until layout because the static map URL is sized from the ImageView's
				// width and height, which are zero before measurement.
				loadMapAfterLayout(latitude, longitude, returnedAddress, cityName, stateName, postalCode);
			}

			@Override
			public void onCompleted()
			{
				logger.log(TAG, 'v', "onComplete/addressListObservable");
			}

			@Override
			public void onError(Throwable e)
			{
				logger.logAndReport(TAG, 'e', e.getMessage(), true);
			}
		});
	}

	private void loadMapAfterLayout(final double latitude, final double longitude, final String jobLocationInternalBranch, final String jobLocationCity, final String jobLocationState, final String jobLocationPostalCode)
	{
		mapImageView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener()
		{
			@SuppressLint("NewApi")
			@Override
			public void onGlobalLayout()
			{
				if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN)
				{
					// One-shot listener: removed on the first layout pass so the map is loaded
					// once per call.
					mapImageView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
				}
				else
				{
					mapImageView.getViewTreeObserver().removeGlobalOnLayoutListener(this);
				}

				loadMap(latitude, longitude, jobLocationInternalBranch, jobLocationCity, jobLocationState, jobLocationPostalCode);
			}
		});
	}

	private void loadMap(double latitude, double longitude, String internalBranch, String city, String state, String postalCode)
	{
		if(getBaseActivity() != null)
		{
			String imageUrl =
						ServiceLocator.get(BranchInformationController.class).buildMapUrl(                                                           latitude,
									longitude,
									internalBranch,
									city,
									state,
									postalCode,
									mapImageView.getWidth(),
									mapImageView.getHeight(),
									getBaseActivity().getResources()
												.getConfiguration().orientation,
									true);
			//propagate the url to the ui
			ServiceLocator.get(GlideImageLoader.class).loadUrlSafely(getBaseActivity(), imageUrl, mapImageView);
			setMapClickListener(internalBranch, latitude, longitude);
		}
	}

	private void initViews()
	{
		jobNameEditText = (EditText) rootView.findViewById(IdRes.job_name_input);
		jobNameEditText.setTypeface(typeface);
		technicianCountEditText = (EditText) rootView.findViewById(IdRes.technician_count_input);
		technicianCountEditText.setTypeface(typeface);
		hoursRemainingEditText = (EditText) rootView.findViewById(IdRes.hours_remaining_input);
		hoursRemainingEditText.setTypeface(typeface);
		notesEditText = (EditText) rootView.findViewById(IdRes.notes_input);
		notesEditText.setTypeface(typeface);
		responseDateEditText = (EditText) rootView.findViewById(IdRes.response_date_input);
		responseDateEditText.setTypeface(typeface);
		addressTextView = (AutoCompleteTextView) rootView.findViewById(IdRes.address_input);
		addressTextView.setOnKeyListener(addressKeyListener);
		// Single-line input that still wraps to at most two lines for display.
		addressTextView.setSingleLine(true);
		addressTextView.setHorizontallyScrolling(false);
		addressTextView.setMaxLines(2);

		PlaceAutocompleteAdapter autoCompleteAdapter = new PlaceAutocompleteAdapter(getBaseActivity(), new Geocoder(getBaseActivity().getApplicationContext()));
		addressTextView.setAdapter(autoCompleteAdapter);
		addressTextView.setTypeface(typeface);
		technicianMinusButton = (ImageView) rootView.findViewById(IdRes.technician_minus_image);
        technicianPlusButton = (ImageView) rootView.findViewById(IdRes.technician_plus_image);
        hoursMinusButton = (ImageView) rootView.findViewById(IdRes.hours_minus_image);
        hoursPlusButton = (ImageView) rootView.findViewById(IdRes.hours_plus_image);
		mapImageView = (ImageView) rootView.findViewById(IdRes.job_map_image);
		nextButton = (Button) rootView.findViewById(IdRes.next_button);
		nextButton.setTypeface(typeface);

		// set up the onclick events
		setUpListeners();
		jobNameEditText.setFocusableInTouchMode(true);
		jobNameEditText.setFocusable(true);
		initJobLocation(ServiceLocator.get(LocationTracker.class), new Geocoder(getBaseActivity(), Locale.getDefault()));
	}

	private void saveJob()
{
	// a job id of 0 means the job has not been saved yet
	if (pendingJob.jobId == 0)
	{
		addJob();
	}
	else
	{
		updateJob();
	}
}

   private void unsubscribeAddJob()
   {
      // Assumes both subscriptions were set by addJob; calling this before that throws
      // NullPointerException.
      addJobErrorSubscription.unsubscribe();
      addJobResultSubscription.unsubscribe();
      ServiceLocator.get(EntitlementPopUp.class).dismiss();
   }

   private void unsubscribeUpdateJob()
   {
      // Assumes both subscriptions were set by updateJob.
      updateJobErrorSubscription.unsubscribe();
      updateJobResultSubscription.unsubscribe();
      ServiceLocator.get(EntitlementPopUp.class).dismiss();
   }

	private void updateJob()
	{
		// Subscriptions are made before the request so a result emitted right after the call is
		// not missed.
		subscribeUpdateJobErrors();
		subscribeUpdateJobResults();
		ServiceLocator.get(EntitlementPopUp.class).show(getBaseActivity());
		nextButton.setEnabled(false);
		scanInventoryRepository.updateInventoryJob(pendingJob);
	}

	private void subscribeUpdateJobErrors()
	{
		updateJobErrorSubscription = scanInventoryRepository.updateJobError.subscribeOn(AndroidSchedulers.mainThread()).subscribe(new ValueCallback<Object>()
		{
			@Override
			public void call(Object responseObject)
			{
				unsubscribeUpdateJob();
				scanInventoryRepository.flagSubject.onNext(false);
				Toast.makeText(getBaseActivity(),
                      getString(StringRes.save_job_failed_message),
                      Toast.LENGTH_SHORT).show();
				getBaseActivity().onBackPressed();
			}
		});
	}

	private void subscribeUpdateJobResults()
	{
		updateJobResultSubscription = scanInventoryRepository.updateJobSuccess.subscribeOn(AndroidSchedulers.mainThread()).subscribe(new ValueCallback<Object>()
		{
			@Override
			public void call(Object responseObject)
			{
			    unsubscribeUpdateJob();
                scanInventoryRepository.flagSubject.onNext(true);
                getBaseActivity().onBackPressed();
			}
		});
	}

	/**
	 * Requests the location for the provided address and keeps track of the address object
	 * conversion and error
	 *
	 * @param address
	 */
	private void geocodeAddress(String address)
	{
		// Each call drops the previous subscriptions before subscribing again; they are also
		// released in onPause.
		if(geocodeResultSubscription != null)
		{
			geocodeResultSubscription.unsubscribe();
		}
		if(geocodeErrorSubscription != null)
		{
			geocodeErrorSubscription.unsubscribe();
		}
		geocodeResultSubscription = searchController.geocodeResult.subscribeOn(AndroidSchedulers.mainThread()).subscribe(geocodeResultAction);
		geocodeErrorSubscription = searchController.geocodeError.subscribeOn(AndroidSchedulers.mainThread()).subscribe(geocodeErrorAction);
		searchController.searchAddressForLatLong(address);
	}

	/**
	 * Shows the address and map of a saved job from its stored location, or geocodes
	 * its stored address when no location was saved.
	 *
	 * @param jobToPick
	 * @param current_location The current location of user.
	 * @param decoder          The geocoder to decode the latitude and longitude of current location.
	 */
	private void initSavedJobLocation(PendingJob jobToPick, LocationTracker current_location, Geocoder decoder)
	{
		// Stored address and coordinates: shows the map and keeps the stored address text.
		if(hasSavedAddressAndLocation(jobToPick))
		{
			showCurrentLocation(current_location, decoder, true);
		}
		else if(hasSavedLocation(jobToPick))
		{
			// Coordinates only: the address is filled from the reverse-geocoded location.
			showCurrentLocation(current_location, decoder, false);
		}
		else
		{
			// check if job address is available to geocode it
			if(jobToPick.address != null && !jobToPick.address.isEmpty())
			{
				// let's geocode the address and get a map location out of it
				geocodeAddress(jobToPick.address);
			}
			else
			{
				Toast.makeText(getBaseActivity(), "No Address was entered when the job was created.", Toast.LENGTH_SHORT).show();
			}
		}
	}

	private void subscribeAddJobErrors()
	{
	   addJobErrorSubscription = scanInventoryRepository.createJobError.subscribeOn(AndroidSchedulers.mainThread()).subscribe(new ValueCallback<Object>()
	   {
		   @Override
		   public void call(Object responseObject)
		   {
			   unsubscribeAddJob();
               Toast.makeText(getBaseActivity(),
                     getString(StringRes.save_job_failed_message),
                     Toast.LENGTH_SHORT).show();
                scanInventoryRepository.flagSubject.onNext(false);
                getBaseActivity().onBackPressed();
		   }
	   });
	}

   private void addJob()
   {
        subscribeAddJobErrors();
        subscribeAddJobResults();
        ServiceLocator.get(EntitlementPopUp.class).show(getBaseActivity());
        nextButton.setEnabled(false);
        scanInventoryRepository.createInventoryJob(pendingJob);
   }

   private void subscribeAddJobResults()
   {
      addJobResultSubscription = scanInventoryRepository.createJobSuccess.subscribeOn(AndroidSchedulers.mainThread()).subscribe(new ValueCallback<Object>()
      {
         @Override
         public void call(Object responseObject)
         {
            unsubscribeAddJob();
            // A null response is treated as a failed save.
            if (responseObject != null)
            {
               Integer newJobId = ((PendingJob) responseObject).jobId;
               // When opened from the need-items flow the new id is handed back through the
               // repository and this screen closes; otherwise the scan screen is opened for the
               // new job.
               if (!fromNeedItems)
               {
                  Intent intent = new Intent(getBaseActivity(), ScanAndStockFragmentActivity.class);
                  intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
                  // setFlags replaces the earlier value, so only FLAG_ACTIVITY_NEW_TASK is in
                  // effect: the truck list stays below, and this screen (opened with
                  // FLAG_ACTIVITY_NO_HISTORY) leaves the back stack.
                  intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                  intent.putExtra("currentFragment", "scanAndStock");
                  intent.putExtra("stockListIdKey", stockListId);
                  intent.putExtra("stockListNameKey", stockListName);
                  intent.putExtra("stockListTypeKey", stockListType);
                  intent.putExtra("stockListJobIdKey", newJobId);
                  Bundle commonBundleForAllScanAndStockItems = new Bundle();
                  commonBundleForAllScanAndStockItems.
                        putParcelableArrayList("stockConduitSupplierBranchInfo",
                              supplierBranchInfo);

                  intent.putExtra("commonBundleForAllScanAndStockItems", commonBundleForAllScanAndStockItems);
                  startActivity(intent);
               }
               else
               {
                  // The new id is published before the saved event so listeners reacting to the
                  // event can already read it.
                  scanInventoryRepository.countSubject.onNext(newJobId);
                  scanInventoryRepository.flagSubject.onNext(true);
                  getBaseActivity().onBackPressed();
               }
            }
            else
            {
               Toast.makeText(getBaseActivity(),
                     getString(StringRes.save_job_failed_message),
                     Toast.LENGTH_SHORT).show();
               getBaseActivity().onBackPressed();
            }
         }
      });
   }

    /**
	 * register click events for each element on the screen
	 */
	private void setUpListeners()
	{
		technicianMinusButton.setOnClickListener(technicianMinusClickListener);
        technicianPlusButton.setOnClickListener(technicianPlusClickListener);
        hoursMinusButton.setOnClickListener(hoursMinusClickListener);
        hoursPlusButton.setOnClickListener(hoursPlusClickListener);
		// The text streams skip their first emission, so the value already in the field when
		// subscribing is not treated as user input.
		nextButton.setOnClickListener(nextClickListener);

        // Geocodes the address once 3 or more characters are entered and typing
        // pauses for a second
        ObservableSubscriber.textChanges(addressTextView)
                    .skip(1)
                    .map(toStringMapper)
                    .filter(minimumAddressLengthFilter)
                    .distinctUntilChanged()
                    .debounce(1L, TimeUnit.SECONDS)
                    .subscribe(addressTextAction);
        FocusObservables.focusChanges(addressTextView).skip(1).subscribe(addressFocusAction);

		responseDateEditText.setOnClickListener(responseDateClickListener);

		ObservableSubscriber.textChanges(jobNameEditText).skip(1).subscribe(jobNameTextAction);
		ObservableSubscriber.textChanges(notesEditText).skip(1).subscribe(notesTextAction);

		ObservableSubscriber.textChanges(technicianCountEditText).skip(1).map(toStringMapper).subscribe(technicianCountTextAction);
		ObservableSubscriber.textChanges(hoursRemainingEditText).skip(1).map(toStringMapper).subscribe(hoursRemainingTextAction);
	}

	private void hideKeyboard()
	{
		InputMethodManager imm = (InputMethodManager) getBaseActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(rootView.getWindowToken(), 0);
	}

	private double getLatitude(Location currentLocation, BranchInformationController branchInfoCtlr)
	{
		if(currentLocation != null)
		{
			return currentLocation.getLatitude();
		}
		else
		{
			if(branchInfoCtlr.hasValidBranch())
			{
				return branchInfoCtlr.getPreferredBranch().latitude;
			}
			else
			{
				// Fallback used only when there is neither a device location nor a selected
				// branch; it must be paired with the longitude fallback in getLongitude.
				return 35.97030d;
			}
		}
	}

	private double getLongitude(Location currentLocation, BranchInformationController branchInfoCtlr)
	{
		if(currentLocation != null)
		{
			return currentLocation.getLongitude();
		}
		else
		{
			if(branchInfoCtlr.hasValidBranch())
			{
				return branchInfoCtlr.getPreferredBranch().longitude;
			}
			else
			{
				// Paired with the latitude fallback in getLatitude; change both together.
				return -78.87539d;
			}
		}
	}

	public String getStateName(List<GeocodeResponse.AddressComponent> results)
	{
		return GeocodeResponse.extractAdminArea(results);
	}

	public String getPostalCode(List<GeocodeResponse.AddressComponent> results)
	{
		return GeocodeResponse.extractPostalCode(results);
	}


	/**
	 * Returns the truck job information layout.
	 */
	@Override
	protected int getLayoutId()
	{
		return ViewIds.truck_job_information_fragment_layout;
	}

	/**
	 * Creates Date Picker
	 *
	 */
	void showDatePicker()
	{
		Calendar oldCal = null;
		// A null stored date starts the picker at today; otherwise it starts at the parsed stored
		// date.
		if(pendingJob.responseDate != null)
		{
			oldCal = AppUtils.parseSavedDate(getBaseActivity(), pendingJob.responseDate);
		}
		else
		{
			oldCal = Calendar.getInstance();
		}
		new DateTimePickerDialog(getBaseActivity(), new DateTimePickerDialog.Listener()
		{
			@Override
			public void onDateTimeSet(Dialog dialog, Calendar calendarPicked, Date datePicked,
						  int hour, String minuteString, String minuteStringShort, int day, int month,
						  String monthLongString, String monthShortStringLocale, int weekDay, int period, int year,
						  int hourSet, String weekDayStringShort)
			{
				String displayStr = AppUtils.toDisplayDate(getBaseActivity(), datePicked);

				// save the Date value
				String savedStr = AppUtils.toSavedDate(getBaseActivity(), calendarPicked);
				pendingJob.responseDate = savedStr;
				responseDateEditText.setText(displayStr);
			}

			@Override
			public void onClear()
			{
			}

			@Override
			public void onCancel()
			{
			}
		}).setTimeEditable(false) //Whether user can change time
				.setInitialCalendar(oldCal)
				.show();
	}

	/**
	 * Shows an AlertDialog to enter the Job Name.
	 */
	void showJobNameRequiredDialog()
	{
		Context context = getBaseActivity();
		MaterialDialogs.showDialog(context, StringRes.job_name_required_title, StringRes.job_name_required_message);
	}

	public void onGeocodeFinished()
	{
		isSubmitPending = false;
		saveJob();
	}

	@Override
	public void onAttach(Context context)
	{
		super.onAttach(context);

		// mark the fragment as attached
		isAttached = true;
	}

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		// The host activity must implement StringEventListener or this cast throws
		// ClassCastException.
		fragmentListener = (StringEventListener) getBaseActivity();
		typeface = FontLoader.getTypeface(getBaseActivity());
		locationTracker = ServiceLocator.get(LocationTracker.class);
		logger = ServiceLocator.get(Logger.class);
		searchController = ServiceLocator.get(SearchController.class);
		scanInventoryRepository = ServiceLocator.get(ScanInventoryRepository.class);

		// getArguments() must be non-null; this fragment always expects arguments.
		fromNeedItems = getArguments().getBoolean("fromNeedItems", false);
		supplierBranchInfo = getArguments().getParcelableArrayList("stockConduitSupplierBranchInfo");

        if (getArguments().get("stockListPendingJobKey") != null)
        {
            //if the fragment is started because user clicked on an existing truck job from the
            // list of saved truck jobs, then pending job was passed from calling activity and needs to get updated
            pendingJob = (PendingJob) getArguments().getParcelable("stockListPendingJobKey");
            // Marks an existing job: initJobLocation then shows its saved fields and location
            // instead of defaults, and the address is not geocoded until the field gains focus.
            addressIdle = true;
        }
        else
        {
            // otherwise a new pending job is created for the passed stock list
            stockListId = getArguments().getInt("stockListIdKey");
            stockListName = getArguments().getString("stockListNameKey");
            stockListType = getArguments().getString("stockListTypeKey");
            // Defaults to 0 when absent, which saveJob reads as a job not yet saved.
            stockListJobId = getArguments().getInt("stockListJobIdKey", 0);
            pendingJob = new PendingJob(stockListJobId);
            pendingJob.listId = stockListId;
        }
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle bundle)
	{
		rootView = inflater.inflate(getLayoutId(), container, false);
		initViews();
		return rootView;
	}

	@Override
	public void onDestroy()
	{
	    super.onDestroy();

		// Let listeners know this screen is about to get destroyed
        scanInventoryRepository.flagSubject.onNext(false);
   }

	@Override
	public void onDetach()
	{
		super.onDetach();

		// mark the fragment as detached
		isAttached = false;
	}

	@Override
	public void onPause()
	{
		super.onPause();
		// Paired with onSecond in onResume so the host knows when this screen leaves and returns.
		fragmentListener.onFirst(TAG);

		// Subscriptions may still be null if the screen is paused before they were made.
		if(locationSubscription != null)
		{
			locationSubscription.unsubscribe();
		}
		if(geocodeErrorSubscription != null)
		{
			geocodeErrorSubscription.unsubscribe();
		}
		if(geocodeResultSubscription != null)
		{
			geocodeResultSubscription.unsubscribe();
		}
	}

	@Override
	public void onResume()
	{
		super.onResume();
		fragmentListener.onSecond(TAG);
		locationSubscription = locationTracker.locationSubject.subscribe(new ValueCallback<Location>()
		{
			@Override
			public void call(Location location)
			{
				currentLocation = location;
			}
		});

		// reset some subscriptions memory in case if a returning back to this fragment
		if(isSubmitPending)
		{
			nextButton.setEnabled(true);
		}
		isGeocoding = false;
		isSubmitPending = false;

		// register for Analytics
		Analytics.trackScreen("Stock Truck Job");
	}

	public String getStreetAddress(List<GeocodeResponse.AddressComponent> results)
	{
		return GeocodeResponse.buildStreetAddress(results);
	}

	public String getCityName(List<GeocodeResponse.AddressComponent> results)
	{
		return GeocodeResponse.extractLocality(results);
	}

	public String getCountryName(List<GeocodeResponse.AddressComponent> results)
	{
		return GeocodeResponse.extractCountry(results);
	}

	/**
	 * Gets the current location of the user and stores the address and image of map in the TextView and ImageView
	 * respectively.
	 * <p/>
	 *
	 * @param current_location   The current location of user.
	 * @param useCurrentLocation Whether the saved job address is shown instead of the reverse-geocoded one
	 * @param decoder            The geocoder to decode the latitude and longitude of current location.
	 */
	public void showCurrentLocation(LocationTracker current_location, Geocoder decoder, boolean useCurrentLocation)
	{

		// A new job uses the device location: the last known one when no fix is stored yet. A
		// saved job rebuilds a Location from its stored latitude and longitude strings, which
		// throws NumberFormatException if either is not a number.
		if(currentLocation == null && !addressIdle)
		{
			currentLocation = current_location.getLastLocation();
		}
		else if(addressIdle)
		{
			// The job name is passed only as the Location provider label; only the coordinates set
			// below are read later.
			currentLocation = new Location(pendingJob.jobName);
			currentLocation.setLongitude(Double.parseDouble(pendingJob.longitude));
			currentLocation.setLatitude(Double.parseDouble(pendingJob.latitude));
		}

		try
		{
			reverseGeocode(decoder, useCurrentLocation);

		}
		catch(IOException e)
		{
			logger.logAndReport(TAG, 'e', e.toString(), true);
			Log.e(TAG, "Not getting location", e);

		}
		catch(IllegalArgumentException e)
		{
			logger.logAndReport(TAG,
						'e',
						e.toString(),
						true);
			Log.e(TAG, "latitude and longitude are not value." +
						"Latitude = " +
						currentLocation.getLatitude() +
						", Longitude = " +
						currentLocation.getLongitude(), e);

		}
	}
}
