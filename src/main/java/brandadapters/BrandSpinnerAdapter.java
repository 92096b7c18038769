/*
 * A spinner adapter over Brand items that uses the platform's simple spinner layouts and then
 * overwrites each row's text with the brand's displayName. The closed view and the drop-down rows
 * both go through the same relabelling step.
 */
package brandadapters;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.selveno.domain.models.brands.Brand;

import java.util.List;

/**
 * The brands of the AHRI brand spinner, each shown by its display name (an empty name means any
 * brand).
 */
public class BrandSpinnerAdapter extends ArrayAdapter<Brand> {

    public BrandSpinnerAdapter(Context context, List<Brand> brands) {
        super(context, android.R.layout.simple_spinner_item, brands);
        setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        return named(super.getView(position, convertView, parent), position);
    }

    @Override
    public View getDropDownView(int position, View convertView, ViewGroup parent) {
        return named(super.getDropDownView(position, convertView, parent), position);
    }

    /**
     * ArrayAdapter first fills the row with the item's toString. This replaces it with displayName
     * only when the row is a TextView and the item exists; otherwise the row is returned as built.
     */
    private View named(View view, int position) {
        Brand brand = getItem(position);
        if (view instanceof TextView && brand != null) {
            ((TextView) view).setText(brand.displayName);
        }
        return view;
    }
}
