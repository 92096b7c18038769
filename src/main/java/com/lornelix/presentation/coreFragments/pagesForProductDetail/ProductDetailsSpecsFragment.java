/*
 * Shows a product's image, description and specification rows, and lets the user report wrong or
 * missing specs. The creating code fills the public fields; onCreateView builds the specs list and
 * hooks up scrolling, and onResume fills in the description and image. On Android M and later,
 * dragging the scroll view collapses contentLayout to zero height, and a repeating Runnable
 * restores it once scrolling has paused. The report button toggles between a checkbox selection
 * mode and sending the checked keys to the report screen.
 */
package com.lornelix.presentation.coreFragments.pagesForProductDetail;

import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.es.CEdev.customViews.NonScrollListView;
import com.es.CEdev.framework.BaseFragment;

import java.util.LinkedHashMap;

import resources.IdRes;
import resources.StringRes;
import app.resources.ViewIds;

import app.api.StringEventListener;

import app.navigation2.NavigationIntents;

import app.ui.adapters.MapEntryAdapter;

import analytics.Analytics;

import app.util.AppUtils;
import app.util.FontLoader;
import app.util.GlideImageLoader;

import koin.locator.ServiceLocator;

public class ProductDetailsSpecsFragment extends BaseFragment {

    private ImageView productImageView;
    private Context context;
    private TextView descriptionText;
    private MapEntryAdapter specsAdapter;
    private NonScrollListView specsList;
    private ConstraintLayout reportPanel;
    private Button reportButton;

    /**
     * Set by the creating code before the view is built; specs is read only in onCreateView, so
     * later changes to it are not shown, while description and imageUrl are read on every resume.
     */
    public LinkedHashMap<String, String> specs;
    public String imageUrl, description, productNumber;
    private ScrollView scrollView;
    private LinearLayout contentLayout;
    private View rootView;
    /**
     * Height of contentLayout after the first layout pass; the idle check animates back to this
     * value after a collapse.
     */
    private int collapsedHeight = 0;
    final Handler uiHandler = new Handler();
    private Runnable scrollCheckRunnable;
    private int savedScrollY, contentHeightOnTouch;
    /**
     * True while no collapse is in progress, so a drag starts at most one collapse and one chain
     * of idle checks at a time.
     */
    private boolean isScrollIdle = true;
    /**
     * Time of the latest scroll or drag start in milliseconds; reset to -1 once the content is
     * restored.
     */
    private long lastScrollTime = -1;
    private int scrollDelayMillis = 100;
    private StringEventListener host;
    private ImageView badgeView3, badgeView2, badgeView1;
    private LinearLayout extraLayout;
    private TextView headerText1, headerText2, headerText3, headerText4;

    @Override
    protected int getLayoutId() {
        return ViewIds.fragmentProductDetailsSpecs;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        context = getBaseActivity();

        // Throws ClassCastException if the hosting activity does not implement
        // StringEventListener.
        host = (StringEventListener) getBaseActivity();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(getLayoutId(), container, false);

        scrollView = rootView.findViewById(IdRes.specsScrollView);
        contentLayout = rootView.findViewById(IdRes.contentLayout);

        reportButton = rootView.findViewById(IdRes.reportButton);
        reportButton.setOnClickListener(reportClickListener);

        reportPanel = rootView.findViewById(IdRes.reportPanel);
        reportPanel.setVisibility(View.GONE);

        LinearLayout headerLayout = rootView.findViewById(IdRes.headerLayout);
        LinearLayout productLayout = rootView.findViewById(IdRes.productLayout);
        descriptionText = rootView.findViewById(IdRes.descriptionText);
        productImageView = rootView.findViewById(IdRes.productImage);
        badgeView3 = rootView.findViewById(IdRes.badgeImage3);
        badgeView2 = rootView.findViewById(IdRes.badgeImage2);
        badgeView1 = rootView.findViewById(IdRes.badgeImage1);

        headerText1 = rootView.findViewById(IdRes.headerText1);
        headerText2 = rootView.findViewById(IdRes.headerText2);
        headerText3 = rootView.findViewById(IdRes.headerText3);
        headerText4 = rootView.findViewById(IdRes.headerText4);

        headerText1.setVisibility(View.GONE);
        headerText2.setVisibility(View.GONE);
        headerText3.setVisibility(View.GONE);
        headerText4.setVisibility(View.GONE);

        badgeView2.setVisibility(View.GONE);
        badgeView1.setVisibility(View.GONE);
        badgeView3.setVisibility(View.GONE);

        extraLayout = rootView.findViewById(IdRes.extraLayout);
        extraLayout.setVisibility(View.GONE);
        specsList = rootView.findViewById(IdRes.specsList);

        // With null specs no adapter is created, so specsAdapter stays null and the report
        // button's handler has no adapter to toggle.
        if (specs != null) {
            // Adds an entry with an empty key and value to the caller's map; a new key goes last
            // in a LinkedHashMap's order, and an existing one keeps its place.
            specs.put("", "");
            specsAdapter = new MapEntryAdapter(getBaseActivity(), ViewIds.specRowItem, specs,
                    false, false);
            specsList.setAdapter(specsAdapter);
            specsList.setDividerHeight(2);
        }
        applyTypeface();
        rootView.getViewTreeObserver().addOnGlobalLayoutListener(
                new ViewTreeObserver.OnGlobalLayoutListener() {
                    @Override
                    public void onGlobalLayout() {
                        // Removed on the first call so that collapsedHeight is measured once,
                        // before any collapse changes the height.
                        rootView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                        collapsedHeight = contentLayout.getHeight();
                    }
                });

        // Below API 23 no scroll or touch listeners are set and scrollCheckRunnable stays null, so
        // the content never collapses.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            scrollView.setOnScrollChangeListener(new View.OnScrollChangeListener() {
                @Override
                public void onScrollChange(View view, int i, int i1, int i2, int i3) {
                    // Each scroll step pushes back the moment the idle check will restore the
                    // content.
                    lastScrollTime = System.currentTimeMillis();
                }
            });
            scrollView.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    int eventaction = event.getAction();
                    switch (eventaction) {

                        case MotionEvent.ACTION_MOVE:
                            // Acts only when the content is still showing and no collapse is
                            // running, so repeated move events during one drag start one collapse
                            // and one check chain.
                            if (contentLayout.getHeight() > 0) {
                                if (isScrollIdle) {
                                    isScrollIdle = false;
                                    contentHeightOnTouch = contentLayout.getHeight();
                                    AppUtils.animateHeight(contentLayout, 0);
                                    lastScrollTime = System.currentTimeMillis();
                                    uiHandler.postDelayed(scrollCheckRunnable, scrollDelayMillis);
                                }
                            }
                            break;
                    }
                    // Returning false leaves the event unconsumed so the ScrollView still scrolls
                    // normally.
                    return false;
                }
            });

            // Restores the content height once scrolling has been idle for scrollDelayMillis
            scrollCheckRunnable = new Runnable() {
                @Override
                public void run() {
                    // For example, if the last scroll was at 1000 ms, a check at 1080 ms sees 80,
                    // not more than 100, and posts again; a check at 1180 ms sees 180 and restores
                    // the height.
                    if ((System.currentTimeMillis() - lastScrollTime) > scrollDelayMillis) {
                        savedScrollY = scrollView.getScrollY();
                        lastScrollTime = -1;
                        isScrollIdle = true;
                        AppUtils.animateHeight(contentLayout, collapsedHeight);
                    } else {
                        uiHandler.postDelayed(this, scrollDelayMillis);
                    }
                }
            };

        }

        return rootView;
    }

    /*Updating typeface*/
    private void applyTypeface() {
        Typeface selectedTypeface = FontLoader.getTypeface(getBaseActivity().getApplicationContext());
        descriptionText.setTypeface(selectedTypeface);
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Tells the host this fragment is active, passing its fragment tag.
        host.onSecond(getTag());
        updateContent();

        Analytics.logEvent("Product Specifications");
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }

    /*This will update the content on onResume*/
    private void updateContent() {

        // description is null in a fragment restored after the screen turns (it is not saved);
        // the host then shows a fresh fragment once the specs arrive. Only the &quot; entity is
        // unescaped, other HTML entities stay as text.
        if (description != null) {
            descriptionText.setText(description.replace("&quot;", "\""));
        }

        GlideImageLoader imageLoader = ServiceLocator.get(GlideImageLoader.class);
        // imageUrl is passed as is; null or empty handling is left to the loader.
        imageLoader.loadUrlSafely(context, imageUrl, productImageView);
    }

    private View.OnClickListener reportClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            // Hides the panel and resets the label on every click; the else branch then replaces
            // both when entering selection mode.
            reportPanel.setVisibility(View.GONE);
            reportButton.setText(getBaseActivity().getResources().getString(StringRes.productDetailsReport));

            // Checkboxes already showing means this is the second click, so the selection is sent;
            // otherwise this click turns selection mode on.
            if (specsAdapter.showCheckboxes) {
                /*Report checked items*/
                boolean missingSpecsChecked = ((CheckBox) reportPanel
                        .findViewById(IdRes.missingSpecsCheckBox)).isChecked();
                String reportedSpecs = "";
                for (String key : specsAdapter.checkedKeys) {
                    // Each key is followed by a newline, so checked keys "Width" and "Color" give
                    // "Width\nColor\n", and no checked keys give an empty string.
                    reportedSpecs += (key + "\n");
                }
                Intent intent = ServiceLocator.get(NavigationIntents.class).createReportSpecsIntent(context);
                intent.putExtra("pageComingFromName", "IncorrectSpecs");
                intent.putExtra("reportedSpecs", reportedSpecs);
                intent.putExtra("pageProductNumber", productNumber);
                intent.putExtra("reportMissingSpecifications", true);
                intent.putExtra("reportMissingSpecificationsIsSelected", missingSpecsChecked);
                context.startActivity(intent);
            } else {
                // The label switches to the confirm text so the next click sends the report.
                reportButton.setText(getBaseActivity().getResources().getString(StringRes.productDetailsOk));
                reportPanel.setVisibility(View.VISIBLE);

                Analytics.logEvent("Product Specifications Missing");
            }
            // Flips the mode after either branch, so clicks alternate between showing the
            // checkboxes and sending the report.
            specsAdapter.setCheckboxesVisible(!specsAdapter.showCheckboxes);
        }
    };
}
