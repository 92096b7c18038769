/*
 * Contract for the stock data: pending jobs by page number, shopping lists by offset and limit,
 * and the stock list, each returned as an RxJava 3 Single.
 */
package app.data

import com.selveno.domain.models.stock.scanAndStockTruck.AvailableShoppingListResult
import com.selveno.domain.models.stock.scanAndStockTruck.PendingJobsListResult
import com.selveno.domain.models.stock.stockCardList.StockListResultData
import io.reactivex.rxjava3.core.Single

interface StockRepository {
    fun getPendingJobs(pageNumber: Int): Single<PendingJobsListResult>

    /**
     * The list is selected by an offset and a limit rather than by a page number.
     */
    fun getAvailableShoppingList(
        offset: Int,
        limit: Int
    ): Single<AvailableShoppingListResult>

    fun getStockList(): Single<StockListResultData>
}
