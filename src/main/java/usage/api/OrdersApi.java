/*
 * Retrofit interface for the orders back end. Each method maps to one HTTP call and returns an
 * RxJava 3 Single that emits the parsed reply once, or fails; nothing is sent until the Single is
 * subscribed. Orders are listed per account or fetched one at a time. Notification statuses are
 * read with POST and written with PUT on the same path. One such pair covers order-level settings
 * and one covers user-level settings, and both carry a NotificationSubscriptionRequestBody.
 */
package usage.api;

import com.es.CEdev.models.orders.ExpressOrderReview;

import java.util.List;
import java.util.Map;

import app.data.OrderResponse;
import io.reactivex.rxjava3.core.Single;
import notifications.NotificationSubscriptionRequestBody;
import notifications.OrderActionsResponse;
import orders.ReviewResult;
import results.OrdersResult;
import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.PUT;
import retrofit2.http.Path;
import retrofit2.http.Query;
import retrofit2.http.QueryMap;

/**
 * Express orders of the customer's accounts, and the order-status notifications they subscribe
 * to.
 */
public interface OrdersApi {

    /**
     * Orders of the given accounts; params carry create_date_min, limit, region_code, po_number
     * and the ship filters.
     */
    @GET("/api/v1/ecommerce/orders")
    Single<OrdersResult> getExpressOrders(@Query("account_id") List<Integer> accountIds,
                                          @QueryMap Map<String, Object> params);

    /**
     * Fetches one order by id. viewWorkOrder is always sent as true or false, while Retrofit
     * leaves a null regionCode or payrollNum out of the query.
     */
    @GET("/api/v1/ecommerce/orders/{order_id}")
    Single<OrderResponse> getOrder(@Path("order_id") String orderId,
                                   @Query("view_work_order") boolean viewWorkOrder,
                                   @Query("region_code") String regionCode,
                                   @Query("payroll_num") Integer payrollNum);

    @POST("/api/v1/notification/orders/statuses")
    Single<OrderActionsResponse> getExpressOrdersNotificationStatuses(@Body NotificationSubscriptionRequestBody body);

    /**
     * The reply is typed as Object, so only success or error carries meaning for callers.
     */
    @PUT("/api/v1/notification/orders/statuses")
    Single<Object> setExpressOrderNotificationStatus(@Body NotificationSubscriptionRequestBody body);

    /**
     * User-level counterpart of the order statuses read above, with the same body type and the
     * same POST-for-read pattern.
     */
    @POST("/api/v1/notification/user/statuses")
    Single<OrderActionsResponse> getUserOrderNotificationStatus(@Body NotificationSubscriptionRequestBody body);

    /**
     * Writes the user-level settings that the POST on this path reads.
     */
    @PUT("/api/v1/notification/user/statuses")
    Single<Object> setUserOrderNotificationSettings(@Body NotificationSubscriptionRequestBody body);

    /**
     * Posts one ExpressOrderReview and emits the server's ReviewResult.
     */
    @POST("/api/v1/ecommerce/orders/review")
    Single<ReviewResult> submitExpressOrderReview(@Body ExpressOrderReview review);
}
