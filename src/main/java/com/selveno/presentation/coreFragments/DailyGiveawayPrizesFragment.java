/*
 * Shows one giveaway prize from a list passed in the fragment arguments and lets the user switch
 * to the prize for another date. onCreate reads the prize list and its helpers, and onCreateView
 * asks DailyGiveawayPresenter for the prize active today, then bindViews fills the views from
 * currentPrize. Tapping the date row rebuilds dates from the prizes and opens a list dialog.
 * Picking an entry re-queries the presenter with that entry's Calendar and binds the views again.
 * Tapping the action text opens the brand's claim URL in WebViewActivity.
 */
package com.selveno.presentation.coreFragments;

import app.services.DailyGiveawayPresenter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.URLUtil;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.es.CEdev.framework.BaseFragment;
import com.selveno.presentation.activity.WebViewActivity;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import kotlin.Unit;

import app.util.MaterialDialogs;
import app.util.FontLoader;
import app.util.GlideImageLoader;
import app.util.AppUtils;

import app.domain.Brand2;

import koin.locator.ServiceLocator;

import app.api.StringEventListener;

import resources.IdRes;
import resources.StringRes;
import app.resources.ViewIds;

import app.functional.Function1;

import giveaway.GiveawayModels;
import giveaway.GiveawayPrize;

import app.config.AppConfig;

public class DailyGiveawayPrizesFragment extends BaseFragment {

	private Context context;
	private View rootView;
	private TextView nameText;
	private TextView dateText;
	private TextView subtitleText;
	private TextView descriptionText;
	private TextView promoCodeText;
	private TextView actionText;
	private ImageView prizeImage;
	private LinearLayout dateContainer;
	private Typeface boldFont;
	private Typeface codeFont;

	private GiveawayModels.Prizes giveawayArgs;
	private GiveawayPrize currentPrize;
	private StringEventListener host;
	private GlideImageLoader imageLoader;
	private ArrayList<PrizeDate> dates;

	private DailyGiveawayPresenter prizeService;

	/**
	 * Does nothing when the brand's claim URL fails URLUtil.isValidUrl, so an empty or malformed
	 * URL never opens the web view.
	 */
	private View.OnClickListener claimClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View view) {
			Intent intent = new Intent(context, WebViewActivity.class);
			String url = DailyGiveawayPrizesFragment.this.resolveClaimUrl();
			if (URLUtil.isValidUrl(url)) {
				intent.putExtra("urlString", url);
				intent.putExtra("source", "Form_Claims");
				context.startActivity(intent);
			}
		}
	};


	/**
	 * Parses an ISO-style UTC timestamp and hands it to formatDisplayDate; a string that does not
	 * match the pattern yields an empty label instead of throwing.
	 */
	private String formatIsoDate(String isoDate) {
		try {
			SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", AppUtils.getLocaleForContext(context));
			return formatDisplayDate(format.parse(isoDate));
		} catch (ParseException parseException) {
			parseException.printStackTrace();
			return "";
		}
	}

	// Appends the ordinal suffix to the day of month
	private String formatDisplayDate(Date date) {
		SimpleDateFormat sdf = new SimpleDateFormat("EEEE, MMMM d", AppUtils.getLocaleForContext(context));
		String formatted = sdf.format(date);
		// The day is the last part of the formatted string, so its trailing digits decide the
		// suffix: 1 gives "1st", 22 gives "22nd", 3 gives "3rd", and 11, 12 and 13 are caught here
		// so they give "11th", "12th" and "13th" rather than "st", "nd" or "rd".
		boolean teens = formatted.endsWith("11") || formatted.endsWith("12") || formatted.endsWith("13");
		if (!teens && formatted.endsWith("1")) {
			formatted += "st";
		} else if (!teens && formatted.endsWith("2")) {
			formatted += "nd";
		} else if (!teens && formatted.endsWith("3")) {
			formatted += "rd";
		} else {
			formatted += "th";
		}
		return formatted;
	}

	/**
	 * Relies on PrizeDate.toString returning the label, so the list order matches dates and a
	 * dialog index maps straight back to dates.
	 */
	private List<String> collectDateLabels() {
		List<String> labels = new ArrayList<>();
		for (PrizeDate prizeDate : dates) {
			labels.add(prizeDate.toString());
		}
		return labels;
	}

	/**
	 * Recreates dates from every prize on each call. A parse failure ends the loop, so only the
	 * entries parsed before the bad date are kept, and the dialog then offers fewer choices.
	 */
	private void buildPrizeDates() {
		dates = new ArrayList<>();
		try {
			SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", AppUtils.getLocaleForContext(context));
			for (GiveawayPrize prize : giveawayArgs.prizes) {
				Date date = format.parse(prize.date);
				Calendar calendar = Calendar.getInstance();
				calendar.setTime(date);
				// Keeps both the display label and a Calendar, because the selection callback
				// passes the Calendar to findActiveGiveaway.
				dates.add(new PrizeDate(formatDisplayDate(date), calendar));
			}
		} catch (ParseException parseException) {
			parseException.printStackTrace();
		}
	}

	/**
	 * Picks the claim URL for the configured brand, case-insensitively. Any unmatched brand falls
	 * back to the CE URL.
	 */
	private String resolveClaimUrl() {
		// Checks run in a fixed order and the first brand that matches wins.
		if (AppConfig.brandCode.equalsIgnoreCase(Brand2.CE.toString())) {
			return currentPrize.claimUrls.ce;
		}
		if (AppConfig.brandCode.equalsIgnoreCase(Brand2.BK.toString())) {
			return currentPrize.claimUrls.bk;
		}
		if (AppConfig.brandCode.equalsIgnoreCase(Brand2.GM.toString())) {
			return currentPrize.claimUrls.gm;
		}
		if (AppConfig.brandCode.equalsIgnoreCase(Brand2.ECM.toString())) {
			return currentPrize.claimUrls.ecm;
		}
		if (AppConfig.brandCode.equalsIgnoreCase(Brand2.FCS.toString())) {
			return currentPrize.claimUrls.fcs;
		}
		if (AppConfig.brandCode.equalsIgnoreCase(Brand2.HC.toString())) {
			return currentPrize.claimUrls.hc;
		}
		if (AppConfig.brandCode.equalsIgnoreCase(Brand2.HM.toString())) {
			return currentPrize.claimUrls.hm;
		}
		return currentPrize.claimUrls.ce;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// The host activity must implement StringEventListener, since the cast fails otherwise.
		context = getHostActivity();
		host = (StringEventListener) getHostActivity();
		prizeService = ServiceLocator.get(DailyGiveawayPresenter.class);
		boldFont = FontLoader.getBoldFont(context);
		codeFont = FontLoader.getCodeFont(context);
		imageLoader = new GlideImageLoader(context);
		// Stays null when no arguments are set, but onCreateView reads giveawayArgs.prizes, so the
		// "dailyGiveawayPrizes" argument has to be supplied.
		giveawayArgs = getArguments() != null ? (GiveawayModels.Prizes) getArguments().get("dailyGiveawayPrizes") : null;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		rootView = super.onCreateView(inflater, container, savedInstanceState);
		// The prize shown first is whichever the presenter picks for the current moment.
		currentPrize = prizeService.findActiveGiveaway(giveawayArgs.prizes, Calendar.getInstance());
		bindViews();
		return rootView;
	}

	@Override
	public void onPause() {
		super.onPause();
		// Reports this fragment's name to the host on each pause, as onResume does through
		// onSecond.
		host.onFirst("DailyGiveawayPrizesFragment");
	}

	@Override
	public void onResume() {
		super.onResume();
		host.onSecond("DailyGiveawayPrizesFragment");
	}

	@Override
	protected int getLayoutId() {
		return ViewIds.fragmentDailyGiveawayPrizes;
	}

	/**
	 * Runs on first view creation and again after every date choice. It re-looks up each view and
	 * reassigns the text, fonts and listeners from whatever currentPrize now holds.
	 */
	private void bindViews() {
		nameText = rootView.findViewById(IdRes.prizeName);
		nameText.setTypeface(boldFont);
		nameText.setText(currentPrize.nameStart + " " + currentPrize.nameEnd);

		dateContainer = rootView.findViewById(IdRes.dateContainer);
		TextView dateArrow = rootView.findViewById(IdRes.dateArrow);
		dateArrow.setTypeface(boldFont);
		dateContainer.setOnClickListener(dateClickListener);

		dateText = rootView.findViewById(IdRes.dateText);
		dateText.setTypeface(boldFont);
		dateText.setText(formatIsoDate(currentPrize.date));

		subtitleText = rootView.findViewById(IdRes.subtitleText);
		subtitleText.setTypeface(boldFont);
		// An empty subtitle leaves the field blank; otherwise the localized prefix, a space and
		// the subtitle are shown.
		subtitleText.setText(currentPrize.subtitle.isEmpty()
			? ""
			: getResources().getString(StringRes.subtitlePrefix) + " " + currentPrize.subtitle);

		promoCodeText = rootView.findViewById(IdRes.promoCodeText);
		promoCodeText.setTypeface(codeFont);
		promoCodeText.setText(currentPrize.promoCode);

		descriptionText = rootView.findViewById(IdRes.descriptionText);
		descriptionText.setTypeface(boldFont);
		descriptionText.setText(currentPrize.description);

		actionText = rootView.findViewById(IdRes.actionText);
		actionText.setTypeface(boldFont);
		// Fills the action format string with the promo code upper-cased in the default locale.
		actionText.setText(String.format(getResources().getString(StringRes.actionFormat), currentPrize.promoCode.toUpperCase(Locale.getDefault())));
		actionText.setVisibility(View.VISIBLE);
		actionText.setOnClickListener(claimClickListener);

		prizeImage = rootView.findViewById(IdRes.prizeImage);
		String imageUrl = currentPrize.imagePath;
		// A bare image path gets the fixed image-server prefix put in front. A path that already
		// contains that prefix, compared after lower-casing, is used unchanged.
		if (!imageUrl.toLowerCase(Locale.getDefault()).contains("http://s7d2.scene7.com/is/image/exampleco/")) {
			imageUrl = "http://s7d2.scene7.com/is/image/exampleco/" + currentPrize.imagePath;
		}
		if (URLUtil.isValidUrl(imageUrl)) {
			imageLoader.loadUrlSafely(context, imageUrl, prizeImage);
		}
	}

	/**
	 * The index is the position tapped in the dialog, which lines up with dates because the labels
	 * were built from it just before.
	 */
	private Function1<Integer, Unit> createDateSelectionCallback() {
		return new Function1<Integer, Unit>() {
			@Override
			public Unit invoke(Integer index) {
				currentPrize = prizeService.findActiveGiveaway(giveawayArgs.prizes, dates.get(index).calendar);
				bindViews();
				// Returns null to satisfy the Unit return type.
				return null;
			}
		};
	}

	/**
	 * Pairs the label shown in the dialog with the Calendar used to look up that day's prize.
	 */
	class PrizeDate {

		public Calendar calendar;
		public String label;

		public PrizeDate(String label, Calendar calendar) {
			this.label = label;
			this.calendar = calendar;
		}

		public String toString() {
			return label;
		}
	}

	private View.OnClickListener dateClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View view) {
			// Dates are rebuilt on every tap, so each dialog reflects the current giveawayArgs.
			buildPrizeDates();
			List<String> labels = collectDateLabels();
			MaterialDialogs.showListDialog(getHostActivity(), StringRes.dateDialogTitle, labels, createDateSelectionCallback());
		}
	};
}
