/*
 * Shows each plan of a caller-supplied list in a two-line platform row: the first line holds the
 * name, plus the number in parentheses when present, and the second holds the start and end dates.
 * The adapter keeps the caller's list and reads it on every getCount and getView call.
 */
package giveaway;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import app.warranty3.ThirdPartyPlan;

/**
 * List adapter of an entitlement's service contracts: plan name and number, then the coverage
 * period.
 */
public class UnitResult extends BaseAdapter {

    private final Context context;
    private final List<ThirdPartyPlan> plans;

    public UnitResult(Context context, ArrayList<ThirdPartyPlan> plans) {
        this.context = context;
        // A null list becomes an empty one, giving a count of 0. Otherwise the caller's list is
        // kept as is, without a copy.
        this.plans = plans != null ? plans : new ArrayList<>();
    }

    @Override
    public int getCount() {
        return plans.size();
    }

    @Override
    public Object getItem(int position) {
        return plans.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id, so an id belongs to whichever plan sits at that
        // position.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A recycled row is reused as it is; only a missing row is inflated from
        // simple_list_item_2, which supplies text1 and text2.
        View row = convertView != null ? convertView
                : LayoutInflater.from(context).inflate(android.R.layout.simple_list_item_2, parent, false);
        // Plan "Gold" with number "A12" shows "Gold (A12)"; with no number it shows just "Gold".
        ThirdPartyPlan plan = plans.get(position);
        ((TextView) row.findViewById(android.R.id.text1)).setText(
                plan.planName + (plan.planNumber != null ? " (" + plan.planNumber + ")" : ""));
        ((TextView) row.findViewById(android.R.id.text2)).setText(
                plan.coverageStartDate + " - " + plan.coverageEndDate);
        return row;
    }
}
