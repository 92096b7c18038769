/*
 * Lists the models in a PartModelsResult and builds every row in code rather than from a layout
 * file. onCreateViewHolder makes a vertical LinearLayout, and UsageHolder adds three TextViews to
 * it in order, with the model number in bold. onBindViewHolder copies one PartModel's number,
 * brand and description into those views, and the result object is only read.
 */
package adapters;

import android.app.Activity;
import android.graphics.Typeface;
import android.util.TypedValue;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import partmodels.PartModelsResult;

/**
 * The models a part is used in: one row per model with its number, brand and description.
 */
public class UsageAdapter extends RecyclerView.Adapter<UsageAdapter.UsageHolder> {
    private final Activity activity;
    private final PartModelsResult usages;

    public UsageAdapter(Activity activity, PartModelsResult usages) {
        this.activity = activity;
        this.usages = usages;
    }

    @NonNull
    @Override
    public UsageHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        LinearLayout row = new LinearLayout(activity);
        row.setOrientation(LinearLayout.VERTICAL);
        // Converts 12dp to pixels for the current screen: at a density of 2.0 this gives 24.0,
        // which the cast turns into 24 px on each side.
        int padding = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 12, activity.getResources().getDisplayMetrics());
        row.setPadding(padding, padding, padding, padding);
        row.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        return new UsageHolder(row);
    }

    @Override
    public void onBindViewHolder(@NonNull UsageHolder holder, int position) {
        // This is only called for positions below getItemCount, so usages is non-null here
        // whenever the list has rows.
        PartModelsResult.PartModel model = usages.items.get(position);
        holder.model.setText(model.modelNum);
        holder.brand.setText(model.brand);
        holder.description.setText(model.modelDescription);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public int getItemCount() {
        // A null result shows an empty list, while a non-null result must have a non-null items
        // list.
        return usages == null ? 0 : usages.items.size();
    }

    static class UsageHolder extends RecyclerView.ViewHolder {
        final TextView model;
        final TextView brand;
        final TextView description;

        UsageHolder(LinearLayout row) {
            super(row);
            model = new TextView(row.getContext());
            model.setTypeface(model.getTypeface(), Typeface.BOLD);
            brand = new TextView(row.getContext());
            description = new TextView(row.getContext());
            row.addView(model);
            row.addView(brand);
            row.addView(description);
        }
    }
}
