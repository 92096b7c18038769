/*
 * Wraps the orders endpoints as RxJava 3 Singles, adding success and error logging and unwrapping
 * response envelopes. Unlike the other controllers here, it never subscribes: each method returns
 * a cold Single, so no request is sent until the caller subscribes and picks schedulers. Most
 * calls use the OrdersApi bound in ServiceLocator; fetchExpressOrders instead builds its own
 * Retrofit client using the AuthInterceptor made in the constructor and 30-second timeouts. Region
 * code and default branch are read from the BaseViewModel in ServiceLocator on every call, not
 * cached.
 */
package app.services;

import android.content.Context;

import app.data.BaseViewModel;
import app.data.OrderResponse;
import app.data.OrderService;
import app.domain.Brand2;
import api.RetrofitFactory;
import com.es.CEdev.models.orders.ExpressOrderReview;
import com.es.CEdev.utils.AuthInterceptor;
import com.selveno.domain.models.orders.ExpressOrder;
import com.selveno.domain.models.userInfo.Account;
import io.reactivex.rxjava3.core.Single;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.TimeUnit;
import koin.locator.ServiceLocator;
import logging.Logger;
import notifications.NotificationSubscriptionRequestBody;
import notifications.OrderActionsResponse;
import notifications.OrderActionsResult;
import io.reactivex.rxjava3.functions.Consumer;
import io.reactivex.rxjava3.functions.Function;
import okhttp3.Interceptor;
import okhttp3.OkHttpClient;
import results.OrdersResult;
import orders.ReviewResult;
import retrofit2.adapter.rxjava3.RxJava3CallAdapterFactory;
import app.config.AppConfig;
import usage.api.OrdersApi;

/**
 * The type Orders controller.
 */
public class OrdersController implements OrderService {
    /**
     * Resolved as the field initialises, so ServiceLocator must have a Logger bound before any
     * OrdersController is created.
     */
    private Logger logger = ServiceLocator.get(Logger.class);

    /**
     * Added only to the client built in fetchExpressOrders; the other calls go through whichever
     * OrdersApi ServiceLocator supplies.
     */
    public Interceptor interceptor;

    /**
     * Instantiates a new Orders controller.
     *
     * @param context the context
     */
    public OrdersController(Context context) {
        this.interceptor = new AuthInterceptor(context);
    }
    /**
     * Gets account ids.
     *
     * @param accounts the accounts
     * @return the account ids
     */
    @Override
    public List<Integer> getAccountIds(List<? extends Account> accounts) {
        // A null list yields an empty list. Each account needs a non-null accountNum or intValue()
        // throws NullPointerException. Output keeps input order and duplicates.
        List<Integer> accountIds = new ArrayList<>();

        if (accounts != null) {
            for (Account account : accounts) {
                accountIds.add(account.accountNum.intValue());
            }
        }

        return accountIds;
    }

    /**
     * Passes its arguments to getExpressOrder unchanged.
     */
    @Override
    public Single<ExpressOrder> fetchExpressOrder(String partNumber, boolean viewWorkOrder, Integer selectedPayrollNum) {
        return getExpressOrder(partNumber, viewWorkOrder, selectedPayrollNum);
    }

    /**
     * Only reads notification status through getUserOrderNotificationStatus; no other request is
     * made.
     */
    @Override
    public Single<OrderActionsResult> submitOrder(NotificationSubscriptionRequestBody parameters) {
        return getUserOrderNotificationStatus(parameters);
    }


    /**
     * Gets express orders.
     *
     * @param accountIds           the account ids
     * @param createDateMin        the create date min
     * @param limit                the limit
     * @param isToUseLimitOnParams the is to use limit on params
     * @return the express orders
     */
    public Single<OrdersResult> getExpressOrders(List<Account> accountIds, String createDateMin, int limit, boolean isToUseLimitOnParams) {
        // Passes an empty PO number, so no po_number key is sent.
        return fetchExpressOrders(accountIds, createDateMin, limit, isToUseLimitOnParams, "");
    }

    /**
     * Fetch express orders observable.
     *
     * @param accounts             the account ids
     * @param createDateMin        the create date min
     * @param limit                the limit
     * @param isToUseLimitOnParams the is to use limit on params
     * @param poNumber             the po number
     * @return the observable
     */
    public Single<OrdersResult> fetchExpressOrders(List<Account> accounts, String createDateMin, int limit, boolean isToUseLimitOnParams, String poNumber) {
        // hasShipCodes is passed as true, so buildExpressOrderParams adds no ship method or ship
        // code filter on this path.
        HashMap<String, java.lang.Object> params = buildExpressOrderParams(createDateMin, limit, isToUseLimitOnParams, true, poNumber);

        List<Integer> accountIds = getAccountIds(accounts);

        // A fresh client is built on each call from the builder ServiceLocator provides, with the
        // auth interceptor and 30-second connect and read timeouts.
        OkHttpClient okHttpClient = ServiceLocator.get(OkHttpClient.Builder.class)
                .addInterceptor(interceptor)
                .connectTimeout(30, TimeUnit.SECONDS)
                .readTimeout(30, TimeUnit.SECONDS)
                .build();

        // The Retrofit service is created per call against AppConfig.baseUrl as it stands at that
        // moment; account ids go as their own argument, apart from the query map.
        return RetrofitFactory.create(OrdersApi.class, AppConfig.baseUrl, okHttpClient, RxJava3CallAdapterFactory.create())
                .getExpressOrders(accountIds, params)
                .doOnSuccess(new Consumer<OrdersResult>() {
                    @Override
                    public void accept(OrdersResult ordersResponse) throws java.lang.Exception {
                        logger.log("OrdersController", 'v', "onSuccess/getExpressOrders");
                    }
                })
                .doOnError(new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws java.lang.Exception {
                        logger.logError("OrdersController", 'e', throwable.getMessage(), true);
                    }
                });
    }

    /**
     * Gets order.
     *
     * @param partNumber       the order number
     * @param viewWorkOrder    the view work order
     * @param selectedPayrollNum the selected payroll num
     * @return the order
     */
    public Single<ExpressOrder> getExpressOrder(String partNumber, boolean viewWorkOrder, Integer selectedPayrollNum) {
        OrdersApi ordersApi = ServiceLocator.get(OrdersApi.class);

        // Uses the primary region label (false); PartsListController uses getStatusLabel(true)
        // instead.
        String regionCode = ServiceLocator.get(BaseViewModel.class).getStatusLabel(false);

        int defaultBranchNumber = ServiceLocator.get(BaseViewModel.class).getDefaultBranchNumber();

        // An explicit payroll number wins; null falls back to the default branch unless it is -1.
        // E.g. null with default 512 sends 512; null with default -1 sends null.
        if (selectedPayrollNum == null && defaultBranchNumber != -1) {
            selectedPayrollNum = defaultBranchNumber;
        }

        return ordersApi.getOrder(partNumber, viewWorkOrder, regionCode, selectedPayrollNum)
                .map(new Function<OrderResponse, ExpressOrder>() {
                    @Override
                    public ExpressOrder apply(OrderResponse response) {
                        // RxJava 3 turns a null returned from map into a NullPointerException, so
                        // a response with no order reaches doOnError and the subscriber as a
                        // failure.
                        return response.order;
                    }
                })
                .doOnSuccess(new Consumer<ExpressOrder>() {
                    @Override
                    public void accept(ExpressOrder order) throws java.lang.Exception {
                        logger.log("OrdersController", 'v', "onSuccess/getOrder");
                    }
                })
                .doOnError(new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws java.lang.Exception {
                        logger.logError("OrdersController", 'e', throwable.getMessage(), true);
                    }
                });
    }

    /**
     * Gets express orders notification statuses.
     *
     * @param parameters the parameters
     * @return the express orders notification statuses
     */
    public Single<OrderActionsResult> getExpressOrderNotificationStatuses(NotificationSubscriptionRequestBody parameters) {
        OrdersApi ordersApi = ServiceLocator.get(OrdersApi.class);

        // Unwraps OrderActionsResponse.result; a null result fails the Single the same way as the
        // order mapping.
        return ordersApi.getExpressOrdersNotificationStatuses(parameters)
                .map(new Function<OrderActionsResponse, OrderActionsResult>() {
                    @Override
                    public OrderActionsResult apply(OrderActionsResponse response) {
                        return response.result;
                    }
                })
                .doOnError(new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws java.lang.Exception {
                        logger.logError("OrdersController", 'e', throwable.getMessage(), true);
                    }
                })
                .doOnSuccess(new Consumer<OrderActionsResult>() {
                    @Override
                    public void accept(OrderActionsResult orderActions) {
                        logger.log("OrdersController", 'v', "onNext/getExpressOrdersNotificationStatuses");
                    }
                });
    }

    /**
     * Build express order params hash map.
     *
     * @param createDateMin        the create date min
     * @param limit                the limit
     * @param isToUseLimitOnParams the is to use limit on params
     * @param hasShipCodes         the has ship codes
     * @param poNumber             the po number
     * @return the hash map
     */
    public HashMap<String, java.lang.Object> buildExpressOrderParams(String createDateMin,  int limit, boolean isToUseLimitOnParams, boolean hasShipCodes, String poNumber) {
        // create_date_min, has_info_from_of and region_code are always put (create_date_min even
        // when null). limit is put only when isToUseLimitOnParams is true; otherwise the limit
        // argument is ignored.
        HashMap<String, java.lang.Object> params = new HashMap<>();

        params.put("create_date_min", createDateMin);

        if (isToUseLimitOnParams) {
            params.put("limit", limit);
        }

        // A ship filter is added only when hasShipCodes is false. If AppConfig.brand equals
        // Brand2.CE's string, ignoring case, it sends ship_method_code ["X"]; any other brand
        // sends ship_Code ["PK","XP","DL"].
        if (!hasShipCodes) {
            List<String> statuses = new ArrayList<>();

            statuses.add("O");
            statuses.add("I");

            if (AppConfig.brand.equalsIgnoreCase(Brand2.CE.toString())) {
                List<String> shipMethods = new ArrayList<>();

                shipMethods.add("X");

                params.put("ship_method_code", shipMethods);
            } else {
                List<String> shipCode = new ArrayList<>();

                shipCode.add("PK");
                shipCode.add("XP");
                shipCode.add("DL");

                params.put("ship_Code", shipCode);
            }
        }

        params.put("has_info_from_of", true);
        params.put("region_code", ServiceLocator.get(BaseViewModel.class).getStatusLabel(false));
        // poNumber must be non-null. Blank or whitespace-only values add no key; a non-blank value
        // is sent untrimmed, so " 123 " goes out as " 123 ".
        if (!poNumber.trim().isEmpty()) {
            params.put("po_number", poNumber);
        }

        return params;
    }

    /**
     * Get user order notification status observable.
     *
     * @param params the params
     * @return the observable
     */
    public Single<OrderActionsResult> getUserOrderNotificationStatus(NotificationSubscriptionRequestBody params) {
        OrdersApi ordersApi = ServiceLocator.get(OrdersApi.class);

        // Same shape as getExpressOrderNotificationStatuses against a different endpoint: unwraps
        // result, logs success and error.
        return ordersApi.getUserOrderNotificationStatus(params)
                .map(new Function<OrderActionsResponse, OrderActionsResult>() {
                    @Override
                    public OrderActionsResult apply(OrderActionsResponse response) {
                        return response.result;
                    }
                })
                .doOnSuccess(new Consumer<OrderActionsResult>() {
                    @Override
                    public void accept(OrderActionsResult orderActions) throws java.lang.Exception {
                        logger.log("OrdersController", 'v', "onSuccess/getUserOrderNotificationStatus");
                    }
                })
                .doOnError(new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws java.lang.Exception {
                        logger.logError("OrdersController", 'e', throwable.getMessage(), true);
                    }
                });
    }

    /**
     * Set express order notification status observable.
     *
     * @param params the params
     * @return the observable
     */
    public Single<java.lang.Object> setExpressOrderNotificationStatus(NotificationSubscriptionRequestBody params) {
        OrdersApi ordersApi = ServiceLocator.get(OrdersApi.class);

        // The response body passes through untyped as Object; only logging is added.
        return ordersApi.setExpressOrderNotificationStatus(params)
                .doOnSuccess(new Consumer<java.lang.Object>() {
                    @Override
                    public void accept(java.lang.Object object) throws java.lang.Exception {
                        logger.log("OrdersController", 'v', "onSuccess/setExpressOrderNotificationStatus");
                    }
                })
                .doOnError(new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws java.lang.Exception {
                        logger.logError("OrdersController", 'e', throwable.getMessage(), true);
                    }
                });
    }

    /**
     * Set user order notification settings observable.
     *
     * @param params the params
     * @return the observable
     */
    public Single<java.lang.Object> setUserOrderNotificationSettings(NotificationSubscriptionRequestBody params) {
        OrdersApi ordersApi = ServiceLocator.get(OrdersApi.class);

        // Same pass-through as setExpressOrderNotificationStatus, against the settings endpoint.
        return ordersApi.setUserOrderNotificationSettings(params)
                .doOnSuccess(new Consumer<java.lang.Object>() {
                    @Override
                    public void accept(java.lang.Object object) throws java.lang.Exception {
                        logger.log("OrdersController", 'v', "onSuccess/setUserOrderNotificationSettings");
                    }
                })
                .doOnError(new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws java.lang.Exception {
                        logger.logError("OrdersController", 'e', throwable.getMessage(), true);
                    }
                });
    }

    /**
     * Sends the review and passes ReviewResult through unchanged, logging success or error.
     */
    public Single<ReviewResult> submitExpressOrderReview(ExpressOrderReview parameters) {
        OrdersApi ordersApi = ServiceLocator.get(OrdersApi.class);

        return ordersApi.submitExpressOrderReview(parameters)
                .doOnSuccess(new Consumer<ReviewResult>() {
                    @Override
                    public void accept(ReviewResult reviewResult) throws java.lang.Exception {
                        logger.log("OrdersController", 'v', "onSuccess/submitExpressOrderReview");
                    }
                })
                .doOnError(new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws java.lang.Exception {
                        logger.logError("OrdersController", 'e', throwable.getMessage(), true);
                    }
                });
    }
}
