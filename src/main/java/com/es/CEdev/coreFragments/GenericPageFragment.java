/*
 * Shows one landing page as a pull-to-refresh feed whose header row holds a search bar and an
 * auto-advancing banner pager. Callers set pageLayout and call refreshContent, which pushes the
 * layout into the LandingFeedAdapter and takes the banners from the layout's "banner" module. The
 * adapter's viewSubject hands over the header view, and only after that can the search bar and
 * banner methods touch their views. Banner auto-scroll is a chain of delayed Handler messages that
 * runs only while the fragment is resumed. The host activity must implement both listener
 * interfaces: it is told when the page is shown and is asked to reload it on refresh.
 */
package com.es.CEdev.coreFragments;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import androidx.viewpager.widget.ViewPager;

import app.api.StringEventListener;
import app.api.StringResultListener;
import app.base.BaseActivity2;
import app.data.BaseViewModel;
import app.giveaway.ui.BannerPagerAdapter;
import app.giveaway.ui.LandingFeedAdapter;
import resources.IdRes;
import resources.StringRes;
import app.resources.ViewIds;
import app.util.AppPreferences;
import app.util.AppUtils;
import app.util.CardOptions;
import app.util.FontLoader;

import com.es.CEdev.activities.landingPages.LandingPageActivity;
import com.es.CEdev.framework.BaseFragment;
import com.google.android.material.tabs.TabLayout;
import com.selveno.domain.models.bannerModels.BannerData;
import com.selveno.domain.models.bannerModels.BannerModel;
import com.selveno.domain.models.genericLayout.SuccessGenericLayout;

import logging.Logger;

import network.NetworkChecker;

import subjects.BehaviorSubject2;

import app.domain.LandingType;

import koin.locator.ServiceLocator;

import rx.Subscription;

import rx.functions.Action1;

import java.util.ArrayList;
import java.util.List;

/**
 * Implementing OnRefreshListener sends the SwipeRefreshLayout pull gesture to onRefresh.
 */
public class GenericPageFragment extends BaseFragment implements SwipeRefreshLayout.OnRefreshListener, CardOptions {

	private Logger logger;
	private FragmentManager fragmentManager;
	private BaseViewModel viewModel;

	private Context context;
	private View rootView;
	/**
	 * Starts as an empty layout so the adapter built in onCreateView never receives null.
	 */
	public SuccessGenericLayout pageLayout = new SuccessGenericLayout();

	private SwipeRefreshLayout swipeRefresh;
	public LandingFeedAdapter contentAdapter;
	private RecyclerView recyclerView;
	private LinearLayout searchLayout;
	private TextView titleText;
	private ImageButton searchButton;
	private View pageView;
	public Integer headerColor;
	public LandingType landingPageType;
	/**
	 * Read from the "deepLinkQueryString" argument in onCreate and blanked in onPause.
	 */
	private String deepLinkQuery;
	/**
	 * Receives the feed's vertical scroll offset in pixels.
	 */
	public BehaviorSubject2<Object> scrollSubject;
	/**
	 * Emits true when the search button is tapped and false when the search bar itself is tapped.
	 */
	public BehaviorSubject2<Object> toggleSubject;
	public BehaviorSubject2<Object> adapterSubject;
	public Subscription retrySubscription;
	public Subscription cancelSubscription;
	StringEventListener shownListener;
	StringResultListener refreshListener;
	private ViewPager bannerPager;
	private LinearLayout bannerLayout;
	private BannerPagerAdapter bannerAdapter;
	private TabLayout tabLayout;
	/**
	 * Can become null when the layout has no banner module, so every reader checks for null.
	 */
	public List<BannerData> banners = new ArrayList<>();

	/**
	 * Set false in onPause and never set back, so notifyIfCurrent acts only on resumes after the
	 * first pause.
	 */
	private boolean active = true;
	public boolean showBannerPlaceholder = false;
	public boolean needSearchComponent = false;

	/**
	 * Zero means no start position has been recorded for the current touch.
	 */
	float touchStartX = 0;

	// Advances the banner pager to the next page (wrapping around) and schedules the following step.
	@SuppressLint("HandlerLeak")
	private final Handler bannerHandler = new Handler() {
		public void handleMessage(Message msg) {
			// 4096 is the only message code that scheduleNextBanner posts and cancelAutoScroll
			// removes.
			if (msg.what == 4096) {
				new Thread() {
					public void run() {
						getHostActivity().runOnUiThread(new Runnable() {
							@Override
							public void run() {
								// With 3 banners and item 2 showing, the pager wraps to 0;
								// otherwise it moves forward by one.
								if (banners != null && !banners.isEmpty() && bannerPager.getCurrentItem() == banners.size() - 1) {
									bannerPager.setCurrentItem(0, true);
								} else {
									bannerPager.setCurrentItem(bannerPager.getCurrentItem() + 1, true);
								}
								// Each step queues the next, so the chain continues until it is
								// cancelled or the fragment is no longer resumed.
								scheduleNextBanner();
							}
						});
					}
				}.start();
			}
		}
	};
	/**
	 * One action shared by the retry and cancel subscriptions made in onResume.
	 */
	private Action1<Object> pendingRefreshListener = value -> refreshIfPending(value);

	private void refreshIfPending(Object value) {
		// The preference flag is cleared before refreshing, so later emissions from either subject
		// do nothing until the flag is set again.
		if (getHostActivity() !=null && value!=null && ServiceLocator.get(AppPreferences.class).shouldRefreshLandingPage()) {
			ServiceLocator.get(AppPreferences.class).setShouldRefreshLandingPage(false);
			getHostActivity().runOnUiThread(GenericPageFragment.this::onRefresh);
		}
	}

	public GenericPageFragment() {

	}

	@Override
	protected int getLayoutResId() {
		return ViewIds.fragmentGenericPage;
	}

	@Override
	public String getOrderId() {
		// Returns "" instead of null.
		return deepLinkQuery == null ? "" : deepLinkQuery;
	}

	public void refreshBannersIfVisible() {
		// The auto-scroll is restarted only while the banner area is on screen.
		if (bannerLayout != null && bannerLayout.getVisibility()==View.VISIBLE) {
			restartAutoScroll();
		}
	}

	public void reloadBanners() {
		// Pending steps are cancelled first; setupBanners starts a new chain when banners exist.
		cancelAutoScroll();
		setupBanners();
	}

	private List<BannerData> extractBanners() {
		if (pageLayout != null) {
			// Returns the banners of the first module named "banner", ignoring case, or null if
			// there is none or pageLayout is null.
			for (int i = 0; i < pageLayout.getData().size(); i++) {
				if (pageLayout.getData().get(i).getModuleName().equalsIgnoreCase("banner")) {
					return pageLayout.getData().get(i).banners;
				}
			}
		}
		return null;
	}

	public void refreshContent() {
		// The header item is added after the layout is replaced because the header view hosts
		// search and banners. setupBanners below returns early until that view exists.
		if (contentAdapter != null) {
			contentAdapter.replaceLayout(pageLayout);
			contentAdapter.addHeaderItem();
			banners = extractBanners();
			contentAdapter.notifyDataSetChanged();
		}
		setupBanners();
	}

	private void setupScrollListener() {
		if (recyclerView != null) {
			// On API 23 and later the offset is published on every scroll change. Older versions
			// publish it only when the scroll state changes.
			if (Build.VERSION.SDK_INT >= 23) {
				recyclerView.setOnScrollChangeListener(new View.OnScrollChangeListener() {
					@Override
					public void onScrollChange(View v, int scrollX, int scrollY, int oldScrollX, int oldScrollY) {
						int scrollOffset = recyclerView.computeVerticalScrollOffset();
						scrollSubject.onNext(scrollOffset);
					}
				});
			} else {

				recyclerView.setOnScrollListener(new RecyclerView.OnScrollListener() {
					@Override
					public void onScrollStateChanged(RecyclerView rv, int newState) {
						super.onScrollStateChanged(rv, newState);
						int scrollY = rv.computeVerticalScrollOffset();
						scrollSubject.onNext(scrollY);
					}
				});
			}
		}
	}

	public void setHeaderColor(Integer headerColor) {
		// A null argument keeps the previously stored color.
		if (headerColor != null)
			this.headerColor = headerColor;
		if (headerColor != null && searchLayout != null) {
			// headerColor is a color resource id, not a color value. It is remembered even before it
			// can be applied, and applied again once the header view exists.
			searchLayout.findViewById(IdRes.searchBackground).setBackgroundColor(getResources().getColor(headerColor));
		}
	}

	@Override
	public void onAttach(Context context) {
		super.onAttach(context);
		// A host that lacks either interface fails at attach time with a message naming both.
		try {
			shownListener = (StringEventListener) context;
			refreshListener = (StringResultListener) context;
		} catch (final ClassCastException e) {
			throw new ClassCastException(context.toString() + " must implement FragmentShownInterface & FragmentRefreshInterface.");
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		FontLoader.getTypeface(getHostActivity());
		logger = ServiceLocator.get(Logger.class);
		logger.log("GenericPageFragment",'d', "onCreate is called");
		scrollSubject = BehaviorSubject2.create();
		toggleSubject = BehaviorSubject2.createWithoutReplay();
		adapterSubject = BehaviorSubject2.create();
		// The listeners are assigned again from the host activity.
		shownListener = (StringEventListener) getHostActivity();
		refreshListener = (StringResultListener) getHostActivity();

		if (getArguments() != null) {
			if (getArguments().getString("deepLinkQueryString") != null) {
				deepLinkQuery = getArguments().getString("deepLinkQueryString");
			}
		}

		if (savedInstanceState != null) {
			BannerModel bannerModel = savedInstanceState.getParcelable("bannerModel");
			// The landing type is restored from the ordinal written by onSaveInstanceState, so the
			// enum's order must stay the same.
			this.banners = bannerModel.getBanners();
			this.needSearchComponent = savedInstanceState.getBoolean("needSearchComponent");
			this.landingPageType = LandingType.values()[savedInstanceState.getInt("landingPageType")];
		}

		viewModel = ServiceLocator.get(BaseViewModel.class);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		rootView = inflater.inflate(getLayoutResId(), container, false);

		context = getHostActivity();
		logger.log("GenericPageFragment",'d', "onCreateView is called");
		swipeRefresh = rootView.findViewById(IdRes.swipeRefresh);
		swipeRefresh.setOnRefreshListener(this);

		recyclerView = rootView.findViewById(IdRes.recyclerView);
		recyclerView.setLayoutManager(new LinearLayoutManager(getHostActivity()));
		recyclerView.setNestedScrollingEnabled(false);
		recyclerView.setFocusable(false);
		setupScrollListener();
		// The fragment passes itself as the CardOptions for the feed cards.
		contentAdapter = new LandingFeedAdapter(getHostActivity(), pageLayout, adapterSubject, rootView, this);
		contentAdapter.setHasStableIds(true);
		// Header views are looked up only here. Until this fires, searchLayout, bannerPager and
		// tabLayout stay null and pageView gates their use.
		contentAdapter.viewSubject.subscribe(new Action1() {
			@Override
			public void call(Object o) {
				View view = (View) o;
				pageView = view;
				searchLayout = view.findViewById(IdRes.searchLayout);
				setHeaderColor(headerColor);

				searchButton = view.findViewById(IdRes.searchButton);
				titleText = view.findViewById(IdRes.searchTitle);

				searchLayout.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						toggleSubject.onNext(false);
					}
				});

				searchButton.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						toggleSubject.onNext(true);
					}
				});

				bannerLayout = view.findViewById(IdRes.bannerLayout);
				bannerPager = view.findViewById(IdRes.bannerPager);
				tabLayout = view.findViewById(IdRes.bannerTabs);

				// Banners restored from saved state are kept; the layout is read only when none
				// are present.
				if (banners == null || banners.size() == 0) {
					banners = extractBanners();
				}
				setupBanners();
				updateSearchHeader();
			}
		});
		recyclerView.setAdapter(contentAdapter);
		context = rootView.getContext();
		return rootView;
	}

	private void notifyIfCurrent(LandingType landingPageType, String subPageType) {
		// For example, the second resume of a HOME page refreshes its "expressorders" and
		// "dalratro" items.
		if (!active && this.landingPageType == landingPageType) {
			contentAdapter.refreshItem(subPageType);
		}
	}

	private void showBannerLayout() {
		bannerLayout.setVisibility(View.VISIBLE);
		// The banner area defaults to an 8:3 ratio. A first banner with aspect 16 by 9 gives 16:9
		// instead, but only when both values are positive.
		int width = 8;
		int height = 3;
		if (banners != null && banners.size() > 0) {
			if (banners.get(0).aspectHeight > 0 && banners.get(0).aspectWidth > 0) {
				width = banners.get(0).aspectWidth;
				height = banners.get(0).aspectHeight;
			}
		}
		AppUtils.setViewAspectRatio(getHostActivity(), bannerLayout, width, height);
	}

	private void restartAutoScroll() {
		cancelAutoScroll();
		scheduleNextBanner();
	}

	private void updateSearchHeader() {
		// The search bar shows only when it is needed and the network is connected. Unlisted
		// landing types use the product title.
		if (needSearchComponent && ServiceLocator.get(NetworkChecker.class).isConnected(context)) {
			searchLayout.setVisibility(View.VISIBLE);
			setHeaderColor(headerColor);
			titleText.setTypeface(FontLoader.getTypeface(context));
			switch (landingPageType) {
				case PRODUCT:
					titleText.setText(getResources().getString(StringRes.productSearchTitle));
					break;
				case PARTSLIST:
					titleText.setText(getResources().getString(StringRes.partsListSearchTitle));
					break;
				case DOCUMENTS:
					titleText.setText(getResources().getString(StringRes.documentsSearchTitle));
					break;
				default:
					titleText.setText(getResources().getString(StringRes.productSearchTitle));
					break;
			}
		} else {
			searchLayout.setVisibility(View.GONE);
		}
	}

	private void scheduleNextBanner() {
		// isResumed stops the chain after a pause. A later setupBanners or refreshBannersIfVisible
		// call restarts it.
		if (banners != null && banners.size() > 0 && isResumed()) {
			// The delay is the current banner's display duration in seconds: 5 gives 5000 ms.
			int duration = banners.get(bannerPager.getCurrentItem()).getDisplayDuration() * 1000;
			bannerHandler.sendMessageDelayed(Message.obtain(bannerHandler, 4096), duration);
		}
	}

	private void cancelAutoScroll() {
		// Drops every queued step; the next one must be scheduled again.
		bannerHandler.removeMessages(4096);
	}

	private void setupBanners() {
		if (pageView == null) return;
		if (banners != null && banners.size() > 0) {
			showBannerLayout();
			// The adapter is created once; later calls only swap in the new list.
			if (bannerAdapter == null) {
				bannerAdapter = new BannerPagerAdapter(rootView.getContext(), getChildFragmentManager(), banners, landingPageType);
			} else {
				bannerAdapter.banners = banners;
			}

			// Swipe direction is taken from the first recorded x position; each swipe moves exactly one page.
			bannerPager.setOnTouchListener(new View.OnTouchListener() {
				@Override
				public boolean onTouch(View v, MotionEvent event) {
					switch (event.getAction()) {
						case MotionEvent.ACTION_DOWN:
							touchStartX = event.getX();
							break;
						case MotionEvent.ACTION_UP:
							float touchEndX = event.getX();
							// A finger ending to the right goes back one page. Anything else,
							// including a tap that did not move, goes forward one page. The up
							// event is consumed.
							if (touchStartX < touchEndX) {
								bannerPager.setCurrentItem(bannerPager.getCurrentItem() - 1, true);
							} else {
								bannerPager.setCurrentItem(bannerPager.getCurrentItem() + 1, true);
							}
							touchStartX = 0;
							return true;
						case MotionEvent.ACTION_MOVE:
							// Records a start position during a move if the down event was not
							// seen.
							touchStartX = touchStartX == 0 ? event.getX() : touchStartX;
							break;
					}
					return false;
				}
			});

			bannerPager.setAdapter(bannerAdapter);
			bannerAdapter.notifyDataSetChanged();

			// The tab indicator is linked only when there is more than one banner.
			if (banners.size() > 1) {
				tabLayout.setupWithViewPager(bannerPager);
				tabLayout.bringToFront();
			}
			bannerPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
				@Override
				public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

				}

				@Override
				public void onPageSelected(int position) {
				}

				@Override
				public void onPageScrollStateChanged(int state) {

				}
			});

			restartAutoScroll();
		} else if(showBannerPlaceholder && (banners == null || banners.size()==0)) {
			showBannerLayout();
		} else {
			bannerLayout.setVisibility(View.GONE);
		}
	}

	@Override
	public void onDetach() {
		super.onDetach();
		// Removes queued steps so none fire after the fragment leaves its activity.
		cancelAutoScroll();
	}

	@Override
	public void onPause() {
		super.onPause();
		// Releases the subscriptions made in each onResume so they do not pile up.
		if (retrySubscription != null)
			retrySubscription.unsubscribe();
		if (cancelSubscription != null)
			cancelSubscription.unsubscribe();
		// The deep link query applies to one showing only; getOrderId reports it as ""
		// afterwards.
		deepLinkQuery = "";
		active = false;
	}

	@Override
	public void onRefresh() {
		// The host reloads the page identified by this fragment's tag; the spinner is stopped
		// immediately rather than when the reload finishes.
		refreshListener.onResult(getTag());
		swipeRefresh.setRefreshing(false);
	}

	@Override
	public void onResume() {
		super.onResume();
		if (pageView != null) {
			updateSearchHeader();
		}
		// Subscribed afresh on every resume and released in onPause.
		retrySubscription = viewModel.retrySubject.subscribe(pendingRefreshListener);
		cancelSubscription = viewModel.cancelSubject.subscribe(pendingRefreshListener);
		logger.log("GenericPageFragment",'d', "onResume is called");
		fragmentManager = getHostActivity().getSupportFragmentManager();
		fragmentManager.beginTransaction().commit();
		// Tells the host that the fragment tagged with this tag is now shown.
		shownListener.onSecond(getTag());

		// For these two landing types the whole feed is rebound on every resume.
		if (landingPageType == LandingType.STOCKS || landingPageType == LandingType.RHEEM_CLAIMS) {
			contentAdapter.notifyDataSetChanged();
		}
		notifyIfCurrent(LandingType.HOME, "expressorders");
		notifyIfCurrent(LandingType.HOME, "dalratro");
		notifyIfCurrent(LandingType.RALDALIX, "raldalix_dashboard");
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		BannerModel bannerModel = new BannerModel();
		bannerModel.setBanners(banners);

		// Only the banners, the search flag and the landing type are read back in onCreate.
		outState.putParcelable("landingPageLayout", pageLayout);
		outState.putParcelable("bannerModel", bannerModel);
		outState.putBoolean("needSearchComponent", needSearchComponent);
		outState.putBoolean("needSearchComponent", needSearchComponent);
		outState.putInt("landingPageType", landingPageType.ordinal());
	}

	public void setSearchVisible(boolean visible) {
		if (searchLayout != null) {
			// The search bar stays hidden unless this page also needs the search component.
			searchLayout.setVisibility(visible && needSearchComponent ? View.VISIBLE : View.GONE);
		}
		if (getHostActivity() instanceof LandingPageActivity) {
			((LandingPageActivity) getHostActivity()).refreshToolbar();
		}
	}
}
