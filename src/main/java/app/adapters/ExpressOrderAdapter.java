/*
 * Lists the items of one order, one card per item, showing the SKU, name, ordered quantity,
 * shipped or total quantity, a not-available count and copyable serial numbers. onBindViewHolder
 * fills the title and name, then calls bindPartialAndTotal, which runs bindQuantity and
 * bindShortPick. It then calls bindSubItems, which adds one inflated row per serial through
 * addSubItemView. Tapping the name or the shipped count opens a product search for the item's SKU
 * by firing a deep-link intent. pickStatusText and showTotalLabel, both fixed at construction,
 * choose the label on the quantity and the wording of the not-available line.
 */
package app.adapters;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.RecyclerView;

import com.selveno.domain.models.orders.ExpressOrderItem;

import java.util.List;

import app.config.AppConfig;
import com.selveno.presentation.R;
import app.util.AppUtils;
import app.util.ClipboardUtils;
import app.util.FontLoader;

public class ExpressOrderAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private Context context;
    private List<ExpressOrderItem> orders;
    /**
     * Pick status wording. It is reworded for the not-available line, and when non-empty it also
     * switches the shipped count to the total label.
     */
    private String pickStatusText;
    /**
     * When true, the shipped count is labelled as a total whatever pickStatusText holds.
     */
    private boolean showTotalLabel;

    public class ExpressOrderHolder extends RecyclerView.ViewHolder {
        TextView titleView;
        TextView nameView;
        TextView quantityView;
        TextView shortCountView;
        TextView partialCountView;


        public ExpressOrderHolder(View itemView) {
            super(itemView);

            titleView = itemView.findViewById(R.id.order_switch_title);
            nameView = itemView.findViewById(R.id.order_switch_name);
            quantityView = itemView.findViewById(R.id.quantity_send);
            shortCountView = itemView.findViewById(R.id.short_count);
            partialCountView = itemView.findViewById(R.id.partial_count);
            partialCountView = itemView.findViewById(R.id.partial_count);
        }
    }

    public ExpressOrderAdapter(Context context, List<ExpressOrderItem> orders, String pickStatusText, boolean self, boolean stagingaving, boolean showTotalLabel) {
        this.orders = orders;
        this.pickStatusText = pickStatusText;
        this.context = context;
        this.showTotalLabel = showTotalLabel;
    }

    private void onSearchClicked(int position, View view) {
        openProductSearch(position);
    }


    private void onItemTextClicked(int position, View view) {
        openProductSearch(position);
    }


    private void openProductSearch(int position) {
        String sku = orders.get(position).itemSku;
        Uri uri = Uri.parse(AppConfig.deepLinkScheme + "://Search?type=ProductSearch&q=" + sku);
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setData(uri);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    @Override
    public int getItemCount() {
        return orders.size();
    }


    /**
     * Shows the not-available line only when qtyBo is set and non-zero; otherwise it hides the
     * line, which also clears a recycled view. The wording is pickStatusText with "Partially "
     * removed and "Short Picked" changed to "Not Available". For example, qtyBo 2 with "Partially
     * Short Picked" shows "2 Not Available".
     */
    private void bindShortPick(RecyclerView.ViewHolder holder, final int position) {
        if(orders.get(position).qtyBo!=null && orders.get(position).qtyBo!=0) {
            // A null pickStatusText becomes empty text, so the line then shows only the count
            // followed by a space.
            String pickStatus = pickStatusText == null ? "" : pickStatusText.replaceAll("Partially ", "");
            String availabilityText = pickStatus.replaceAll("Short Picked", "Not Available");
            String text = orders.get(position).qtyBo + " " + availabilityText;
            ((ExpressOrderHolder) holder).partialCountView.setText(text);
            ((ExpressOrderHolder)holder).partialCountView.setContentDescription(String.format(context.getString(R.string.cd_item_not_available), position + 1));
            ((ExpressOrderHolder)holder).partialCountView.setTextColor(AppUtils.getColorCompat(context, R.color.not_available_text));
            ((ExpressOrderHolder) holder).partialCountView.setVisibility(View.VISIBLE);
        } else {
            ((ExpressOrderHolder)holder).partialCountView.setVisibility(View.GONE);
        }
    }

    /**
     * A null qty is shown as 0. The format string takes the count as its only argument, and the
     * content description numbers rows from 1 by using position + 1.
     */
    private void bindQuantity(RecyclerView.ViewHolder holder, final int position) {
        String fstring = context.getResources().getString(R.string.quantity_ordered_format);
        String string;
        if(orders.get(position).qty!=null) {
            string = String.format(fstring, String.valueOf(orders.get(position).qty));
        } else {
            string = String.format(fstring, String.valueOf(0));
        }
        ((ExpressOrderHolder)holder).quantityView.setText(string);
        ((ExpressOrderHolder)holder).quantityView.setContentDescription(String.format(context.getString(R.string.cd_item_quantity), position + 1));
    }

    /**
     * Picks the label before formatting: the shipped format, unless showTotalLabel is true or
     * pickStatusText is non-empty, in which case the total format. A null qtyShip is shown as 0.
     */
    private void bindPartialAndTotal(RecyclerView.ViewHolder holder, final int position) {
        bindQuantity(holder, position);
        String string;

        String fstring  = context.getResources().getString(R.string.quantity_shipped_format);
        if (showTotalLabel) {
            fstring = context.getResources().getString(R.string.quantity_total_format);
        } else {
            if (pickStatusText != null && !pickStatusText.isEmpty()) {
                fstring = context.getResources().getString(R.string.quantity_total_format);
            }
        }

        if(orders.get(position).qtyShip!=null) {
            string = String.format(fstring, String.valueOf(orders.get(position).qtyShip));
        } else {
            string = String.format(fstring, String.valueOf(0));
        }
        ((ExpressOrderHolder)holder).shortCountView.setText(string);
        ((ExpressOrderHolder)holder).shortCountView.setContentDescription(String.format(context.getString(R.string.cd_item_shipped), position +1));
        ((ExpressOrderHolder)holder).shortCountView.setOnClickListener(view -> {
            // Tapping the count opens the same product search as tapping the item name.
            onSearchClicked(position, view);
        });

        // Runs after the shipped count so the not-available line is set or hidden on every bind.
        bindShortPick(holder, position);
    }

    /**
     * Removes earlier serial rows first, because a recycled holder still holds the rows of the
     * item it showed before. A null list, or a null or empty serial, adds no row.
     */
    private void bindSubItems(RecyclerView.ViewHolder holder, final int position) {
        ExpressOrderHolder expressOrderHolder = ((ExpressOrderHolder) holder);
        LinearLayout listLayout = expressOrderHolder.itemView.findViewById(R.id.serial_table_content);
        listLayout.removeAllViews();
        List<String> serials = orders.get(position).serialNums;
        if(serials!=null) {
            for(String sn : serials) {
                if(sn!=null && !sn.isEmpty()) {
                    addSubItemView(holder, position, listLayout, sn);
                }
            }
        }
    }


    /**
     * The row text is the serial-number label, a space and the serial. The copy button copies only
     * the bare serial and confirms with a long toast.
     */
    public void addSubItemView(RecyclerView.ViewHolder holder, final int position, LinearLayout listLayout, final String serialNumber) {
        String sstring = context.getResources().getString(R.string.serial_number_label);
        String string = sstring + " " + serialNumber;
        View serialView = LayoutInflater.from(context).inflate(R.layout.li_serial_number, null, false);
        ((TextView) serialView.findViewById(R.id.serial_text)).setText(string);
        Button copyButton = serialView.findViewById(R.id.copy_button);
        copyButton.setTypeface(FontLoader.getTypeface(context));
        copyButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ClipboardUtils.copyToClipboard(context, serialNumber);
                Toast.makeText(context, context.getResources().getString(R.string.copied_to_clipboard), Toast.LENGTH_LONG).show();
            }
        });

        listLayout.addView(serialView);
    }


    /**
     * The click listeners capture this bind's position. Each bind installs new ones, so a reused
     * holder follows the row it now shows.
     */
    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, final int position) {

        ((ExpressOrderHolder)holder).titleView.setText("Item: " + orders.get(position).itemSku);
        ((ExpressOrderHolder)holder).titleView.setContentDescription(String.format(context.getString(R.string.cd_item_title), position + 1));

        ((ExpressOrderHolder)holder).nameView.setText(orders.get(position).itemName);
        ((ExpressOrderHolder)holder).nameView.setContentDescription(String.format(context.getString(R.string.cd_item_name), position +1 ));

        bindPartialAndTotal(holder, position);
        ((ExpressOrderHolder)holder).nameView.setOnClickListener(view -> {
            onItemTextClicked(position, view);
        });

        bindSubItems(holder, position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(final ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder holder;
        View view;
        view = LayoutInflater.from(parent.getContext()).inflate(R.layout.li_express_order_item, parent, false);
        // There is only one view type, so every row uses the same layout and holder.
        holder = new ExpressOrderHolder(view);
        return holder;
    }
}
