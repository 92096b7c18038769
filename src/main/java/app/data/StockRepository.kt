package app.data

import com.selveno.domain.models.stock.scanAndStockTruck.AvailableShoppingListResult
import com.selveno.domain.models.stock.scanAndStockTruck.PendingJobsListResult
import com.selveno.domain.models.stock.stockCardList.StockListResultData
import io.reactivex.rxjava3.core.x_2

interface StockRepository {
    /**
     * Pending jobs are paged by page number, while shopping lists page by offset and limit.
     */
    fun getPendingJobs(pageNumber: Int): x_2<PendingJobsListResult>

    /**
     * offset and limit together choose one window of the list.
     */
    fun getAvailableShoppingList(
        offset: Int,
        limit: Int
    ): x_2<AvailableShoppingListResult>

    fun getStockList(): x_2<StockListResultData>
}
