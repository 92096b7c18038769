/*
 * Builds a QuantityChange from a ScanListItem and its index.
 */
package app.util

import com.selveno.domain.models.stock.inventoryListItem.ScanListItem
import stock.QuantityChange

object ScanItemMapper {

    @JvmStatic
    fun toScanItem(scanListItem: ScanListItem, index: Int): QuantityChange {
        return QuantityChange().apply {
            this.index = index
            sourceListId = scanListItem.sourceListId
            manualPickQty = scanListItem.manualPickQty
            // listItemId takes the source list item id, not the scan item's own listItemId; that
            // value is copied into itemSourceId only when the source changed.
            listItemId = scanListItem.sourceListItemId
            sourceListItemId = scanListItem.sourceListItemId
            if (scanListItem.isSourceChanged) {
                itemSourceId = scanListItem.listItemId
            }
        }
    }
}
