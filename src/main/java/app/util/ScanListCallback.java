/*
 * Receives a loaded list of scan items together with a row view.
 */
package app.util;

import android.view.View;

import com.selveno.domain.models.stock.inventoryListItem.ScanListItem;

import java.util.List;

public interface ScanListCallback {
    void onItemsLoaded(List<ScanListItem> scanListModel, View rowView);
}
