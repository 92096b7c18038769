package app.alnerix

import io.reactivex.rxjava3.core.Single
import network.ApiResponse

/**
 * Provides the dalratro orders response.
 */
fun interface DalratroOrdersProvider {
    /**
     * Each invocation yields a fresh Single of the orders response.
     */
    operator fun invoke(): Single<ApiResponse>
}
