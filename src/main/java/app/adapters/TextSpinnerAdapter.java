/*
 * Feeds a spinner with text rows built from the constructor's strings. Each view is a new TextView
 * styled with the app font and the given colours. The drop-down list shows each item as it is. The
 * closed spinner shows either the item or, when useProductCodes is set and a BrewListener is
 * present, a duct size derived from a DuctState held by that listener. In that mode getView may
 * rebuild the state's size range, store it back through the listener and push the state to
 * selectionSubject.
 */
package app.adapters;

import android.content.Context;
import android.util.Pair;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import app.brew.BrewListener;
import app.brew.BrewMath;
import app.brew.DuctSizeUtil;
import app.brew.DuctState;
import sizing.ProductTag;
import com.selveno.presentation.R;
import subjects.BehaviorSubject2;
import app.util.AppUtils;
import app.util.FontLoader;

public class TextSpinnerAdapter extends BaseAdapter {

    private final Context context;
    private int gravity;
    private boolean useProductCodes;
    /**
     * Colour resource id for the drop-down rows, passed in as txtResId.
     */
    private int dropDownTextColor;
    private int textColor;
    /**
     * A separate copy of the constructor's strings, so later changes to the caller's list do not
     * reach the spinner.
     */
    private List<Object> items = new ArrayList<>();
    BrewListener selectionListener;
    /**
     * Emits the DuctState whose size range getView has just formatted, each time that branch runs.
     */
    public BehaviorSubject2<DuctState> selectionSubject;

    public TextSpinnerAdapter(Context context, ArrayList<String> items, int txtResId, int txtColor, int gravity, BrewListener selectionListener, boolean useProductCodes) {
        this.items.addAll(items);
        this.context = context;
        dropDownTextColor = txtResId;
        textColor = txtColor;
        this.gravity = gravity;
        this.selectionListener = selectionListener;
        this.useProductCodes = useProductCodes;
        this.selectionSubject = BehaviorSubject2.create();
    }


    @Override
    public int getCount() {
        return items.size();
    }


    @Override
    public View getDropDownView(int position, View convertView, ViewGroup parent) {
        TextView txt = new TextView(context);
        // setPadding takes pixels, so this spacing does not scale with screen density.
        txt.setPadding(64, 56, 16, 56);
        txt.setTextSize(TypedValue.COMPLEX_UNIT_PX, context.getResources().getDimension(R.dimen.spinner_dropdown_text_size));
        txt.setGravity(Gravity.CENTER);
        if (items.get(position) instanceof String) {
            txt.setText((String) items.get(position));
        } else {
            txt.setText(items.get(position).toString());
        }
        txt.setBackgroundColor(AppUtils.getColorCompat(context, R.color.spinner_dropdown_background));
        txt.setTextColor(AppUtils.getColorCompat(context, dropDownTextColor));
        txt.setTypeface(FontLoader.getTypeface(context));
        return txt;
    }

    @Override
    public Object getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Each item's position serves as its id.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        TextView txt = new TextView(context);
        txt.setGravity(gravity);
        txt.setTextSize(TypedValue.COMPLEX_UNIT_PX, context.getResources().getDimension(R.dimen.spinner_text_size));
        txt.setTextColor(AppUtils.getColorCompat(context, textColor));
        txt.setTypeface(FontLoader.getTypeface(context));

        String text = items.get(position).toString();
        if (useProductCodes) {
            if (selectionListener != null) {
                // A non-empty title from the listener takes precedence over any computed size
                // range.
                String sizeRangeText = selectionListener.getTitle();
                if (sizeRangeText == null || sizeRangeText.isEmpty()) {
                    Pair<Integer, DuctState> result = selectionListener.getResult();
                    DuctState registry = result.second;
                    int activePos = result.first;
                    boolean active = selectionListener.isActive();
                    // True when the listener's stored result belongs to a different row than the
                    // one being drawn.
                    boolean posChanged = (activePos != position);
                    // rebuild the size range when missing or when another position became active
                    if (registry.sizeRange == null || (active && posChanged))
                    {

                        String selection = items.get(position) instanceof String ? (String) items.get(position) : items.get(position).toString();
                        // Parses the item's text as a size, builds a short range around it within
                        // the registry's lower and upper limits, and stores that range in the
                        // shared state together with this position.
                        int selectionSize = DuctSizeUtil.parseSize(selection);
                        BrewMath brewMath = new BrewMath();
                        registry.sizeRange = (brewMath.buildSizeRangeShort(selectionSize, registry.lowerLimit, registry.upperLimit));
                        selectionListener.setEnabled(false);
                        selectionListener.setResult(new Pair<>(position, registry));
                        // Only a rebuilt range asks the spinner to redraw; the redraw finds it
                        // stored and stops there instead of relaying out without end.
                        notifyDataSetChanged();
                    }

                    ProductTag productTag = registry.sizeRange;
                    // Shows the middle size of the range, formatted with its step count.
                    text = DuctSizeUtil.formatSize(
                            productTag.midSize,
                            productTag.midSteps);
                    selectionSubject.onNext(registry);
                } else {
                    text = sizeRangeText;
                    // Asks the listener to refresh after its title has been shown in place of a
                    // range.
                    selectionListener.refresh();
                }
            }
        }

        txt.setText(text);
        // Centre gravity here replaces the gravity set at the top, so the closed view's text is
        // centred in every case.
        txt.setGravity(Gravity.CENTER);
        return txt;
    }
}
