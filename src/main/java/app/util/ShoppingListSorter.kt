package app.util

import app.resources.Res
import com.selveno.domain.models.stock.scanAndStockTruck.AvailableShoppingListResult
import com.selveno.domain.models.stock.scanAndStockTruck.ShoppingListItem

/**
 * This is a static class that sorts shopping lists into two groups, each headed by a title item.
 */
object ShoppingListSorter {

    /**
     * @param availableShoppingListResult Server response for shopping list item requests
     */
    @JvmStatic
    fun sortShoppingLists(availableShoppingListResult: AvailableShoppingListResult): List<ShoppingListItem> {

        val shoppingListItems = availableShoppingListResult.lists

        // partition keeps the server order within each group, and neither group is sorted further.
        val (pendingOrAvailableShoppingLists, shoppingLists) =
            shoppingListItems.partition { list -> list.isPendingOrAvailable }

        val sortedPendingOrAvailableShoppingLists = pendingOrAvailableShoppingLists.toMutableList()
        val sortedShoppingLists = shoppingLists.toMutableList()

        // Add headers for non-empty groups
        if (sortedPendingOrAvailableShoppingLists.isNotEmpty()) {
            sortedPendingOrAvailableShoppingLists.add(
                0,
                ShoppingListItem(Res.StringRes.pending_or_available_lists_header)
            )
        }
        if (sortedShoppingLists.isNotEmpty()) {
            sortedShoppingLists.add(0, ShoppingListItem(Res.StringRes.shopping_lists_header))
        }

        // Combine the groups: Pending/Available Group first, then Shopping List Group
        val combinedLists = sortedPendingOrAvailableShoppingLists.apply {
            addAll(sortedShoppingLists)
        }

        return combinedLists
    }
}
