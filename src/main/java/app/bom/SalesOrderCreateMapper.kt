/*
 * Converts a sales order create response into an add-to-cart result, failing the Single with an
 * error when the response data is null.
 */
package app.bom

import app.api.dto.SalesOrderCreateResponseBody
import app.claims.AddToCartResult
import io.reactivex.Single

fun SalesOrderCreateResponseBody.toSalesOrderCreate():
        Single<AddToCartResult> {
    return data?.let {
        Single.just(
            AddToCartResult(
                isAddToCartSuccessful = it.isAddToCartSuccessful
            )
        )
    } ?: Single.error(Throwable("Response for the sales order create call was null."))
}
