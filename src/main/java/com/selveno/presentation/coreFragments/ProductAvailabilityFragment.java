/*
 * Shows product availability and reports user activity to whoever subscribes to its two public
 * subjects. Taps on the clickable container emit true on clickSubject, and vertical scroll offsets
 * of the scroll view are emitted on scrollSubject. The subjects are created in onCreate, the click
 * listener is set in onCreateView, and the scroll listener is attached in onResume using the API
 * 23 view listener or a ViewTreeObserver listener on older versions.
 */
package com.selveno.presentation.coreFragments;

import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.LinearLayout;
import android.widget.ScrollView;

import androidx.fragment.app.FragmentManager;

import com.es.CEdev.framework.BaseFragment;

import rx.subjects.PublishSubject;

import resources.IdRes;
import app.resources.ViewIds;

/**
 * ProductAvailabilityFragment serves as part of the Product Details Page. This fragment specifically displays Product availability info
 *
 * This fragment also captures user interactivity and publishes click/scroll events through its public subjects
 */
public class ProductAvailabilityFragment extends BaseFragment {

	/**
	 * Both are created in onCreate, so subscribers must attach after that; scrollSubject carries
	 * Integer offsets and clickSubject carries Boolean true.
	 */
	public PublishSubject<Object> scrollSubject, clickSubject; // publish scroll offsets and clicks

    private FragmentManager fragmentManager;
    private View rootView;
    private ScrollView scrollView;
    private LinearLayout clickableContainer;

    @Override
    protected int getLayoutId  () { return ViewIds.fragment_product_availability; }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        scrollSubject = PublishSubject.create();
        clickSubject = PublishSubject.create();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(getLayoutId(), container, false);
        LinearLayout availabilityContainer = rootView.findViewById(IdRes.availability_container); // Main Container that holds the entire view
        scrollView = rootView.findViewById(IdRes.scroll_view); // Scroll view whose offset is published
        clickableContainer = rootView.findViewById(IdRes.clickable_container); // Tracks clicks
        clickableContainer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Every tap emits the same value, so subscribers learn only that a click happened.
                clickSubject.onNext(true);
            }
        });
        rootView.getContext();

        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();
        fragmentManager = getActivity().getSupportFragmentManager();
        fragmentManager.beginTransaction().commit();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // setOnScrollChangeListener replaces any listener from an earlier resume, so one
            // listener stays attached.
            scrollView.setOnScrollChangeListener(new View.OnScrollChangeListener() {
                @Override
                public void onScrollChange(View v, int scrollX, int scrollY, int oldScrollX, int oldScrollY) {
                    scrollSubject.onNext(scrollY);
                }
            });
        } else {
            scrollView.getViewTreeObserver().addOnScrollChangedListener(new ViewTreeObserver.OnScrollChangedListener() {
                @Override
                public void onScrollChanged() {
                    // The tree observer gives no offsets, so the current scrollY is read from the
                    // scroll view on each callback.
                    scrollSubject.onNext(scrollView.getScrollY());
                }
            });
        }
    }
}
