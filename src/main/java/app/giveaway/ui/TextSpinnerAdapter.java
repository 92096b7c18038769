/*
 * Supplies the views for a text spinner. getView builds the closed field as a TextView with
 * dimension-based padding, a trailing arrow icon and a spinner background. getDropDownView builds
 * each open-list entry as a plainer TextView with fixed padding. Every item is shown as its String
 * value or its toString text, and that same text is set as its content description. Two
 * constructors fill the item list: one keeps the given list of objects, and the other copies a
 * list of strings.
 */
package app.giveaway.ui;

import android.content.Context;
import android.graphics.Typeface;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import resources.ColorRes;
import app.resources.DimenRes;
import resources.DrawableRes;
import app.util.AppUtils;
import app.util.FontLoader;

/*** * This class is used when setting up a spinner with text values.  */
public class TextSpinnerAdapter extends BaseAdapter {

    /*** * The List of items to show in the spinner. */
    private List<Object> items = new ArrayList<>();
    /*** * Access to the context. */
    private final Context context;

    /*** * Constructor that accepts an list of objects to display in the spinner and a context. */
    public TextSpinnerAdapter(Context context, List<Object> items) {
        // The given list is kept by reference and replaces the empty ArrayList from the
        // declaration, so later changes to the caller's list reach this adapter.
        this.items = items;
        this.context = context;
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public View getDropDownView(int position, View convertView, ViewGroup parent) {
        // A new TextView is made on every call and convertView is not reused.
        TextView text = new TextView(context);
        int hp = 64;
        int vp = 56;
        // Padding is in raw pixels: 64 on the left, 56 on the top and bottom, 16 on the right. The
        // size of 16 below is in scaled pixels.
        text.setPadding(hp, vp, 16, vp);
        text.setTextSize(16);

        text.setGravity(Gravity.CENTER_VERTICAL);
        if (items.get(position) instanceof String) {
            text.setText((String) items.get(position));
            // The content description repeats the shown text, so accessibility services announce
            // the same words the user sees.
            text.setContentDescription((String) items.get(position));
        } else {
            text.setText(items.get(position).toString());
            text.setContentDescription(items.get(position).toString());
        }

        text.setBackgroundColor(AppUtils.getColorCompat(context, ColorRes.cardBackground));
        // Every entry uses the primary text colour; unlike the indicator list, no position is
        // highlighted.
        int normalColor = ColorRes.textPrimary;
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
        // The id is the position itself, so it changes if the list is reordered.
        return i;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        TextView text = new TextView(context);
        text.setGravity(Gravity.CENTER_VERTICAL);
        // The same spinnerPadding dimension is applied to all four sides, each time cast from a
        // float pixel value to int, which drops the fraction (for example, 12.75 becomes 12).
        text.setPadding((int) context.getResources().getDimension(DimenRes.spinnerPadding),
                (int) context.getResources().getDimension(DimenRes.spinnerPadding)
                , (int) context.getResources().getDimension(DimenRes.spinnerPadding), (int) context.getResources().getDimension(DimenRes.spinnerPadding));
        // getDimension already returns pixels, so COMPLEX_UNIT_PX keeps the size from being scaled
        // twice.
        text.setTextSize(TypedValue.COMPLEX_UNIT_PX, context.getResources().getDimension(DimenRes.spinnerTextSize));
        // Places the arrow drawable at the end (right) slot at its intrinsic size; a 0 in the
        // other three slots means no drawable there.
        text.setCompoundDrawablesWithIntrinsicBounds(0, 0, DrawableRes.spinnerArrow, 0);
        text.setBackground(context.getResources().getDrawable(DrawableRes.spinnerBackground));
        if (items.get(position) instanceof String) {
            text.setText((String) items.get(position));
            text.setContentDescription((String) items.get(position));
        } else {
            text.setText(items.get(position).toString());
            text.setContentDescription(items.get(position).toString());
        }

        int normalColor = ColorRes.textPrimary;
        text.setTextColor(AppUtils.getColorCompat(context, normalColor));

        Typeface tf = FontLoader.getTypeface(context);
        text.setTypeface(tf);

        return text;
    }

    /**
     * The strings are copied into the field's own ArrayList, which the declaration initialises
     * before this body runs. Later changes to spinnerArray therefore do not reach the adapter.
     */
    public TextSpinnerAdapter(Context context, ArrayList<String> spinnerArray) {
        items.addAll(spinnerArray);
        this.context = context;
    }
}
