/*
 * A fragment card that shows one branch: its name, address, distance, today's hours, an hours
 * label and a static map image. Taps on the container, name, address and hours open the
 * branch-details screen with the branch id. The search button opens branch lookup, and the
 * directions text and the map open a geo: intent in an external maps app. Branch data may arrive
 * before or after the views exist: setBranchInfo refreshes only once nameView is set, and
 * onCreateView calls updateViews itself. onCreate fetches the services from the locator, and
 * onCreateView relies on them.
 */
package com.es.CEdev.adapters.cards;

import app.services.BranchInformationController;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.es.CEdev.framework.BaseFragment;
import com.selveno.domain.models.branchInformation.DataBranchInformation;

import java.text.ParseException;
import java.util.Calendar;

import logging.Logger;

import app.util.FontLoader;
import app.util.GlideImageLoader;
import app.util.LocationTracker;
import app.util.AppUtils;

import resources.IdRes;
import app.resources.ViewIds;
import resources.StringRes;

import app.navigation2.NavigationIntents;

public class NearestBranchCardViewTab extends BaseFragment {
	private ImageView mapView, searchButton;
	private Activity activity;
	private TextView addressView, nameView, directionsView, hoursView,
			statusView, todayHoursView;
	private ConstraintLayout container;
	/**
	 * Supplies address normalization, distance text, hours text and the map URL.
	 */
	public BranchInformationController detailsHelper;
	public DataBranchInformation branchInfo;
	private Typeface typeface;
	private View rootView;

	@Override
	protected int getLayoutId() {
		return ViewIds.nearestBranchCard;
	}

	/**
	 * A non-null nameView is the signal that onCreateView has already run.
	 */
	public void setBranchInfo(DataBranchInformation branchInfo) {
		this.branchInfo = branchInfo;

		if (nameView != null)
			updateViews();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		typeface = FontLoader.loadTypeface(getActivity());
		// Cached for the click listeners and for resource lookups in updateViews.
		this.activity = getActivity();
		detailsHelper = koin.locator.ServiceLocator.get(BranchInformationController.class);

		LocationTracker locationTracker = koin.locator.ServiceLocator.get(LocationTracker.class);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		rootView = inflater.inflate(getLayoutId(), container, false);

		this.container = rootView.findViewById(IdRes.branchCardContainer);
		this.container.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Without branch data there is no id to pass, so the tap does nothing.
				if (branchInfo == null)
					return;
				Intent intent = koin.locator.ServiceLocator.get(NavigationIntents.class).createIntent(activity);
				intent.putExtra("currentFragment","branchDetails");
				intent.putExtra("branchDetailsId",branchInfo.branchId);
				activity.startActivity(intent);
			}
		});

		nameView = rootView.findViewById(IdRes.branchName);
		nameView.setTypeface(typeface);
		nameView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (branchInfo == null)
					return;
				Intent intent = koin.locator.ServiceLocator.get(NavigationIntents.class).createIntent(activity);
				intent.putExtra("currentFragment","branchDetails");
				intent.putExtra("branchDetailsId",branchInfo.branchId);
				activity.startActivity(intent);
			}
		});

		addressView = rootView.findViewById(IdRes.branchAddress);
		addressView.setTypeface(typeface);
		addressView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (branchInfo == null)
					return;
				Intent intent = koin.locator.ServiceLocator.get(NavigationIntents.class).createIntent(activity);
				intent.putExtra("currentFragment","branchDetails");
				intent.putExtra("branchDetailsId",branchInfo.branchId);
				activity.startActivity(intent);
			}
		});
		// The normalized result replaces branchInfo before updateViews reads it. Data handed in
		// later through setBranchInfo does not go through this step.
		branchInfo = detailsHelper.normalizeBranchAddress(branchInfo);

		statusView = rootView.findViewById(IdRes.branchDistance);
		statusView.setTypeface(typeface);

		directionsView = rootView.findViewById(IdRes.branchDirections);
		directionsView.setTypeface(typeface);
		directionsView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				openDirections();
			}
		});

		todayHoursView = rootView.findViewById(IdRes.branchTodayHours);
		todayHoursView.setTypeface(typeface);

		hoursView = rootView.findViewById(IdRes.branchHours);
		hoursView.setTypeface(typeface);
		hoursView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (branchInfo == null)
					return;
				Intent intent = koin.locator.ServiceLocator.get(NavigationIntents.class).createIntent(activity);
				intent.putExtra("currentFragment","branchDetails");
				intent.putExtra("branchDetailsId",branchInfo.branchId);
				activity.startActivity(intent);
			}
		});

		searchButton = rootView.findViewById(IdRes.branchSearch);
		searchButton.setOnClickListener(lookupClickListener);

		mapView = rootView.findViewById(IdRes.branchMap);
		mapView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				openDirections();
			}
		});

		updateViews();

		return rootView;
	}

	/**
	 * Built at construction, so it exists before onCreateView attaches it; it opens lookup with no
	 * branch id.
	 */
	private View.OnClickListener lookupClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			Intent intent = koin.locator.ServiceLocator.get(NavigationIntents.class).createIntent(activity);
			intent.putExtra("currentFragment","branchLookup");
			activity.startActivity(intent);
		}
	};

	/**
	 * Open directions to the current branch in the available maps app (if any).
	 */
	private void openDirections() {
		if (branchInfo == null)
			return;
		Intent intent = new Intent(Intent.ACTION_VIEW);

		// For latitude 40.1, longitude -75.2 and address "1 Main St" this gives
		// "geo:40.1,-75.2?q=1%20Main%20St".
		intent.setData(Uri.parse("geo:" + branchInfo.latitude + ","
				+ branchInfo.longitude + "?q="
				+ Uri.encode(branchInfo.address.getFullAddress())));
		try{
			activity.startActivity(intent);
		} catch (ActivityNotFoundException e){
			koin.locator.ServiceLocator.get(Logger.class).log("NearestBranchCard",'e',e.getMessage(),true);
		}
	}

	/**
	 * Set all the various views to the newly-selected branch address.
	 */
	private void updateViews() {
		// With no data the views keep whatever text the layout gave them.
		if (branchInfo == null)
			return;

		nameView.setText(branchInfo.branchName);
		addressView.setText(branchInfo.address.getFullAddress());

		String hour2 = activity.getResources().getString(StringRes.hoursLabel);
		String hour1 = activity.getResources().getString(StringRes.hoursDetail);
		// The label and detail strings are combined by the format pattern that AppUtils returns.
		String fullHours = String.format(AppUtils.getCombinedFormat(activity), hour2, hour1);
		hoursView.setText(fullHours);

		statusView.setText(detailsHelper.formatBranchDistance(branchInfo));

		try {
			Calendar now = Calendar.getInstance();
			// Calendar numbers the days 1 (Sunday) to 7 (Saturday); a ParseException leaves
			// today's hours text unchanged.
			int day = now.get(Calendar.DAY_OF_WEEK);
			String hours = detailsHelper.formatAddress(activity, day, branchInfo,
					true);
			todayHoursView.setText(hours);
		} catch (ParseException e) {
			e.printStackTrace();
		}

		// now wait for map to be sized before we can attempt to load it
		rootView.getViewTreeObserver().addOnGlobalLayoutListener(
				new ViewTreeObserver.OnGlobalLayoutListener() {
					@Override
					public void onGlobalLayout() {
						rootView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
						String url = detailsHelper.buildBranchMapUrl(
								branchInfo, mapView.getWidth(),
								mapView.getHeight(),activity.getResources().getConfiguration().orientation,true);

						GlideImageLoader loader = koin.locator.ServiceLocator.get(GlideImageLoader.class);
						loader.loadUrlSafely(activity,url, mapView);
					}
				});
	}
}
