/*
 * Fetches product data over HTTP and relays it to screens through paired Rx subjects, one for
 * results and one for errors. The data covers details, specs, documents, associated products,
 * inventory, pricing, and cart add and count calls. Each subject-based request method gets or
 * builds a ProductApi, runs the call on the io scheduler and observes on the Android main thread.
 * It then pushes a success to its topic subject and a failure to the paired error subject as an
 * ordinary item, so no subject is ever terminated. Pricing and cart request bodies are assembled
 * by buildPricingParams, addCustomerFields and addRegionCode from UserSession, the branch provider
 * and the configured brand. A few methods instead return RxJava 3 Singles or a raw Observable for
 * the caller to subscribe to, and the reset methods swap in fresh subjects that screens must
 * subscribe to again.
 */
package app.services;

import android.content.Context;
import android.location.Location;

import com.es.CEdev.utils.AuthInterceptor;
import com.selveno.domain.models.branchInformation.DataBranchInformation;
import com.selveno.domain.models.documents.SuccessResultsDocuments;
import com.selveno.domain.models.productDetail.detailSuccess.DetailResults;
import com.selveno.domain.models.productDetail.detailSuccess.SuccessResultsProductDetail;
import com.selveno.domain.models.productDetail.inventorySuccess.BranchInventory;
import com.selveno.domain.models.productDetail.inventorySuccess.DataInventory;
import com.selveno.domain.models.productDetail.inventorySuccess.SuccessResultsInventory;
import com.selveno.domain.models.productDetail.pricingSuccess.SuccessResultsPricing;
import com.selveno.domain.models.userInfo.CustomerInfoData;

import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.concurrent.TimeUnit;

import rx.subjects.BehaviorSubject;
import rx.subjects.PublishSubject;
import rx.subjects.Subject;

import okhttp3.Interceptor;
import okhttp3.OkHttpClient;
import okhttp3.logging.HttpLoggingInterceptor;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import app.util.HttpErrorUtils;

import retrofit2.adapter.rxjava3.RxJava3CallAdapterFactory;

import app.domain.Brand2;
import app.domain.UserRole;

import app.api.ProductApi;

import app.account.usecase.PreferredBranchIdProvider;
import app.data.UserSession;
import resources.StringRes;

import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;
import schedulers.SchedulerProvider;
import mainthread.MainThreadScheduler;
import koin.locator.ServiceLocator;
import api.RetrofitFactory;
import logging.Logger;
import items.DetailItem;
import rx.Subscriber;
import rx.Observable;

import app.config.AppConfig;

public class ProductDetailsController {
    private static final String TAG = "ProductDetailsController";

    /**
     * Failures go to the error subject via onNext rather than onError, so neither subject ever
     * terminates and later requests can still publish. As BehaviorSubjects, they hand their latest
     * item to a screen that subscribes after the reply arrived.
     */
    public BehaviorSubject<SuccessResultsProductDetail> productDetailSubject;
    public BehaviorSubject<Throwable> productDetailError;

    /**
     * Typed as a plain Subject but built as a BehaviorSubject in the constructor and in
     * resetInventorySubjects, so it also replays its latest result. Both requestInventory and
     * requestInventoryForLocation publish here, and nothing in the item marks which call produced
     * it.
     */
    public rx.subjects.Subject<SuccessResultsInventory, SuccessResultsInventory> inventorySubject;
    public rx.subjects.Subject<Throwable, Throwable> inventoryError;

    /**
     * Filled only by requestInventoryAllBranches and kept apart from inventorySubject, so a radius
     * search does not replace a single-branch lookup's result.
     */
    public BehaviorSubject<SuccessResultsInventory> allBranchesInventorySubject;
    public BehaviorSubject<Throwable> allBranchesInventoryError;

    /**
     * Fed by requestPricing, which is reached through requestPricingIfLoggedIn and
     * requestPricingConditionally; replaced by resetPricingSubjects.
     */
    public rx.subjects.Subject<SuccessResultsPricing, SuccessResultsPricing> pricingSubject;
    public rx.subjects.Subject<Throwable, Throwable> pricingError;

    /**
     * Specs arrive as the raw JSONObject from the API, with no model parsing.
     */
    public BehaviorSubject<JSONObject> specsSubject;
    public BehaviorSubject<Throwable> specsError;

    /**
     * Receives unauthorized failures from addItemsToCart and requestCartItemCount in place of
     * their own error subjects, so one subscriber can handle a lost session for both calls.
     */
    public BehaviorSubject<Throwable> cartSessionError;

    public BehaviorSubject<SuccessResultsDocuments> documentsSubject;
    public BehaviorSubject<Throwable> documentsError;

    public BehaviorSubject<List<DetailItem>> associatedProductsSubject;
    public BehaviorSubject<Throwable> associatedProductsError;

    // An add to cart's answer goes to the screen that asked, after it asked: these keep no reply
    // for a later add (its own handlers unsubscribe on the first answer they get).
    public Subject<Object, Object> addToCartSubject;
    /**
     * Only failures that are not unauthorized arrive here; a 401 goes to cartSessionError.
     */
    public Subject<Throwable, Throwable> addToCartError;

    /**
     * Carries an Integer from requestCartItemCount: the cart_item_qty value, or -1 when the reply
     * lacks the data object or that key.
     */
    public BehaviorSubject<Object> cartCountSubject;
    public BehaviorSubject<Throwable> cartCountError;

    /**
     * The signed-in customer's account number; -1 after sign-out.
     */
    public BehaviorSubject<Object> accountNumberSubject = BehaviorSubject.create();

    private Context context;
    /**
     * Built once from the context with no token. Used only by requestPricingIfLoggedIn and
     * requestInventoryByLevel; other paths use ServiceLocator's Interceptor or a token-specific
     * AuthInterceptor.
     */
    public Interceptor interceptor;
    public Logger logger;
    /**
     * Invoked on each addCustomerFields call, so the branch id is read when a request body is
     * built, not fixed at construction.
     */
    private PreferredBranchIdProvider branchIdSupplier;

    /**
     * Every subject is created here, so any of them can be subscribed to right after construction.
     * ServiceLocator must already be able to supply a Logger.
     */
    public ProductDetailsController(Context context, PreferredBranchIdProvider branchIdProvider) {
        this.context = context;
        productDetailSubject = BehaviorSubject.create();
        productDetailError = BehaviorSubject.create();

        inventorySubject = BehaviorSubject.create();
        inventoryError = BehaviorSubject.create();

        allBranchesInventorySubject = BehaviorSubject.create();
        allBranchesInventoryError = BehaviorSubject.create();

        pricingSubject = BehaviorSubject.create();
        pricingError = BehaviorSubject.create();

        specsSubject = BehaviorSubject.create();
        specsError = BehaviorSubject.create();

        cartSessionError = BehaviorSubject.create();

        documentsSubject = BehaviorSubject.create();
        documentsError = BehaviorSubject.create();

        associatedProductsSubject = BehaviorSubject.create();
        associatedProductsError = BehaviorSubject.create();

        addToCartSubject = PublishSubject.create();
        addToCartError = PublishSubject.create();

        cartCountSubject = BehaviorSubject.create();
        cartCountError = BehaviorSubject.create();

        interceptor = new AuthInterceptor(context);
        logger = ServiceLocator.get(Logger.class);
        this.branchIdSupplier = branchIdProvider;
    }

    /**
     * Mutates the given map in place and returns the same instance. branch_id,
     * customer_account_num, ship_to and event_source are always written, overwriting earlier
     * values; quote_id and customer_id only when non-null. ship_to takes defaultAccountId if
     * non-empty, else the first primaryAccount ship-to id, else an empty string. For example,
     * defaultAccountId "" with shipToIds [X, Y] gives ship_to X.
     */
    private HashMap<String, Object> addCustomerFields(HashMap<String, Object> map) {
        CustomerInfoData customerInfo = ServiceLocator.get(UserSession.class).getCustomerInfo();

        long accountId = ServiceLocator.get(UserSession.class).getAccountId();
        map.put("branch_id", branchIdSupplier.invoke());
        map.put("customer_account_num", accountId);


        // Stays empty when no customer info is cached, so the ship_to key is still sent, only
        // blank.
        String defaultShipTo = "";
        if (customerInfo != null) {
            if (customerInfo.quoteId != null)
                map.put("quote_id", customerInfo.quoteId);
            if (customerInfo.customerId != null)
                map.put("customer_id", customerInfo.customerId);
            if (customerInfo.defaultAccountId != null && !customerInfo.defaultAccountId.isEmpty())
                defaultShipTo = customerInfo.defaultAccountId;
            else if (customerInfo.primaryAccount != null &&
                    customerInfo.primaryAccount.shipToIds != null &&
                    !customerInfo.primaryAccount.shipToIds.isEmpty()) {
                defaultShipTo = customerInfo.primaryAccount.shipToIds.get(0);
            }
        }
        map.put("ship_to", defaultShipTo);
        map.put("event_source", "CA");
        return map;
    }

    /**
     * Pricing under a caller-supplied token: a new client carries an AuthInterceptor for that
     * token with 30-second connect and read timeouts. Product units are passed to requestPricing
     * as null.
     */
    private void requestPricingWithInterceptor(
            final String branchId,
            final String[] bundleIds,
            final long accountId,
            String token,
            String shipToNumber) {
        HttpLoggingInterceptor logging = new HttpLoggingInterceptor();
        logging.setLevel(HttpLoggingInterceptor.Level.BODY);
        // This local shadows the interceptor field, so the field's tokenless interceptor is not
        // added to this client.
        Interceptor interceptor = new AuthInterceptor(context, token);

        OkHttpClient client = ServiceLocator.get(OkHttpClient.Builder.class).addInterceptor(interceptor)
        .connectTimeout(30, TimeUnit.SECONDS)
        .readTimeout(30, TimeUnit.SECONDS)
        .build();

        ProductApi api = RetrofitFactory.create(ProductApi.class, AppConfig.baseUrl, client);

        requestPricing(branchId, bundleIds, null, accountId, api, shipToNumber);
    }

    /**
     * Declared to throw Throwable so it fits RxJava 3's consumer type in doOnSuccess; it only logs
     * and leaves the data and the stream untouched.
     */
    private void logProductDetailSuccess(SuccessResultsProductDetail data) throws Throwable {
        logger.log(TAG, 'v', "onSuccess/requestProductBundleDetails");
    }

    private void logProductDetailError(Throwable error) throws Throwable {
        logger.logError(TAG, 'e', error.getMessage(), true);
    }

    /**
     * Shared by requestInventoryByLevel. A failure is rewrapped as a new Exception holding only
     * the message, so subscribers to inventoryError lose the original exception type and with it
     * any HTTP status.
     */
    private void requestInventory(
            String[] bundleIds,
            String[] productNumbers,
            String[] specificBranch,
            String[] regionCodes,
            double latitude,
            double longitude,
            boolean autoExtendRegions,
            boolean autoExtendBranches,
            boolean showRegionData,
            String paramsInventoryLevel,
            ProductApi api) {
        api.getNearbyInventory(bundleIds, productNumbers, specificBranch,
                        latitude, longitude, regionCodes, autoExtendRegions, autoExtendBranches, showRegionData, paramsInventoryLevel)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<SuccessResultsInventory>() {
                    @Override
                    public void onNext(SuccessResultsInventory results) {
                        logger.log(TAG, 'v', "onSuccess/requestProductInventory");
                        inventorySubject.onNext(results);
                    }

                    @Override
                    public void onCompleted() {
                        logger.log(TAG, 'd', "onCompleted/requestProductInventory");
                    }

                    @Override
                    public void onError(Throwable e) {
                        logger.logError(TAG, 'e', e.getMessage(), true);
                        inventoryError.onNext(new Exception(e.getMessage()));
                    }
                });
    }

    /**
     * Sends an empty ship-to, which buildPricingParams replaces with the customer's default
     * account id when one is cached.
     */
    private void requestPricingDefault(
            final String branchId,
            final String[] bundleIds,
            final String[] productUnits,
            final long accountId,
            ProductApi api) {
        requestPricing(branchId, bundleIds, productUnits, accountId, api, "");
    }
    /**
     * Runs one pricing call. Unlike the inventory calls it forwards the original error to
     * pricingError, so the exception type survives.
     */
    private void requestPricing(
            final String branchId,
            final String[] bundleIds,
            final String[] productUnits,
            final long accountId,
            ProductApi api,
            String shipTo) {

        HashMap<String, Object> params = buildPricingParams(branchId, accountId, shipTo);

        api.getPricing(bundleIds, productUnits, params)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<SuccessResultsPricing>() {
                    @Override
                    public void onNext(SuccessResultsPricing results) {
                        logger.log(TAG, 'v', "onSuccess/requestProductPricing");
                        pricingSubject.onNext(results);
                    }

                    @Override
                    public void onCompleted() {
                        logger.log(TAG, 'd', "onCompleted/requestProductPricing");
                    }

                    @Override
                    public void onError(Throwable e) {
                        logger.logError(TAG, 'e', e.getMessage(), true);
                        pricingError.onNext(e);
                    }
                });
    }

    /**
     * Returns without a request unless the session reports a new user and the branch controller
     * has a valid branch. In that case neither pricing subject receives anything, so a screen
     * waiting on them gets no reply.
     */
    public void requestPricingIfLoggedIn(final String branchId, final String[] bundleIds, final String[] productUnits, final long accountId) {
        UserSession userSession = ServiceLocator.get(UserSession.class);
        boolean shouldRequestPricing = userSession.isNewUser()
                && ServiceLocator.get(BranchInformationController.class).hasValidBranch();

        if (!shouldRequestPricing) {
            return;
        }

        HttpLoggingInterceptor logging = new HttpLoggingInterceptor();
        logging.setLevel(HttpLoggingInterceptor.Level.BODY);

        // Uses the tokenless interceptor field, with 30-second timeouts.
        OkHttpClient client = ServiceLocator.get(OkHttpClient.Builder.class).addInterceptor(interceptor)
                .connectTimeout(30, TimeUnit.SECONDS)
                .readTimeout(30, TimeUnit.SECONDS)
                .build();

        ProductApi api = RetrofitFactory.create(ProductApi.class, AppConfig.baseUrl, client);
        requestPricingDefault(branchId, bundleIds, productUnits, accountId, api);
    }

    /**
     * Each string argument is sent only when non-null and non-empty, so blank ones drop out of the
     * query rather than going out empty. ignoreAcSystemMatch is sent whenever non-null, including
     * false. Only the reply's detailList is published, not the whole result.
     */
    public void requestAssociatedProducts(String branchId,
                                          String productNumber,
                                          String outdoorProd,
                                          String indoorProd,
                                          String heatingProd,
                                          String matchBrand,
                                          Boolean ignoreAcSystemMatch) {
        // Uses the ProductApi from ServiceLocator instead of building a client, so no per-call
        // interceptor or timeout is added.
        final ProductApi api = ServiceLocator.get(ProductApi.class);

        HashMap<String, Object> map = new HashMap<>();
        if (branchId!=null && !branchId.isEmpty())
            map.put("branch_id", branchId);
        if (productNumber != null && !productNumber.isEmpty())
            map.put("product_num", productNumber);
        if (outdoorProd != null && !outdoorProd.isEmpty())
            map.put("outdoor_product_num", outdoorProd);
        if (indoorProd != null && !indoorProd.isEmpty())
            map.put("indoor_product_num", indoorProd);
        if (heatingProd != null && !heatingProd.isEmpty())
            map.put("furnace_product_num", heatingProd);
        if (matchBrand != null && !matchBrand.isEmpty())
            map.put("brand_name", matchBrand);
        if (ignoreAcSystemMatch!=null)
            map.put("ignore_ac_matches", ignoreAcSystemMatch);

        api.getAssociatedProducts(map)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<DetailResults>() {
                    @Override
                    public void onNext(DetailResults results) {
                        associatedProductsSubject.onNext(results.detailList);
                        logger.log(TAG, 'v', "onSuccess/requestProductsAssociated");
                    }

                    public void onCompleted() {
                        logger.log(TAG, 'd', "onCompleted/requestProductsAssociated");
                    }

                    public void onError(Throwable error) {
                        associatedProductsError.onNext(error);
                        logger.logError(TAG, 'e', error.getMessage(), true);
                    }
                });
    }


    /**
     * Swaps in new subjects so a later subscriber does not get the previous product's cached
     * reply. Any subscription on the old instances keeps watching them and hears nothing more, so
     * screens must subscribe again after a reset.
     */
    public void resetDocumentSubjects() {
        documentsSubject = BehaviorSubject.create();
        documentsError = BehaviorSubject.create();
    }

    /**
     * Same swap for the single-branch inventory pair; allBranchesInventorySubject is left as it
     * is.
     */
    public void resetInventorySubjects() {
        inventorySubject = BehaviorSubject.create();
        inventoryError = BehaviorSubject.create();
    }

    /**
     * Same swap for the pricing pair; reloadProductDetails calls it after a sign-in.
     */
    public void resetPricingSubjects() {
        pricingSubject = BehaviorSubject.create();
        pricingError = BehaviorSubject.create();
    }

    /**
     * cart_items holds the list as given, then customer fields and region code are added. The keys
     * written by the two helpers don't overlap, so their order does not change the resulting map.
     */
    public HashMap<String, Object> buildAddToCartParams(List<HashMap<String, String>> itemsList) {
        HashMap<String, Object> map = new HashMap<>();
        map.put("cart_items", itemsList);
        addCustomerFields(map);
        addRegionCode(map);

        return map;
    }

    /**
     * If shipTo is blank after trimming, the customer's defaultAccountId is used; unlike
     * addCustomerFields there is no fallback to primaryAccount ship-to ids. ship_to is left out
     * when the result is null or empty. So shipTo "" with no cached customer info yields only
     * branch_id, customer_account_num and, for the CE brand, region_code. A non-blank shipTo is
     * sent untrimmed, and shipTo must be non-null because trim is called on it first.
     */
    public HashMap<String, Object> buildPricingParams(String branchID, long accountID, String shipTo) {
        HashMap<String, Object> map = new HashMap<>();
        map.put("branch_id", branchID);
        map.put("customer_account_num", accountID);

        if (shipTo.trim().isEmpty()) {
            CustomerInfoData customerInfo = ServiceLocator.get(UserSession.class).getCustomerInfo();
            shipTo = customerInfo != null ? customerInfo.defaultAccountId : "";
        }
        if (shipTo != null && !shipTo.isEmpty()) {
            map.put("ship_to", shipTo);
        }
        addRegionCode(map);
        return map;
    }

    /**
     * Requests the count only for an E_COMMERCE role with a positive account id. Otherwise nothing
     * is requested and cartCountSubject keeps its last value. The region_code step repeats
     * addRegionCode's check before the map is handed on.
     */
    public void refreshCartItemCount() {
        UserSession userSession = ServiceLocator.get(UserSession.class);
        Logger logger = ServiceLocator.get(Logger.class);
        if (userSession.getPreferences() == UserRole.E_COMMERCE &&
                userSession.getAccountId() > 0) {
            logger.log(TAG, 'v', "updateShoppingCartItemsCount() E-commerce user: request cart amount.");
            HashMap<String, Object> map = new HashMap<>();
            if (AppConfig.brand.equals(Brand2.CE.toString())) {
                map.put("region_code", userSession.getStatusLabel(false));
            }
            requestCartItemCount(map);
        } else
            logger.log(TAG, 'v', "updateShoppingCartItemsCount() Not e-commerce user: do not request cart amount");
    }

    /**
     * Wraps the single item in a one-element list and goes through the same request path as a
     * batch.
     */
    public void addItemToCart(HashMap<String, String> item) {
        addItemsToCart(Collections.singletonList(item));
    }
    /**
     * Builds its client with ServiceLocator's Interceptor and sets no timeouts here, unlike the
     * pricing and inventory calls.
     */
    public void addItemsToCart(List<HashMap<String, String>> items) {
        Interceptor interceptor = ServiceLocator.get(Interceptor.class);
        OkHttpClient client = ServiceLocator.get(OkHttpClient.Builder.class).addInterceptor(interceptor).build();
        final ProductApi api = RetrofitFactory.create(ProductApi.class, AppConfig.baseUrl, client);

        api.addToCart(buildAddToCartParams(items))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<Object>() {
                    @Override
                    public void onNext(Object results) {
                        logger.log(TAG, 'v', "onSuccess/addProductsToShoppingCart");
                        addToCartSubject.onNext(results);
                    }

                    @Override
                    public void onCompleted() {
                        logger.log(TAG, 'd',"onCompleted/addProductsToShoppingCart");
                    }

                    @Override
                    public void onError(Throwable e) {
                        logger.logError(TAG, 'e', e.getMessage(), true);
                        // A 401 is routed to cartSessionError, so a screen listening for session
                        // loss hears it instead of the add-to-cart error listener.
                        if (HttpErrorUtils.isUnauthorized(e))
                            cartSessionError.onNext(e);
                        else
                            addToCartError.onNext(e);
                    }
                });
    }

    /**
     * Adds region_code from getStatusLabel(false) only when the configured brand equals the CE
     * name exactly. This check is case-sensitive, unlike the equalsIgnoreCase checks in the
     * inventory methods. For other brands the map is returned unchanged.
     */
    public HashMap<String, Object> addRegionCode(HashMap<String, Object> map) {
        if (AppConfig.brand.equals(Brand2.CE.toString())) {
            UserSession userSession = ServiceLocator.get(UserSession.class);
            map.put("region_code", userSession.getStatusLabel(false));
        }
        return map;
    }

    /**
     * Returns qtyAvailable of the first branch whose id equals branchId, or 0 when none matches,
     * so a missing branch and a branch with no stock look the same. For branches [A:5, B:3], id B
     * gives 3 and id C gives 0. branchId and inventory.branches must be non-null.
     */
    public int getBranchInventoryQty(String branchId, DataInventory inventory) {
        int qty = 0;
        List<BranchInventory> list = inventory.branches;
        for(BranchInventory it : list) {
            if(branchId.equals(it.branchId)) {
                qty = it.qtyAvailable;
                break;
            }
        }
        return qty;
    }

    /**
     * The caller's map is mutated by addCustomerFields before it is sent. The API is built with
     * createCart rather than create.
     */
    public void requestCartItemCount(HashMap<String, Object> map) {
        Interceptor interceptor = ServiceLocator.get(Interceptor.class);
        OkHttpClient client = ServiceLocator.get(OkHttpClient.Builder.class).addInterceptor(interceptor).build();

        final ProductApi api = RetrofitFactory.createCart(ProductApi.class, AppConfig.baseUrl, client);
        api.getCartItemQuantity(addCustomerFields(map))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<Object>() {
                    @Override
                    public void onNext(Object results) {
                        // The cart client is built with RetrofitFactory.createCart, and this cast
                        // assumes it yields a JSONObject; any other response type makes the cast
                        // throw inside onNext.
                        JSONObject response = (JSONObject) results;
                        // A missing data object and a missing cart_item_qty both publish -1, so
                        // subscribers get a sentinel rather than an error. For example,
                        // {"data":{"cart_item_qty":4}} publishes 4.
                        if (response.has("data")) {
                            try {
                                JSONObject obj = response.getJSONObject("data");
                                if (obj.has("cart_item_qty")) {
                                    int quantity = obj.getInt("cart_item_qty");
                                    cartCountSubject.onNext(quantity);
                                } else
                                    cartCountSubject.onNext(-1);
                            } catch (JSONException e) {
                                cartCountError.onNext(e.getCause());
                            }
                        } else {
                            cartCountSubject.onNext(-1);
                        }
                        logger.log(TAG, 'v', "onSuccess/getShoppingCartItemsCount");
                    }

                    @Override
                    public void onCompleted() {
                        logger.log(TAG, 'd', "onCompleted/getShoppingCartItemsCount");
                    }

                    @Override
                    public void onError(Throwable e) {
                        logger.logError(TAG, 'e', e.getMessage(), true);
                        // Same 401 routing as addItemsToCart; other failures go to cartCountError.
                        if (HttpErrorUtils.isUnauthorized(e))
                            cartSessionError.onNext(e);
                        else
                            cartCountError.onNext(e);
                    }
                });
    }

    /**
     * Flattens the objects in the reply's data array into one map of strings, in the order met. A
     * key repeated in a later object overwrites the value but keeps its first position, so
     * [{"a":1},{"a":2,"b":3}] gives {a="2", b="3"}. If data is missing or not an array the result
     * is empty. The argument must be a JSONObject or the cast throws.
     */
    public LinkedHashMap<String, String> toStringMap(Object map) {
        LinkedHashMap<String, String> linkedHashMap = new LinkedHashMap<>();
        JSONObject response = (JSONObject) map;
        //extract the JSONArray from response and decode the array into HashMap<String, String>
        JSONArray array;

        try {
            array = response.getJSONArray("data");
        } catch (JSONException e) {
            array = new JSONArray();
            e.printStackTrace();
        }
        // A failure partway through stops the flattening, but the entries gathered so far are
        // still returned.
        try {
            for (int i = 0; i < array.length(); i++) {
                JSONObject hashMap = array.getJSONObject(i);
                Iterator<?> keys = hashMap.keys();
                while (keys.hasNext()) {
                    String key = (String) (keys.next());
                    // toString turns numbers, booleans and nested JSON into text, so every value
                    // ends up a String.
                    String value = (String) (hashMap.get(key)).toString();
                    linkedHashMap.put(key, value);
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return linkedHashMap;
    }

    /**
     * Unlike the subject-based methods, this returns a Retrofit-backed RxJava 3 Single. Nothing is
     * sent until it is subscribed, and each subscription sends one request. Work runs on
     * SchedulerProvider.io with results on MainThreadScheduler, and the two hooks only log.
     */
    public io.reactivex.rxjava3.core.Single<SuccessResultsProductDetail> fetchProductDetailRx(String id) {
        return RetrofitFactory.createRx(
                ProductApi.class,
                AppConfig.baseUrl,
                ServiceLocator.get(OkHttpClient.class),
                RxJava3CallAdapterFactory.create()
        )
                .getBundle(id, ServiceLocator.get(UserSession.class).getStatusLabel(true))
                .subscribeOn(SchedulerProvider.io())
                .observeOn(MainThreadScheduler.get())
                .doOnSuccess(data -> logProductDetailSuccess(data))
                .doOnError(error -> logProductDetailError(error));
    }

    public void requestProductSpecs(String productNumber) {
        final ProductApi api = ServiceLocator.get(ProductApi.class);

        // Specs are keyed by product number plus getStatusLabel(true), and the reply goes to
        // specsSubject unparsed.
        api.getSpecs(productNumber, ServiceLocator.get(UserSession.class).getStatusLabel(true))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<JSONObject>() {
                    @Override
                    public void onNext(JSONObject results) {
                        logger.log(TAG, 'v', "onSuccess/requestProductDetailSpecs");
                        specsSubject.onNext(results);
                    }

                    public void onCompleted() {
                        logger.log(TAG, 'd', "onCompleted/requestProductDetailSpecs");
                    }

                    public void onError(Throwable error) {
                        logger.logError(TAG, 'e', error.getMessage(), true);
                        specsError.onNext(error);
                    }
                });
    }

    /**
     * Uses getProductWithPartsList and publishes to productDetailSubject. fetchProductDetailRx and
     * observeProductDetail call getBundle and getProduct instead.
     */
    public void requestProductDetails(String bundleId) {
        final ProductApi api = ServiceLocator.get(ProductApi.class);

        api.getProductWithPartsList(bundleId, ServiceLocator.get(UserSession.class).getStatusLabel(true))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<SuccessResultsProductDetail>() {
                    @Override
                    public void onNext(SuccessResultsProductDetail results) {
                        logger.log(TAG, 'v', "onSuccess/requestProductDetails");
                        productDetailSubject.onNext(results);
                    }

                    public void onCompleted() {
                        logger.log(TAG, 'd', "onCompleted/requestProductDetails");
                    }

                    public void onError(Throwable error) {
                        logger.logError(TAG, 'e', error.getMessage(), true);
                        productDetailError.onNext(error);
                    }
                });
    }

    /**
     * Returns the API stream as is: no schedulers are applied and nothing is subscribed here, so
     * the caller picks threads and starts the request.
     */
    public Observable<SuccessResultsProductDetail> observeProductDetail(String bundleId) {
        final ProductApi api = ServiceLocator.get(ProductApi.class);
        return api.getProduct(bundleId, ServiceLocator.get(UserSession.class).getStatusLabel(true));
    }

    /**
     * A null or empty bundle id publishes the generic documents error without a network call.
     * Server failures are translated: a 401 passes through unchanged, a 404 becomes the not-found
     * message, and anything else the generic message. Only the 401 keeps its original exception.
     */
    public void requestProductDocuments(String bundleId) {
        if (bundleId == null || bundleId.equals("")) {
            Throwable error = new Throwable(context.getResources().getString(StringRes.documentsError));
            documentsError.onNext(error);
            logger.logError(TAG, 'e', error.getMessage(), true);
            return;
        }

        final ProductApi api = ServiceLocator.get(ProductApi.class);
        api.getDocuments(bundleId)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<SuccessResultsDocuments>() {
                    @Override
                    public void onNext(SuccessResultsDocuments results) {
                        logger.log(TAG, 'v', "onSuccess/getProductDocuments");
                        documentsSubject.onNext(results);
                    }

                    public void onCompleted() {
                        logger.log(TAG, 'd', "onCompleted/getProductDocuments");
                    }

                    public void onError(Throwable error) {
                        if (HttpErrorUtils.isUnauthorized(error))
                            documentsError.onNext(error);
                        else if (HttpErrorUtils.isNotFound(error)) {
                            documentsError.onNext(new Throwable(context.getResources().getString(StringRes.documentsNotFound)));
                        } else
                            documentsError.onNext(new Throwable(context.getResources().getString(StringRes.documentsError)));

                        logger.logError(TAG, 'e', error.getMessage(), true);
                    }
                });
    }

    /**
     * Authenticates with the supplied token and does not check branch validity first. When
     * postalLocation is null, the preferred branch's coordinates are used, and the inventory level
     * is sent as null. Results share inventorySubject and inventoryError with
     * requestInventoryByLevel.
     */
    public void requestInventoryForLocation(Location postalLocation, final String[] bundleIds, String[] productNumbers,
                                            String[] specificBranch,
                                            String[] regionCodes,
                                            String token,
                                            boolean autoExtendRegions,
                                            boolean autoExtendBranches) {
        BranchInformationController branchInformationController = ServiceLocator.get(BranchInformationController.class);
        Interceptor interceptor = new AuthInterceptor(context, token);

        OkHttpClient client = ServiceLocator.get(OkHttpClient.Builder.class).addInterceptor(interceptor).build();
        final ProductApi api = RetrofitFactory.create(ProductApi.class, AppConfig.baseUrl, client);

        double latitude;
        double longitude;
        if(postalLocation != null) {
            latitude = postalLocation.getLatitude();
            longitude = postalLocation.getLongitude();
        } else {
            DataBranchInformation branchInformation = branchInformationController.getPreferredBranch();
            latitude = branchInformation.latitude;
            longitude = branchInformation.longitude;
        }

        // Region data is asked for only under the CE brand, compared without regard to case.
        boolean showRegionData = AppConfig.brand.equalsIgnoreCase(Brand2.CE.toString());

        api.getNearbyInventory(bundleIds, productNumbers, specificBranch,
                        latitude, longitude, regionCodes, autoExtendRegions, autoExtendBranches, showRegionData, null)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<SuccessResultsInventory>() {
                    @Override
                    public void onNext(SuccessResultsInventory results) {
                        logger.log(TAG, 'v', "onSuccess/requestProductInventory");
                        inventorySubject.onNext(results);
                    }

                    @Override
                    public void onCompleted() {
                        logger.log(TAG, 'd', "onCompleted/requestProductInventory");
                    }

                    @Override
                    public void onError(Throwable e) {
                        logger.logError(TAG, 'e', e.getMessage(), true);
                        inventoryError.onNext(new Exception(e.getMessage()));
                    }
                });
    }

    /**
     * INVENTORY_LEVEL_NONE has no case in the switches below, so it leaves the level parameter
     * null.
     */
    public enum InventoryLevel {
        INVENTORY_LEVEL_LIST,
        INVENTORY_LEVEL_DETAIL,
        INVENTORY_LEVEL_NONE
    }

    /**
     * Returns silently, publishing nothing, when the preferred branch is not valid. onlyShowLocal
     * and onlyShowAvailable are passed into requestInventory's autoExtendRegions and
     * autoExtendBranches positions. inventoryLevel must be non-null, because a Java switch on a
     * null enum throws NullPointerException.
     */
    public void requestInventoryByLevel(Location location,
                                        String[] bundleIds,
                                        String[] productNumbers,
                                        String[] specificBranch,
                                        String[] regionCodes,
                                        boolean onlyShowLocal,
                                        boolean onlyShowAvailable,
                                        InventoryLevel inventoryLevel) {
        BranchInformationController branchInformationController = ServiceLocator.get(BranchInformationController.class);
        if (!branchInformationController.hasValidBranch())
            return;

        OkHttpClient client = ServiceLocator.get(OkHttpClient.Builder.class).addInterceptor(interceptor)
                .connectTimeout(30, TimeUnit.SECONDS)
                .readTimeout(30, TimeUnit.SECONDS)
                .build();

        final ProductApi api = RetrofitFactory.create(ProductApi.class, AppConfig.baseUrl, client);

        double latitude;
        double longitude;
        if(location != null) {
            latitude = location.getLatitude();
            longitude = location.getLongitude();
        } else {
            DataBranchInformation branchMapInformation = branchInformationController.getPreferredBranch();
            latitude = branchMapInformation.latitude;
            longitude = branchMapInformation.longitude;
        }

        boolean showRegionData = AppConfig.brand.equalsIgnoreCase(Brand2.CE.toString());

        String paramsInventoryLevel = null;

        switch (inventoryLevel) {
            case INVENTORY_LEVEL_LIST:
                paramsInventoryLevel = "list";
                break;
            case INVENTORY_LEVEL_DETAIL:
                paramsInventoryLevel = "detail";
                break;
        }

        requestInventory(bundleIds,
                productNumbers,
                specificBranch,
                regionCodes,
                latitude,
                longitude,
                onlyShowLocal,
                onlyShowAvailable,
                showRegionData,
                paramsInventoryLevel,
                api
        );
    }

    /**
     * Radius search that publishes to the all-branches pair. Like requestInventoryByLevel, it
     * returns without publishing when the branch is not valid. It uses ServiceLocator's ProductApi
     * and wraps failures as an Exception carrying only the message.
     */
    public void requestInventoryAllBranches(Location postalLocation,
                                            String[] bundleIds,
                                            String[] productNumbers,
                                            String[] regionCodes,
                                            boolean override,
                                            boolean refresh,
                                            boolean onlyShowLocal,
                                            int radius) {
        BranchInformationController branchInformationController = ServiceLocator.get(BranchInformationController.class);
        if (!branchInformationController.hasValidBranch())
            return;

        final ProductApi api = ServiceLocator.get(ProductApi.class);

        double latitude;
        double longitude;
        if(postalLocation != null) {
            latitude = postalLocation.getLatitude();
            longitude = postalLocation.getLongitude();
        } else {
            DataBranchInformation branchInformation = branchInformationController.getPreferredBranch();
            latitude = branchInformation.latitude;
            longitude = branchInformation.longitude;
        }

        api.getInventoryWithinRadius(bundleIds,
                        productNumbers,
                        latitude,
                        longitude,
                        regionCodes,
                        override,
                        refresh,
                        onlyShowLocal,
                        radius)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<SuccessResultsInventory>() {
                    @Override
                    public void onNext(SuccessResultsInventory results) {
                        logger.log(TAG, 'v', "onSuccess/requestProductInventoryAllBranches");
                        allBranchesInventorySubject.onNext(results);
                    }

                    @Override
                    public void onCompleted() {
                        logger.log(TAG, 'd', "onCompleted/requestProductInventoryAllBranches");
                    }

                    @Override
                    public void onError(Throwable e) {
                        logger.logError(TAG, 'e', e.getMessage(), true);
                        allBranchesInventoryError.onNext(new Exception(e.getMessage()));
                    }
            });
    }

    /**
     * Returns a Single instead of publishing. With no valid branch it returns an error Single at
     * once, so the caller still gets a signal instead of silence. specificBranch is a single
     * string here, no schedulers are applied, and the same non-null inventoryLevel rule as
     * requestInventoryByLevel holds.
     */
    public io.reactivex.rxjava3.core.Single<SuccessResultsInventory> observeInventoryByLevel(Location location,
                                                                                              String[] bundleIds,
                                                                                              String[] productNumbers,
                                                                                              String specificBranch,
                                                                                              String[] regionCodes,
                                                                                              boolean onlyShowLocal,
                                                                                              boolean onlyShowAvailable,
                                                                                              InventoryLevel inventoryLevel) {
        BranchInformationController branchInformationController = ServiceLocator.get(BranchInformationController.class);
        if (!branchInformationController.hasValidBranch())
            return io.reactivex.rxjava3.core.Single.error(new Throwable("Preferred branch is not setup"));

        final ProductApi api = RetrofitFactory.createRx(
                ProductApi.class,
                AppConfig.baseUrl,
                ServiceLocator.get(OkHttpClient.class),
                RxJava3CallAdapterFactory.create()
        );

        double latitude;
        double longitude;
        if(location != null) {
            latitude = location.getLatitude();
            longitude = location.getLongitude();
        } else {
            DataBranchInformation branchMapInformation = branchInformationController.getPreferredBranch();
            latitude = branchMapInformation.latitude;
            longitude = branchMapInformation.longitude;
        }

        boolean showRegionData = AppConfig.brand.equalsIgnoreCase(Brand2.CE.toString());
        String paramsInventoryLevel = null;

        switch (inventoryLevel) {
            case INVENTORY_LEVEL_LIST:
                paramsInventoryLevel = "list";
                break;
            case INVENTORY_LEVEL_DETAIL:
                paramsInventoryLevel = "detail";
                break;
        }

        return api.getNearbyInventoryByBundle(
                bundleIds,
                productNumbers,
                specificBranch,
                latitude,
                longitude,
                regionCodes,
                onlyShowLocal,
                onlyShowAvailable,
                showRegionData,
                paramsInventoryLevel
        );
    }

    /**
     * && binds tighter than ||, so the check reads forceRequest || (isNewUser && hasValidBranch).
     * forceRequest true always sends the request; with it false, a new user without a valid branch
     * gets none, and nothing is published on the pricing subjects.
     */
    public void requestPricingConditionally(final String branchId, final String[] bundleIds, final long accountId,
                                            boolean forceRequest, String token, String shipToId) {
        UserSession userSession = ServiceLocator.get(UserSession.class);
        BranchInformationController branchInformationController = ServiceLocator.get(BranchInformationController.class);
        boolean isNewUser = userSession.isNewUser();
        boolean hasValidBranch = branchInformationController.hasValidBranch();

        if (forceRequest || isNewUser && hasValidBranch) {
            requestPricingWithInterceptor(branchId, bundleIds, accountId, token, shipToId);
        }

    }

    /**
     * After a sign-in the cart and prices belong to another customer: the cart count is fetched
     * again and the cached inventory and prices are dropped, so screens request them anew.
     */
    public void reloadProductDetails() {
        // The resets run before the count refresh. cartCountSubject is not replaced, so its
        // subscribers stay attached and receive the new count.
        resetInventorySubjects();
        resetPricingSubjects();
        refreshCartItemCount();
    }
}
