/*
 * Shows the details of one refrigerant. onCreateView inflates the layout, looks up thirteen text
 * views and fills them from the PtItem stored under "refrigerantDetails" in the fragment's
 * arguments. Six text fields are copied as they are, and seven numeric fields are shown with two
 * decimals. On pause and resume it reports TAG to the hosting activity, which must implement
 * StringEventListener.
 */
package com.selveno.presentation.coreFragments;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.es.CEdev.framework.BaseFragment;

import app.api.PtItem;
import app.api.StringEventListener;

import resources.IdRes;
import app.resources.ViewIds;

public class PtCalculatorRefrigerantDetailsFragment extends BaseFragment {

    public static final String TAG = PtCalculatorRefrigerantDetailsFragment.class.toString();

    /**
     * These six views come from first_detail_text to sixth_detail_text and hold the item's text
     * fields.
     */
    private TextView firstText;
    private TextView secondText;
    private TextView thirdText;
    private TextView fourthText;
    private TextView fifthText;
    private TextView sixthText;
    /**
     * These seven views come from first_value_text to seventh_value_text, so each view's name is
     * six places ahead of its layout id's number.
     */
    private TextView seventhText;
    private TextView eighthText;
    private TextView ninthText;
    private TextView tenthText;
    private TextView eleventhText;
    private TextView twelfthText;
    private TextView thirteenthText;
    private View rootView;

    private StringEventListener host;

    @Override
    protected int getLayoutId() {
        return ViewIds.fragment_pt_calculator_refrigerant_details;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(getLayoutId(), container, false);
        // The host is set here rather than in onCreate, so onPause and onResume rely on the view
        // having been created; the cast throws if the activity does not implement
        // StringEventListener.
        host = (StringEventListener) getActivity();

        firstText = (TextView) rootView.findViewById(IdRes.first_detail_text);
        secondText = (TextView) rootView.findViewById(IdRes.second_detail_text);
        thirdText = (TextView) rootView.findViewById(IdRes.third_detail_text);
        fourthText = (TextView) rootView.findViewById(IdRes.fourth_detail_text);
        fifthText = (TextView) rootView.findViewById(IdRes.fifth_detail_text);
        sixthText = (TextView) rootView.findViewById(IdRes.sixth_detail_text);
        seventhText = (TextView) rootView.findViewById(IdRes.first_value_text);
        eighthText = (TextView) rootView.findViewById(IdRes.second_value_text);
        ninthText = (TextView) rootView.findViewById(IdRes.third_value_text);
        tenthText = (TextView) rootView.findViewById(IdRes.fourth_value_text);
        eleventhText = (TextView) rootView.findViewById(IdRes.fifth_value_text);
        twelfthText = (TextView) rootView.findViewById(IdRes.sixth_value_text);
        thirteenthText = (TextView) rootView.findViewById(IdRes.seventh_value_text);

        // The arguments bundle must have been set; if the entry is missing or null, the views are
        // left as inflated.
        PtItem refrigerantPt = (PtItem) getArguments().get("refrigerantDetails");

        if (refrigerantPt != null) {
            populateDetails(refrigerantPt);
        }


        return rootView;
    }

    @Override
    public void onPause() {
        super.onPause();
        host.onFirst(TAG);
    }

    @Override
    public void onResume() {
        super.onResume();
        host.onSecond(TAG);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The arguments are cleared when the fragment is destroyed, not on pause, so a view
        // created again after a pause still finds its refrigerant.
        getArguments().clear();
    }

    @SuppressLint("DefaultLocale")
    private void populateDetails(PtItem ptItem) {

        // The six texts of the refrigerant and its seven limits and rates are matched to their
        // views by position: the limits and rates go to the views numbered seventh to thirteenth.
        firstText.setText(ptItem.description);
        secondText.setText(ptItem.refrigerant);
        thirdText.setText(ptItem.code);
        fourthText.setText(ptItem.category);
        fifthText.setText(ptItem.note);
        sixthText.setText(ptItem.version);
        // "%.2f" rounds to two places in the device's default locale, for which the DefaultLocale
        // lint warning is suppressed. For example, 3.456 shows as "3.46", or "3,46" where a comma
        // is the decimal separator.
        seventhText.setText(String.format("%.2f", ptItem.minTemperature));
        eighthText.setText(String.format("%.2f", ptItem.maxTemperature));
        ninthText.setText(String.format("%.2f", ptItem.minPressure));
        tenthText.setText(String.format("%.2f", ptItem.maxPressure));
        eleventhText.setText(String.format("%.2f", ptItem.flow));
        twelfthText.setText(String.format("%.2f", ptItem.rateA));
        thirteenthText.setText(String.format("%.2f", ptItem.rateB));
    }


}
