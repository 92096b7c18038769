/*
 * Backs a dropdown list of indicator entries in which position 0 is marked. That entry is drawn in
 * the highlight colour and, in the closed row, shows a check mark. getView builds the closed row
 * from an inflated layout, and getDropDownView builds each open-list entry as a plain TextView.
 * Both show an item as its String value or its toString text, read from the list given to the
 * constructor.
 */
package app.giveaway.ui;

import android.content.Context;
import android.graphics.Typeface;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import resources.ColorRes;
import app.resources.DimenRes;
import resources.IdRes;
import app.resources.ViewIds;
import app.util.AppUtils;
import app.util.FontLoader;

/*** * This class is used to display a list of indicators inside of a dropdown list, marking the first item. */
public class IndicatorListAdapter extends BaseAdapter {
    /*** * Items to show in the indicator list*/
    private List<Object> items = new ArrayList<>();
    /*** * Access to the context. */
    private final Context context;

    /*** * Constructor that accepts the items to display and context. * @param context Current activity context. * @param theItems List of items to display in the indicator spinner.*/
    public IndicatorListAdapter(Context context, List<Object> theItems) {
        // The caller's list is kept by reference, so later changes to it show up in getCount and
        // in the views. The empty ArrayList from the declaration is replaced.
        items = theItems;
        this.context = context;
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public View getDropDownView(int position, View convertView, ViewGroup parent) {
        // A new TextView is made on every call and convertView is not reused, so each dropdown
        // entry is built from scratch.
        TextView text = new TextView(context);
        int hp = 64;
        int vp = 56;
        // setPadding takes raw pixels: 64 on the left, 56 on the top and bottom, 16 on the right.
        // The size of 16 passed below is in scaled pixels, the TextView default unit.
        text.setPadding(hp, vp, 16, vp);
        text.setTextSize(16);

        text.setGravity(Gravity.CENTER_VERTICAL);
        if (items.get(position) instanceof String) {
            text.setText((String) items.get(position));
        } else {
            text.setText(items.get(position).toString());
        }

        text.setBackgroundColor(AppUtils.getColorCompat(context, ColorRes.cardBackground));
        // Only position 0 gets the highlight colour. For example, with items A, B and C, A is
        // highlighted and B and C use the primary text colour.
        int normalColor = position == 0 ? ColorRes.textHighlight : ColorRes.textPrimary;
        text.setTextColor(AppUtils.getColorCompat(context, normalColor));
        Typeface tf = FontLoader.getTypeface(context);
        text.setTypeface(tf);


        return text;
    }

    @Override
    public Object getItem(int i) {
        return items.get(i);
    }

    @Override
    public long getItemId(int i) {
        // Item ids are just positions, so an item's id changes if the list is reordered.
        return i;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // The row is inflated against parent with attachToRoot false, so it gets layout params
        // from the parent without being added to it; the spinner adds the returned row itself.
        View row = inflater.inflate(ViewIds.indicatorRow, parent, false);
        TextView label = (TextView) row.findViewById(IdRes.indicatorLabel);
        ImageView checkMark = (ImageView) row.findViewById(IdRes.indicatorCheck);
        label.setGravity(Gravity.CENTER_VERTICAL);
        // add check on first item
        if (position == 0) {
            checkMark.setVisibility(View.VISIBLE);
        } else {
            checkMark.setVisibility(View.GONE);
        }

        // getDimension already returns pixels, so the size is applied with COMPLEX_UNIT_PX to
        // avoid scaling it a second time.
        label.setTextSize(TypedValue.COMPLEX_UNIT_PX, context.getResources().getDimension(DimenRes.spinnerTextSize));

        if (items.get(position) instanceof String) {
            label.setText((String) items.get(position));
        } else {
            label.setText(items.get(position).toString());
        }

        int normalColor = position == 0 ? ColorRes.textHighlight : ColorRes.textPrimary;
        label.setTextColor(AppUtils.getColorCompat(context, normalColor));

        Typeface tf = FontLoader.getTypeface(context);
        label.setTypeface(tf);


        return row;
    }
}
