package app.util;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.selveno.presentation.R;

import com.selveno.domain.models.stock.inventoryListItem.ScanListItem;
import com.selveno.domain.models.stock.stockCardList.StockListItem;

import java.util.Locale;

public class StockListHelper {

    /**
     * Case-insensitive substring match across the four searchable product
     * fields used by the inventory search box.
     */
    public static boolean matchesQuery(ScanListItem item, String query) {
        // Null fields never match; the query must be non-null or lowercasing it throws.
        boolean matchProductNum  = item.productNum != null
                && item.productNum.toLowerCase(Locale.getDefault())
                .contains(query.toLowerCase(Locale.getDefault()));
        boolean matchProductName = item.productName != null
                && item.productName.toLowerCase(Locale.getDefault())
                .contains(query.toLowerCase(Locale.getDefault()));
        boolean matchCustomerNum = item.customerProductNum != null
                && item.customerProductNum.toLowerCase(Locale.getDefault())
                .contains(query.toLowerCase(Locale.getDefault()));
        boolean matchCustomerName = item.customerProductName != null
                && item.customerProductName.toLowerCase(Locale.getDefault())
                .contains(query.toLowerCase(Locale.getDefault()));
        return matchProductNum || matchProductName || matchCustomerNum || matchCustomerName;
    }

    /**
     * Renders the stock quantity badge.
     *
     * When warehouseRequests > 0 the badge shows the request count on an
     * orange background; otherwise, when warehousePicked > 0, it shows the
     * picked count on a green background. In all other cases the badge is
     * cleared and hidden.
     */
    public static void bindStockQuantity(Context context, TextView tvQuantity, StockListItem item) {
        String text = "";
        int bgColorRes = 0;
        boolean shouldDisplay = false;
        // Requests take precedence over picked; with requests 2 and picked 5 the badge shows "2"
        // on orange.
        if (item.warehouseRequests != null && item.warehouseRequests > 0) {
            text = item.warehouseRequests.toString();
            bgColorRes = R.color.orange;
            shouldDisplay = true;
        } else if (item.warehousePicked != null && item.warehousePicked > 0) {
            text = item.warehousePicked.toString();
            bgColorRes = R.color.green;
            shouldDisplay = true;
        }
        // With neither count positive the badge is cleared and hidden, so a recycled row
        // shows no stale data.
        if (shouldDisplay) {
            tvQuantity.setText(text);
            AppUtils.tintDrawable(context, tvQuantity.getBackground(), bgColorRes);
            tvQuantity.setVisibility(View.VISIBLE);
        } else {
            tvQuantity.setText("");
            tvQuantity.setVisibility(View.GONE);
        }
    }
}
