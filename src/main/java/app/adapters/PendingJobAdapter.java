/*
 * Shows pending job items in a RecyclerView, one row per item, with the job name and a quantity
 * badge. Each row is inflated in onCreateViewHolder, which also applies the shared typeface. It is
 * then filled by the holder's bind from the same jobs list the constructor received. Tapping a row
 * launches TruckListForPendingJobActivity with that job's id, the adapter's list type and name,
 * and the supplier branches nested in a bundle.
 */
package app.adapters;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;

import com.selveno.domain.models.stock.scanAndStockTruck.PendingJobItem;
import com.selveno.domain.models.stock.stockCardList.SupplierForConduit;
import com.selveno.presentation.activity.TruckListForPendingJobActivity;

import java.util.ArrayList;
import java.util.List;

import resources.ColorRes;
import resources.IdRes;
import app.resources.ViewIds;
import app.util.FontLoader;
import app.util.AppUtils;

public class PendingJobAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private Activity activity;
    private List<PendingJobItem> jobs;
    private String listType;
    private PendingJobViewHolder viewHolder;
    private Typeface typeface;
    private String listName;
    private ArrayList<SupplierForConduit> supplierBranches;

    public PendingJobAdapter(Activity mActivity, List<PendingJobItem> data, String type, String name, ArrayList<SupplierForConduit> suppliers) {
        activity = mActivity;
        jobs = data;
        listType = type;
        // The typeface is loaded once here and reused by every holder through applyTypeface,
        // rather than loaded for each row.
        typeface = FontLoader.getTypeface(mActivity);
        listName = name;
        supplierBranches = suppliers;
    }

    @Override
    public int getItemCount() {
        return jobs.size();
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, final int position) {
        // Turning off recycling means holders that scroll away are discarded rather than reused
        // for other positions.
        holder.setIsRecyclable(false);
        // Binds through the holder passed in for this position
        final PendingJobViewHolder viewHolder = (PendingJobViewHolder) holder;
        viewHolder.bind(position);
        viewHolder.itemLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The item is looked up when the tap happens, using the position captured at bind
                // time, so jobs must still have an entry at that index by then.
                PendingJobItem item = jobs.get(position);
                Intent intent = new Intent(activity, TruckListForPendingJobActivity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                intent.putExtra("stockListJobIdKey", item.jobId);
                intent.putExtra("stockListTypeKey", listType);
                intent.putExtra("stockListNameKey", listName);

                Bundle bundleExtra = new Bundle();
                // The supplier list goes inside a nested bundle, so the launched activity must
                // first read the bundle by its key and then the list from it.
                bundleExtra.putParcelableArrayList("stockConduitSupplierBranchInfo", supplierBranches);
                intent.putExtra("commonBundleForAllScanAndStockItems", bundleExtra);

                activity.startActivity(intent);
            }
        });
    }

    @Override
    @NonNull
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext()).inflate(ViewIds.pendingJobItem, parent, false);
        // The holder is also kept in a field; binding reads the holder argument.
        viewHolder = new PendingJobViewHolder(itemView);
        return viewHolder;
    }

    @Override
    public int getItemViewType(int position) {
        // Every row uses view type 0, so onCreateViewHolder always builds a PendingJobViewHolder
        // and the cast in onBindViewHolder always succeeds.
        return 0;
    }

    public class PendingJobViewHolder extends RecyclerView.ViewHolder {

        TextView jobNameView;
        TextView countView;
        ConstraintLayout itemLayout;

        public PendingJobViewHolder(@NonNull View itemView) {
            super(itemView);
            jobNameView = itemView.findViewById(IdRes.jobNameText);
            countView = itemView.findViewById(IdRes.jobCountText);
            itemLayout = itemView.findViewById(IdRes.jobItemLayout);
            applyTypeface();
        }

        private void bind(int position) {
            PendingJobItem item = jobs.get(position);
            jobNameView.setText(item.jobName);
            // The quantity is converted to text first because passing a bare int to setText would
            // be read as a string resource id.
            String countStr = Integer.toString(item.qty);
            countView.setText(countStr);
            // The tint is applied to the badge's existing background drawable on every bind.
            Drawable drawable = countView.getBackground();
            AppUtils.tintDrawable(activity, drawable, ColorRes.countBackground);
        }

        private void applyTypeface() {
            jobNameView.setTypeface(typeface);
            countView.setTypeface(typeface);
        }
    }
}
