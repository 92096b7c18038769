/*
 * Sends search requests to backend APIs and publishes each outcome on subjects held as public
 * fields. The searches cover products, product typeahead, documents, parts lists, where-used
 * models, superseded parts, AHRI systems, warranty entitlement and address geocoding. Nearly every
 * request method gets a ProductSearchApi, runs the call on the io scheduler, delivers on the
 * Android main thread, and routes onNext to a result subject and onError to a paired error
 * subject, logging both. Callers read outcomes by subscribing to those subjects, not from return
 * values. The entitlement flow is bridged into RxJava 3 and RxJava 2 Singles by subscribing an
 * emitter to the four entitlement subjects before the request fires. The shared filters map feeds
 * the stock_only flag of filtered product search and several AHRI parameters.
 */
package app.services;

import android.content.Context;
import android.util.Log;

import androidx.annotation.Nullable;

import app.api.ProductSearchApi;
import app.data.BaseViewModel;
import app.data.SearchRepository;
import app.profile.ServiceBenchCredentials;
import app.productsearch.facet.FacetProductSearch;
import app.productsearch.facet.FacetProductSearchBody;
import resources.StringRes;
import app.util.AppPreferences;
import app.util.AppUtils;
import app.util.HttpErrorUtils;
import app.util.SearchHelper;
import app.warranty3.ResponseEnvelope;

import rx.android.schedulers.AndroidSchedulers;

import com.google.gson.GsonBuilder;
import com.selveno.domain.models.documents.DataSearchDocs;
import com.selveno.domain.models.documents.DataTypeaheadDocs;
import com.selveno.domain.models.documents.SuccessSearchDocuments;
import com.selveno.domain.models.documents.SuccessTypeaheadDocuments;
import com.selveno.domain.models.partsList.PartsData;
import com.selveno.domain.models.partsList.PartsSearch;
import com.selveno.domain.models.partsList.typeahead.TypeaheadData;
import com.selveno.domain.models.productSearch.productSearchSuccess.DataProductSearch;
import com.selveno.domain.models.productSearch.productSearchSuccess.SuccessResultsProductSearch;
import com.selveno.domain.models.search.ahri.AhriSearchResults;

import data.models.GeocodeResponse;

import modelsearch.ModelTypeaheadResult;

import logging.Logger;

import io.reactivex.rxjava3.core.Single;
import io.reactivex.rxjava3.core.SingleEmitter;

import app.search.SupersededSearch;
import partmodels.PartModelsResult;
import partmodels.PartModelsTypeaheadResult;

import rx.schedulers.Schedulers;

import rx.subjects.BehaviorSubject;
import subjects.BehaviorSubject2;

import api.RetrofitFactory;


import okhttp3.Interceptor;
import okhttp3.OkHttpClient;
import okhttp3.logging.HttpLoggingInterceptor;

import network.ApiErrorResponse;

import retrofit2.Retrofit;
import retrofit2.adapter.rxjava.HttpException;
import retrofit2.adapter.rxjava.RxJavaCallAdapterFactory;
import retrofit2.converter.gson.GsonConverterFactory;

import app.domain.Brand2;
import app.domain.CryptoKeyStore;
import app.domain.ProductSearchType;

import koin.locator.ServiceLocator;

import rx.Observable;
import rx.Subscriber;
import rx.subscriptions.CompositeSubscription;

import app.config.AppConfig;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

/**
 * Only searchProducts, searchProductsRaw and getSearchParams come from SearchRepository. The
 * remaining public request methods return void, so their results are visible only through the
 * subject fields.
 */
public class SearchController implements SearchRepository {

    /**
     * Looked up from ServiceLocator in the constructor and added to each OkHttpClient this class
     * builds itself: the geocoding, AHRI and entitlement clients.
     */
    public Interceptor apiInterceptor;
    public Logger logger;
    // network data
    public BehaviorSubject2<Object> productResults;
    /**
     * Receives the raw Throwable from all four product-result paths: by filters, plain query,
     * filtered facets and query params.
     */
    public BehaviorSubject2<Object> productResultsError;
    public BehaviorSubject2<Object> productSuggestions;
    public BehaviorSubject2<Object> productSuggestionsError;
    public BehaviorSubject2<Object> whereUsedSuggestions;
    public BehaviorSubject2<Object> whereUsedSuggestionsError;
    public BehaviorSubject2<Object> supersededSuggestions;
    public BehaviorSubject2<Object> supersededSuggestionsError;
    public BehaviorSubject2<Object> whereUsedPartsModels;
    public BehaviorSubject2<Object> whereUsedPartsModelsError;
    /**
     * Receives localized not-found or generic message strings from searchEntitlement, which
     * emitErrorString and emitFallbackError cast back to String.
     */
    public BehaviorSubject2<Object> entitlementError;
    /**
     * Despite its name, it receives only the localized unauthorized string, published when the
     * entitlement call fails with an unauthorized status.
     */
    public BehaviorSubject2<Object> entitlementNetworkError;
    /**
     * Receives the ApiErrorResponse parsed from an unprocessable entitlement response, which the
     * emit*ProductError helpers turn into a ValidationException.
     */
    public BehaviorSubject2<Object> entitlementHttpError;
    public BehaviorSubject2<Object> partsListSearch;
    public BehaviorSubject2<Object> partsListErrorMessage;
    public BehaviorSubject2<Object> partsListTypeahead;
    public BehaviorSubject2<Object> partsListTypeaheadError;
    public BehaviorSubject2<Object> documentsSearch;
    public BehaviorSubject2<Object> documentsSearchError;
    public BehaviorSubject2<Object> documentsTypeahead;
    public BehaviorSubject2<Object> documentsTypeaheadError;
    /**
     * Success channel of searchEntitlement; subscribeEntitlement and subscribeEntitlementSingle
     * forward its value to their emitter's onSuccess.
     */
    public BehaviorSubject2<ResponseEnvelope> entitlement;
    public BehaviorSubject2<GeocodeResponse.GeocodeResult> geocodeResult;
    public BehaviorSubject2<Object> geocodeError;
    /**
     * Built with RxJava 1 BehaviorSubject.create(), so a subscriber that arrives late still gets
     * the most recent AHRI result.
     */
    public rx.subjects.Subject<AhriSearchResults, AhriSearchResults> ahriResults;
    /**
     * Carries the Throwable from a failed AHRI search, with the same late-subscriber behaviour as
     * ahriResults.
     */
    public rx.subjects.Subject<Throwable, Throwable> ahriError;
    /**
     * Receives the error message when a parts list search or parts list typeahead fails with an
     * unauthorized status.
     */
    public BehaviorSubject<Object> authError;
    private AnalyticsController analytics;
    /**
     * Shared filter state, keyed by name. Filtered product search reads only whether stock_only is
     * present, and applyAhriDefaults copies stock_only, outdoor_mpn, system_type and mixMatchCoils
     * from it.
     */
    public LinkedHashMap<String, Object> filters;
    /**
     * Used to resolve localized error strings and the maps key, and passed to AppPreferences for
     * stored credentials and search filters.
     */
    private Context context;

    /**
     * Every subject is created here before any request can run, so callers may subscribe right
     * after construction. The ServiceLocator must already be able to supply Interceptor, Logger
     * and AnalyticsController.
     */
    public SearchController(Context context) {
        this.context = context;
        filters = new LinkedHashMap<>();
        productResults = BehaviorSubject2.createWithoutReplay();
        productResultsError = BehaviorSubject2.createWithoutReplay();
        productSuggestions = BehaviorSubject2.createWithoutReplay();
        productSuggestionsError = BehaviorSubject2.createWithoutReplay();
        // Among the BehaviorSubject2 fields, only the where-used suggestion pair is built with
        // create(); all the others use createWithoutReplay().
        whereUsedSuggestions = BehaviorSubject2.create();
        whereUsedSuggestionsError = BehaviorSubject2.create();
        supersededSuggestions = BehaviorSubject2.createWithoutReplay();
        supersededSuggestionsError = BehaviorSubject2.createWithoutReplay();
        whereUsedPartsModels = BehaviorSubject2.createWithoutReplay();
        whereUsedPartsModelsError = BehaviorSubject2.createWithoutReplay();
        entitlementError = BehaviorSubject2.createWithoutReplay();
        entitlementNetworkError = BehaviorSubject2.createWithoutReplay();
        entitlementHttpError = BehaviorSubject2.createWithoutReplay();
        entitlement = BehaviorSubject2.createWithoutReplay();
        ahriError = BehaviorSubject.create();
        ahriResults = BehaviorSubject.create();
        geocodeResult = BehaviorSubject2.createWithoutReplay();
        geocodeError = BehaviorSubject2.createWithoutReplay();
        partsListSearch = BehaviorSubject2.createWithoutReplay();
        partsListErrorMessage = BehaviorSubject2.createWithoutReplay();
        partsListTypeahead = BehaviorSubject2.createWithoutReplay();
        partsListTypeaheadError = BehaviorSubject2.createWithoutReplay();
        // created but never kept
        BehaviorSubject.create();
        authError = BehaviorSubject.create();
        documentsSearch = BehaviorSubject2.createWithoutReplay();
        documentsSearchError = BehaviorSubject2.createWithoutReplay();
        documentsTypeahead = BehaviorSubject2.createWithoutReplay();
        documentsTypeaheadError = BehaviorSubject2.createWithoutReplay();
        // The interceptor is captured once here, so the per-call clients built later all share
        // this one instance.
        apiInterceptor = ServiceLocator.get(Interceptor.class);
        logger = ServiceLocator.get(Logger.class);
        analytics = ServiceLocator.get(AnalyticsController.class);

    }

    //implements SearchRepository
    @Override
    public Single<ResponseEnvelope> searchProducts(Map<String, String> searchData) {
        // The RxJava 3 Single runs nothing until it is subscribed. Each subscription registers
        // fresh listeners on the entitlement subjects and then fires a new entitlement request.
        return Single.create(emitter -> subscribeEntitlement(searchData, emitter));
    }

    /**
     * May return null, for example before any facet search has saved its data through
     * saveProductSearchFilter.
     */
    @Nullable
    @Override
    public FacetProductSearch getSearchParams() {
        // Returns the facet data stored by the last successful searchProductResultsWithFilter or
        // searchProductResultsByQueryParams call.
        return ServiceLocator.get(AppPreferences.class).getProductSearchFilter(context);
    }

    //implements SearchRepository
    @Override
    public io.reactivex.Single<ResponseEnvelope> searchProductsRaw(Map<String, String> searchData) {
        // RxJava 2 counterpart of searchProducts, with the same lazy start. Each subscription
        // registers new listeners and sends a new request.
        return io.reactivex.Single.create(emitter -> subscribeEntitlementSingle(searchData, emitter));
    }

    /**
     * A null src falls back to STANDARD. A successful response is published on documentsSearch and
     * also reported to analytics with the query and the number of documents returned.
     */
    public void requestDocumentsSearch(String query, ProductSearchType src) {
        if (src == null) {
            src = ProductSearchType.STANDARD;
        }

        ServiceLocator.get(ProductSearchApi.class).searchDocuments(query, src.toString())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<SuccessSearchDocuments>() {
                    @Override
                    public void onNext(SuccessSearchDocuments doc) {

                        documentsSearch.onNext(doc);
                        logger.log("SearchController", 'v', "onSuccess/requestDocumentsSearch");

                        // The result count comes from doc.getData().size(). The report is sent
                        // after the result has already been published, so subscribers see the data
                        // first.
                        trackDocumentSearch(query, doc.getData().size());
                    }

                    @Override
                    public void onCompleted() {
                        logger.log("SearchController", 'v', "onCompleted");
                    }

                    @Override
                    public void onError(Throwable e) {
                        documentsSearchError.onNext(e);
                        logger.logError("SearchController", 'e', e.getMessage(), true);
                    }
                });
    }

    /**
     * A null src falls back to TYPEAHEAD rather than STANDARD, unlike the full document search.
     */
    public void requestDocumentsTypeahead(String query, ProductSearchType src) {
        if (src == null) {
            src = ProductSearchType.TYPEAHEAD;
        }

        ServiceLocator.get(ProductSearchApi.class).getDocumentTypeahead(query, src.toString())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<SuccessTypeaheadDocuments>() {
                    @Override
                    public void onNext(SuccessTypeaheadDocuments doc) {

                        documentsTypeahead.onNext(doc);
                        logger.log("SearchController", 'v', "onSuccess/requestDocumentsTypeahead");
                    }

                    @Override
                    public void onCompleted() {
                        logger.log("SearchController", 'v', "onComplete/requestDocumentsTypeahead");
                    }

                    @Override
                    public void onError(Throwable e) {
                        documentsTypeaheadError.onNext(e);
                        logger.logError("SearchController", 'e', e.getMessage(), true);
                    }
                });
    }

    /**
     * Searches models for the parts list, scoped by the region label from BaseViewModel. A null
     * src falls back to STANDARD.
     */
    public void requestPartsListSearch(String query, ProductSearchType src) {

        if (src == null) {
            src = ProductSearchType.STANDARD;
        }

        ServiceLocator.get(ProductSearchApi.class).searchModels(query,
                ServiceLocator.get(BaseViewModel.class).getRegionLabel(true),
                src.toString())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<PartsSearch>() {

                    @Override
                    public void onNext(PartsSearch success) {
                        partsListSearch.onNext(success);
                        logger.log("SearchController", 'v', "onSuccess/requestPartsListSearch");
                    }

                    @Override
                    public void onCompleted() {
                        logger.log("SearchController", 'v', "onCompleted/requestPartsListSearch");
                    }

                    @Override
                    public void onError(Throwable e) {
                        // The checks run in order: unauthorized goes to authError as the raw
                        // message, not found goes to partsListErrorMessage as the localized
                        // not-found text, and anything else gets the generic text on that same
                        // subject.
                        if (HttpErrorUtils.isUnauthorized(e)) {
                            authError.onNext(e.getMessage());
                        } else if (HttpErrorUtils.isNotFound(e)) {
                            partsListErrorMessage.onNext(context.getResources().getString(StringRes.errorNotFound));
                        } else {
                            partsListErrorMessage.onNext(context.getResources().getString(StringRes.errorGeneric));
                        }
                        logger.logError("SearchController", 'e', e.getMessage(), true);
                    }
                });
    }

    /**
     * A null src falls back to TYPEAHEAD. Unlike the full parts list search, a non-unauthorized
     * failure publishes the raw exception message, not a localized string.
     */
    public void requestPartsListTypeahead(String modelsQuery, ProductSearchType src) {
        if (src == null) {
            src = ProductSearchType.TYPEAHEAD;
        }

        ServiceLocator.get(ProductSearchApi.class).typeaheadModels(modelsQuery,
                ServiceLocator.get(BaseViewModel.class).getRegionLabel(true),
                src.toString())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<ModelTypeaheadResult>() {

                    @Override
                    public void onNext(ModelTypeaheadResult modelPartsPageDto) {
                        partsListTypeahead.onNext(modelPartsPageDto);
                        logger.log("SearchController", 'v', "onSuccess/requestPartsListTypeahead");
                    }

                    @Override
                    public void onCompleted() {
                        logger.log("SearchController", 'v', "onCompleted/requestPartsListTypeahead");
                    }

                    @Override
                    public void onError(Throwable e) {
                        if (HttpErrorUtils.isUnauthorized(e)) {
                            authError.onNext(e.getMessage());
                            logger.logError("SearchController", 'e', e.getMessage(), true);
                        } else {
                            partsListTypeaheadError.onNext(e.getMessage());
                            logger.logError("SearchController", 'e', e.getMessage(), true);
                        }
                    }
                });
    }

    /**
     * Resolves an address to one geocode result. Success goes to geocodeResult and any failure
     * goes to geocodeError, which may hold either a status String or a Throwable.
     */
    public void searchAddressForLatLong(String address) {

        HttpLoggingInterceptor httpLoggingInterceptor = new HttpLoggingInterceptor();
        // Logging level NONE means this interceptor passes requests through without writing
        // anything.
        httpLoggingInterceptor.setLevel(HttpLoggingInterceptor.Level.NONE);

        // A separate client is built per call for the geocoding host, with the logging interceptor
        // (logging off) first and then apiInterceptor.
        OkHttpClient client = new OkHttpClient.Builder()
                .addInterceptor(httpLoggingInterceptor)
                .addInterceptor(apiInterceptor)
                .build();

        // A new Retrofit is built against the geocoding base URL with Gson conversion and the
        // RxJava 1 call adapter, since the shared ProductSearchApi instance targets a different
        // host.
        Retrofit googleMaps = new Retrofit.Builder()
                .baseUrl(AppConfig.geocodingBaseUrl)
                .addConverterFactory(GsonConverterFactory.create(new GsonBuilder().create()))
                .addCallAdapterFactory(RxJavaCallAdapterFactory.create())
                .client(client)
                .build();

        // The API key is read from a string resource and passed with the address on every call.
        googleMaps.create(ProductSearchApi.class).geocodeAddress(address, context.getString(StringRes.mapsApiKey))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<GeocodeResponse>() {
                    @Override
                    public void onNext(GeocodeResponse codedResponse) {
                        logger.log("SearchController", 'v', "onSuccess/searchAddressForLatLong");
                        // A response counts as success only when its status is exactly "OK" and it
                        // has at least one result. Only the first result is published; any other
                        // status string goes to geocodeError.
                        if (codedResponse.status.equals("OK") && codedResponse.results.size() > 0) {
                            geocodeResult.onNext(codedResponse.results.get(0));
                        } else {
                            geocodeError.onNext(codedResponse.status);
                        }
                    }

                    @Override
                    public void onCompleted() {
                        logger.log("SearchController", 'v', "onCompleted/searchAddressForLatLong");
                    }

                    @Override
                    public void onError(Throwable e) {
                        logger.logError("SearchController", 'e', e.getMessage(), true);
                        geocodeError.onNext(e);
                    }
                });
    }

    /**
     * Runs the observable from createAhriSearchObservable and publishes its result on ahriResults
     * or its Throwable on ahriError.
     */
    public void searchAhriProducts(HashMap<String, Object> filters) {
        createAhriSearchObservable(filters)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<AhriSearchResults>() {
                    @Override
                    public void onNext(AhriSearchResults ahriSearchResults) {
                        logger.log("SearchController", 'v', "onSuccess/searchAhriProducts");
                        ahriResults.onNext(ahriSearchResults);
                    }

                    @Override
                    public void onCompleted() {
                        logger.log("SearchController", 'v', "onCompleted/searchAhriProducts");
                    }

                    @Override
                    public void onError(Throwable e) {
                        logger.logError("SearchController", 'e', e.getMessage(), true);
                        ahriError.onNext(e);
                    }
                });
    }

    /**
     * Builds a dedicated client and service on every call, with a 30 second connect timeout and a
     * 60 second read timeout.
     */
    public Observable<AhriSearchResults> createAhriSearchObservable(HashMap<String, Object> filters) {

        HttpLoggingInterceptor httpLoggingInterceptor = new HttpLoggingInterceptor();
        httpLoggingInterceptor.setLevel(HttpLoggingInterceptor.Level.NONE);

        OkHttpClient okHttpClient = new OkHttpClient.Builder()
                .connectTimeout(30, TimeUnit.SECONDS)
                .readTimeout(60, TimeUnit.SECONDS)
                .addInterceptor(httpLoggingInterceptor)
                .addInterceptor(apiInterceptor)
                .build();

        // Base URL is the enterprise host plus the AHRI search path, so the endpoint path in
        // ProductSearchApi is resolved relative to it.
        ProductSearchApi service = RetrofitFactory.create(
                ProductSearchApi.class,
                AppConfig.enterpriseBaseUrl + "/api/enterprise-ahri/search/",
                okHttpClient
        );

        // applyAhriDefaults also writes its defaults into the caller's map. The returned clone,
        // without mixMatchCoils, is what gets sent.
        filters = applyAhriDefaults(filters);

        return service.searchAhri(filters);
    }

    /**
     * Requests warranty entitlement through a client taken from the locator's OkHttpClient.Builder
     * with apiInterceptor and 30 second timeouts. The outcome is split across the entitlement
     * subjects by error kind.
     */
    public void searchEntitlement(Map<String, String> params) {

        // configured but not added to this client
        HttpLoggingInterceptor httpLoggingInterceptor = new HttpLoggingInterceptor();
        httpLoggingInterceptor.setLevel(HttpLoggingInterceptor.Level.BODY);

        OkHttpClient okHttpClient = ServiceLocator.get(OkHttpClient.Builder.class).addInterceptor(apiInterceptor)
                .connectTimeout(30, TimeUnit.SECONDS)
                .readTimeout(30, TimeUnit.SECONDS)
                .build();
        // Stays empty when no stored credentials or token exist; in that case no username is added
        // to params either.
        String Authorization = "";

        ServiceBenchCredentials serviceBenchCredentials = ServiceLocator.get(AppPreferences.class).getServiceBenchCredentials(context);
        if (serviceBenchCredentials != null && serviceBenchCredentials.token != null) {
            // The stored token is decrypted with the service bench key alias before being sent as
            // the authorization value.
            Authorization = AppUtils.decryptToString(serviceBenchCredentials.token, CryptoKeyStore.ALIAS_SERVICE_BENCH_TOKEN);
            // This writes into the caller's map, so the username also becomes part of the query
            // string built next.
            params.put("username", ServiceLocator.get(BaseViewModel.class).getUsername());
        }

        // Entries are joined in the map's iteration order; see buildQueryString.
        String query = buildQueryString(params);

        // getByUrl receives a relative URL, "api/warranty?" plus the query, which Retrofit
        // resolves against warrantyBaseUrl.
        RetrofitFactory.create(ProductSearchApi.class, AppConfig.warrantyBaseUrl, okHttpClient).getByUrl(Authorization, "api/warranty?" + query)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<ResponseEnvelope>() {
                    @Override
                    public void onNext(ResponseEnvelope responseEnvelope) {
                        logger.log("SearchController", 'v', "onSuccess/searchEntitlement");
                        entitlement.onNext(responseEnvelope);
                    }

                    @Override
                    public void onCompleted() {
                        logger.log("SearchController", 'v', "onComplete/searchEntitlement");
                    }

                    @Override
                    public void onError(Throwable e) {
                        logger.logError("SearchController", 'e', e.getMessage(), true);
                        // The order decides the channel. Unprocessable responses go to
                        // entitlementHttpError as a parsed ApiErrorResponse, unauthorized goes to
                        // entitlementNetworkError, and not found and everything else go to
                        // entitlementError as localized text.
                        if (HttpErrorUtils.isUnprocessable(e)) {
                            entitlementHttpError.onNext(HttpErrorUtils.parseApiError((HttpException) e));
                        } else if (HttpErrorUtils.isUnauthorized(e)) {
                            entitlementNetworkError.onNext(context.getResources().getString(StringRes.errorUnauthorized));
                        } else if (HttpErrorUtils.isNotFound(e)) {
                            entitlementError.onNext(context.getResources().getString(StringRes.errorNotFound));
                        } else {
                            entitlementError.onNext(context.getResources().getString(StringRes.errorGeneric));
                        }
                    }
                });
    }

    /**
     * Passes the type straight through to the shared typeahead request.
     */
    public void searchProductSuggestionsByQuery(String query, int count, ProductSearchType src, String type) {
        searchProductSuggestions(query, count, src, type);
    }

    /**
     * The branch id is written into the caller's map before the request, so the map keeps that key
     * afterwards.
     */
    public void searchProductResultsByFilters(HashMap<String, Object> filter) {
        BranchInformationController controller = ServiceLocator.get(BranchInformationController.class);
        filter.put("branch_id", controller.getBranchId());
        ServiceLocator.get(ProductSearchApi.class).searchProductsByQuery(filter)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<SuccessResultsProductSearch>() {
                    @Override
                    public void onNext(SuccessResultsProductSearch productResult) {
                        logger.log("SearchController", 'v', "onSuccess/searchProductResultsByFilters");
                        productResults.onNext(productResult);
                    }

                    @Override
                    public void onCompleted() {
                        logger.log("SearchController", 'v', "onCompleted/searchProductResultsByFilters");
                    }

                    @Override
                    public void onError(Throwable e) {
                        logger.logError("SearchController", 'e', e.getMessage(), true);
                        productResultsError.onNext(e);
                    }
                });
    }

    /**
     * Plain query search: filter is false and type is null, so it goes straight to
     * searchProductResults without touching stored filter state.
     */
    public void searchProductResultsByQuery(String query, int count, ProductSearchType src) {
        searchProductResultsOrFilter(query, count, src, false, null);
    }

    /**
     * A null src becomes STANDARD. The branch id and the API are resolved once here and passed to
     * whichever search path the filter flag selects.
     */
    public void searchProductResultsOrFilter(String query, int count, ProductSearchType src, boolean filter, @Nullable String type[]) {

        if (src == null) {
            src = ProductSearchType.STANDARD;
        }

        BranchInformationController branchInfoController = ServiceLocator.get(BranchInformationController.class);
        String branchId = branchInfoController.getBranchId();
        ProductSearchApi api = ServiceLocator.get(ProductSearchApi.class);

        if (filter) {
            // The query is stored in preferences before the filtered request is sent, so it is
            // recorded even if the request later fails.
            ServiceLocator.get(AppPreferences.class).setProductSearchFilterQuery(context, query);
            searchProductResultsWithFilter(query, type, count, src, branchId, api);
        } else {
            searchProductResults(query, count, src, branchId, api);
        }

    }

    /**
     * Fetches facet results for the query and saves their data to preferences. It then converts
     * them to SuccessResultsProductSearch so productResults subscribers see one result type on
     * every path.
     */
    private void searchProductResultsWithFilter(String query, String[] type, int count, ProductSearchType src, String branchId, ProductSearchApi api) {
        // Only the presence of stock_only in filters matters: present sends true, absent sends
        // null, whatever value is stored under the key.
        Observable<FacetProductSearchBody> observable = api.getFilteredFacets(query, filters.containsKey("stock_only") ? true : null, count,
                ServiceLocator.get(BaseViewModel.class).getRegionLabel(true),
                src.toString(),
                branchId, true, type);

        observable.subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<FacetProductSearchBody>() {
                    @Override
                    public void onNext(FacetProductSearchBody productResult) {
                        logger.log("SearchController", 'v', "onSuccess/searchProductResultsByQueryWithFilter");
                        // Saving happens before publishing, so a subscriber that calls
                        // getSearchParams while handling the result already sees this response's
                        // data.
                        ServiceLocator.get(AppPreferences.class).saveProductSearchFilter(context, productResult.getData());
                        SuccessResultsProductSearch res = toProductSearchResults(productResult);
                        productResults.onNext(res);
                    }

                    @Override
                    public void onCompleted() {
                        logger.log("SearchController", 'v', "onCompleted/searchProductResultsByQueryWithFilter");
                    }

                    @Override
                    public void onError(Throwable e) {
                        logger.logError("SearchController", 'e', e.getMessage(), true);
                        productResultsError.onNext(e);
                    }
                });
    }

    /**
     * Facet search driven by a parameter map instead of a single query string. A null src becomes
     * STANDARD, and the branch id and region label are added as separate arguments.
     */
    public void searchProductResultsByQueryParams(Map<String, String> params, int count, ProductSearchType src) {
        if (src == null) {
            src = ProductSearchType.STANDARD;
        }

        BranchInformationController branchInfoController = ServiceLocator.get(BranchInformationController.class);
        String branchId = branchInfoController.getBranchId();

        ProductSearchApi api = ServiceLocator.get(ProductSearchApi.class);
        // The response is saved, logged and published to productResults; errors go to
        // productResultsError.
        Observable<FacetProductSearchBody> observable = api.getFacets(params, count,
                ServiceLocator.get(BaseViewModel.class).getRegionLabel(true),
                src.toString(),
                branchId,
                true);

        observable.subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<FacetProductSearchBody>() {
                    @Override
                    public void onNext(FacetProductSearchBody productResult) {
                        logger.log("SearchController", 'v', "onSuccess/searchProductResultsByQuery");
                        ServiceLocator.get(AppPreferences.class).saveProductSearchFilter(context, productResult.getData());
                        SuccessResultsProductSearch res = toProductSearchResults(productResult);
                        // Writes the converted item list to logcat under the PRODUCTS tag before
                        // publishing.
                        Log.d("PRODUCTS", res.getItems().toString());
                        productResults.onNext(res);
                    }

                    @Override
                    public void onCompleted() {
                        logger.log("SearchController", 'v', "onCompleted/searchProductResultsByQuery");
                    }

                    @Override
                    public void onError(Throwable e) {
                        logger.logError("SearchController", 'e', e.getMessage(), true);
                        productResultsError.onNext(e);
                    }
                });
    }

    /**
     * This endpoint already returns SuccessResultsProductSearch, so no conversion or preference
     * save is needed before publishing.
     */
    private void searchProductResults(String query, int count, ProductSearchType src, String branchId, ProductSearchApi api) {
        Observable<SuccessResultsProductSearch> observable = api.searchProducts(query, count,
                ServiceLocator.get(BaseViewModel.class).getRegionLabel(true),
                src.toString(),
                branchId, true);

        observable.subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<SuccessResultsProductSearch>() {
                    @Override
                    public void onNext(SuccessResultsProductSearch productResult) {
                        logger.log("SearchController", 'v', "onSuccess/searchProductResultsByQuery");
                        productResults.onNext(productResult);
                    }

                    @Override
                    public void onCompleted() {
                        logger.log("SearchController", 'v', "onCompleted/searchProductResultsByQuery");
                    }

                    @Override
                    public void onError(Throwable e) {
                        logger.logError("SearchController", 'e', e.getMessage(), true);
                        productResultsError.onNext(e);
                    }
                });
    }

    /**
     * Same typeahead request as searchProductSuggestionsByQuery, but with a null type, which puts
     * no type limit on the request.
     */
    public void searchProductSuggestionsAny(String query, int count, ProductSearchType src) {
        searchProductSuggestions(query, count, src, null);
    }

    /**
     * Typeahead for superseded parts. The response is published as is on supersededSuggestions and
     * failures go to supersededSuggestionsError.
     */
    public void searchSupersededSuggestions(String query) {
        ServiceLocator.get(ProductSearchApi.class).typeaheadSupersedes(query)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<SupersededSearch>() {
                    @Override
                    public void onNext(SupersededSearch ptp) {
                        logger.log("SearchController", 'v', "onSuccess/searchSupersededSuggestions");
                        supersededSuggestions.onNext(ptp);
                    }

                    @Override
                    public void onCompleted() {
                        logger.log("SearchController", 'v', "onCompleted/searchSupersededSuggestions");
                    }

                    @Override
                    public void onError(Throwable e) {
                        logger.logError("SearchController", 'e', e.getMessage(), true);
                        supersededSuggestionsError.onNext(e);
                    }
                });
    }

    /**
     * partNumber may be null and is passed through to getPartModels unchanged, together with path.
     */
    public void searchWhereUsedPartsModels(String path, @Nullable String partNumber) {
        ServiceLocator.get(ProductSearchApi.class).getPartModels(path, partNumber)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<PartModelsResult>() {
                    @Override
                    public void onNext(PartModelsResult wct) {
                        logger.log("SearchController", 'v', "onSuccess/searchWhereUsedPartsModels");
                        whereUsedPartsModels.onNext(wct);
                    }

                    @Override
                    public void onCompleted() {
                        logger.log("SearchController", 'v', "onCompleted/searchWhereUsedPartsModels");
                    }

                    @Override
                    public void onError(Throwable e) {
                        logger.logError("SearchController", 'e', e.getMessage(), true);
                        whereUsedPartsModelsError.onNext(e);
                    }
                });
    }

    /**
     * Results land on whereUsedSuggestions, one of the two subjects built with create() instead of
     * createWithoutReplay().
     */
    public void searchWhereUsedSuggestions(String query) {
        ServiceLocator.get(ProductSearchApi.class).getPartModelsTypeahead(query)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<PartModelsTypeaheadResult>() {
                    @Override
                    public void onNext(PartModelsTypeaheadResult wcs) {
                        logger.log("SearchController", 'v', "onSuccess/searchWhereUsedSuggestions");
                        whereUsedSuggestions.onNext(wcs);
                    }

                    @Override
                    public void onCompleted() {
                        logger.log("SearchController", 'v', "onCompleted/searchWhereUsedSuggestions");
                    }

                    @Override
                    public void onError(Throwable e) {
                        logger.logError("SearchController", 'e', e.getMessage(), true);
                        whereUsedSuggestionsError.onNext(e);
                    }
                });
    }

    /**
     * Shared by the two public suggestion methods. A null src becomes TYPEAHEAD, and the region
     * label and branch id are added before calling typeaheadProducts.
     */
    private void searchProductSuggestions(String query, int count, ProductSearchType src, String type) {
        if (src == null) {
            src = ProductSearchType.TYPEAHEAD;
        }

        ProductSearchApi api = ServiceLocator.get(ProductSearchApi.class);
        BranchInformationController controller = ServiceLocator.get(BranchInformationController.class);
        String branchId = controller.getBranchId();

        api.typeaheadProducts(query, count,
                ServiceLocator.get(BaseViewModel.class).getRegionLabel(true),
                src.toString(),
                branchId, type)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<SuccessResultsProductSearch>() {
                    @Override
                    public void onNext(SuccessResultsProductSearch successProductSearch) {
                        logger.log("SearchController", 'v', "onSuccess/searchProductSuggestionsByQuery");
                        productSuggestions.onNext(successProductSearch);
                    }

                    @Override
                    public void onCompleted() {
                        logger.log("SearchController", 'v', "onCompleted/searchProductSuggestionsByQuery");
                    }

                    @Override
                    public void onError(Throwable e) {
                        logger.logError("SearchController", 'e', e.getMessage(), true);
                        productSuggestionsError.onNext(e);
                    }
                });
    }

    /**
     * Copies products, included items, the auto-corrected query and the found count from the facet
     * body. When data is null the returned object is left as new, with none of these fields set.
     */
    private SuccessResultsProductSearch toProductSearchResults(FacetProductSearchBody successSearch) {
        SuccessResultsProductSearch result = new SuccessResultsProductSearch();
        FacetProductSearch data = successSearch.getData();
        if (data != null) {
            LinkedList<DataProductSearch> products = data.getProducts();
            result.included = successSearch.getIncluded();
            result.setItems(products);
            result.autoCorrectQuery = data.getAutoCorrectQuery();
            // numFound is copied only when present, so a missing count keeps whatever default
            // SuccessResultsProductSearch starts with.
            if (data.getNumFound() != null) {
                result.setNumFound(data.getNumFound());
            }
        }

        return result;
    }

    /**
     * Builds a Document/Search usage report with the query as usage_key and the result count as
     * return_qty, then sends it.
     */
    private void trackDocumentSearch(String query, int numResults) {

        HashMap<String, Object> params = analytics.newUsageParams("Document", "Search");
        params.put("usage_key", query);
        params.put("return_qty", numResults);
        analytics.sendReport(params);

    }

    /**
     * Copies element references into an Object list in the same order. A null input list throws
     * NullPointerException when the loop starts.
     */
    public ArrayList<Object> toPartsObjects(ArrayList<PartsData> partsDataList) {
        ArrayList<Object> returnData = new ArrayList<>();

        for (PartsData p : partsDataList) {
            returnData.add(p);
        }

        return returnData;
    }

    /**
     * Same widening copy as toPartsObjects, for typeahead entries.
     */
    public ArrayList<Object> toTypeaheadObjects(ArrayList<TypeaheadData> typeaheadDataList) {
        ArrayList<Object> returnData = new ArrayList<>();

        for (TypeaheadData t : typeaheadDataList) {
            returnData.add(t);
        }

        return returnData;
    }

    /**
     * Same widening copy for document search entries.
     */
    public ArrayList<Object> toSearchDocObjects(ArrayList<DataSearchDocs> searchDocsList) {
        ArrayList<Object> returnData = new ArrayList<>();

        for (DataSearchDocs t : searchDocsList) {
            returnData.add(t);
        }

        return returnData;
    }

    /**
     * Same widening copy for document typeahead entries.
     */
    public ArrayList<Object> toTypeaheadDocObjects(ArrayList<DataTypeaheadDocs> typeaheadDocsList) {
        ArrayList<Object> returnData = new ArrayList<>();

        for (DataTypeaheadDocs t : typeaheadDocsList) {
            returnData.add(t);
        }

        return returnData;
    }

    /**
     * The double cast lets the compiler accept the narrowing. An element that is not PartsData
     * throws ClassCastException only when the loop reaches it, so the output may be filled up to
     * that point.
     */
    public ArrayList<PartsData> toPartsDataList(ArrayList<Object> data) {
        ArrayList<PartsData> partsDataList = new ArrayList<>();

        for (PartsData p : (ArrayList<PartsData>) (Object) data) {
            partsDataList.add(p);
        }

        return partsDataList;
    }

    /**
     * Same unchecked narrowing as toPartsDataList: a non-TypeaheadData element fails with
     * ClassCastException when it is reached.
     */
    public ArrayList<TypeaheadData> toTypeaheadDataList(ArrayList<Object> data) {
        ArrayList<TypeaheadData> typeaheadDataList = new ArrayList<>();

        for (TypeaheadData p : (ArrayList<TypeaheadData>) (Object) data) {
            typeaheadDataList.add(p);
        }

        return typeaheadDataList;
    }

    /**
     * Same unchecked narrowing, for DataSearchDocs elements.
     */
    public ArrayList<DataSearchDocs> toSearchDocList(ArrayList<Object> data) {
        ArrayList<DataSearchDocs> searchDocList = new ArrayList<>();

        for (DataSearchDocs p : (ArrayList<DataSearchDocs>) (Object) data) {
            searchDocList.add(p);
        }

        return searchDocList;
    }

    /**
     * Same unchecked narrowing, for DataTypeaheadDocs elements.
     */
    public ArrayList<DataTypeaheadDocs> toTypeaheadDocList(ArrayList<Object> data) {
        ArrayList<DataTypeaheadDocs> typeaheadDocList = new ArrayList<>();

        for (DataTypeaheadDocs p : (ArrayList<DataTypeaheadDocs>) (Object) data) {
            typeaheadDocList.add(p);
        }

        return typeaheadDocList;
    }

    /**
     * Same unchecked narrowing, for DataProductSearch elements.
     */
    public ArrayList<DataProductSearch> toProductSearchList(ArrayList<Object> data) {
        ArrayList<DataProductSearch> productSearchList = new ArrayList<>();

        for (DataProductSearch p : (ArrayList<DataProductSearch>) (Object) data) {
            productSearchList.add(p);
        }

        return productSearchList;
    }

    /**
     * Widening copy of product results into an Object list, keeping element order.
     */
    public ArrayList<Object> toProductSearchObjects(ArrayList<DataProductSearch> data) {
        ArrayList<Object> dataList = new ArrayList<>();

        for (DataProductSearch product : data) {
            dataList.add(product);
        }

        return dataList;
    }

    /**
     * Joins entries as key=value with "&" between them, in the map's iteration order, and does not
     * encode the strings. For example {serial=A1, model=B2} in that order gives
     * "serial=A1&model=B2"; an empty map gives ""; a null value appears as "null".
     */
    public String buildQueryString(Map<String, String> params) {
        String queryString = "";
        for (Map.Entry<String, String> entry : params.entrySet()) {
            if (!queryString.isEmpty()) {
                queryString += "&";
            }
            queryString += entry.getKey() + "=" + entry.getValue();
        }
        return queryString;
    }

    /**
     * Used by the RxJava 2 bridge. The error must be a String, since any other type throws
     * ClassCastException here before onError is called.
     */
    private static void emitFallbackError(io.reactivex.SingleEmitter emitter, Object error) {
        emitter.onError(new Throwable((String) error));
    }

    /**
     * Adds fixed AHRI request parameters to the given map, decides manufactured_type, copies
     * selected keys from this.filters, and sets branch_id and bu_region. The argument map itself
     * is modified, and a shallow clone without mixMatchCoils is returned.
     */
    public HashMap<String, Object> applyAhriDefaults(HashMap<String, Object> filters) {
        filters.put("split_units", 1);
        filters.put("remove_brands", "default");

        filters.put("search", "all_combinations_with_pim");

        filters.put("return_attributes", 1);
        filters.put("model_status", 3);
        filters.put("match_pim", 1);

        String system_type = "";
        String mixMatchCoils = "";

        // system_type is read from the argument map here, before the copy from this.filters
        // further down can replace it, so the manufactured_type decision uses the caller's value.
        if (filters.get("system_type") != null) {
            system_type = filters.get("system_type").toString();
        }

        // mixMatchCoils comes from the shared filters map, not from the argument, and it counts
        // only when its text starts with "true".
        if (this.filters.get("mixMatchCoils") != null) {
            mixMatchCoils = this.filters.get("mixMatchCoils").toString();
        }

        // manufactured_type is "Systems" unless system_type starts with Packaged, or starts with
        // HeatPumpHybrid or CoolHeat while mixMatchCoils is true. For example, an empty or "Split"
        // type keeps Systems, "PackagedX" removes it, "CoolHeatX" removes it only with
        // mixMatchCoils "true", and keeps Systems when it is "false".
        if (system_type.isEmpty()
                || (!system_type.startsWith("Packaged")
                && (!system_type.startsWith("HeatPumpHybrid") && !system_type.startsWith("CoolHeat") || !mixMatchCoils.startsWith("true")))) {
            filters.put("manufactured_type", "Systems");
        } else {
            filters.remove("manufactured_type");
        }

        // These copies run after the manufactured_type decision, so a system_type taken from
        // this.filters changes the value sent but not that decision.
        if (this.filters.containsKey("stock_only")) {
            filters.put("stock_only", this.filters.get("stock_only"));
        }

        if (this.filters.containsKey("outdoor_mpn")) {
            filters.put("outdoor_mpn", this.filters.get("outdoor_mpn"));
        }

        if (this.filters.containsKey("system_type")) {
            filters.put("system_type", this.filters.get("system_type"));
        }
        BranchInformationController controller = ServiceLocator.get(BranchInformationController.class);
        filters.put("branch_id", controller.getBranchId());
        // Under the CE brand the region label from BaseViewModel is sent as bu_region; every other
        // region sends the fixed value "EC".
        if (AppConfig.region.equalsIgnoreCase(Brand2.CE.toString())) {
            filters.put("bu_region", ServiceLocator.get(BaseViewModel.class).getRegionLabel(true));
        } else {
            filters.put("bu_region", "EC");
        }

        // The clone is shallow. Removing mixMatchCoils affects only the returned copy, while the
        // argument map keeps every key written above.
        HashMap<String, Object> ahriFilters = (HashMap) filters.clone();
        ahriFilters.remove("mixMatchCoils");

        return ahriFilters;
    }

    /**
     * The emitter is subscribed to all four entitlement subjects before the request starts, so
     * whichever subject the response or error reaches is forwarded. Each call adds a new set of
     * subscriptions to the shared subjects, dropped once the emitter ends or is disposed.
     */
    private void subscribeEntitlement(Map<String, String> searchData, SingleEmitter<ResponseEnvelope> emitter) throws Throwable {
        // The composite groups the four subscriptions so the cancellable can release them
        // together.
        CompositeSubscription listeners = new CompositeSubscription();
        emitter.setCancellable(listeners::unsubscribe);
        // A Single emitter delivers only its first terminal signal, so once one subject has
        // answered, later values on any of the four are not seen by this subscriber.
        listeners.add(entitlement.subscribe(emitter::onSuccess, emitter::onError));
        listeners.add(entitlementError.subscribe(error -> {
            // entitlementError only receives localized strings from searchEntitlement, so the
            // String cast in emitErrorString holds for values published there.
            emitErrorString(emitter, error);
        }, emitter::onError));
        listeners.add(entitlementNetworkError.subscribe(error -> {
            // entitlementNetworkError carries the localized unauthorized string, which ends the
            // Single with a plain Throwable.
            emitStringError(emitter, error);
        }, emitter::onError));
        listeners.add(entitlementHttpError.subscribe(error -> {
            // entitlementHttpError carries the ApiErrorResponse parsed from an unprocessable
            // response, which becomes a ValidationException.
            emitProductError(emitter, error);
        }, emitter::onError));

        // The request is sent last, so any result published on the subjects finds the listeners
        // already in place.
        searchEntitlement(searchData);
    }

    /**
     * Ends the Single with a plain Throwable whose message is the published string; a value of
     * another type fails the cast.
     */
    private static void emitErrorString(SingleEmitter emitter, Object error) {
        emitter.onError(new Throwable((String) error));
    }

    /**
     * An ApiErrorResponse ends the emitter with the first error's details messages when SearchHelper
     * reports an error description, and with an empty message list otherwise. Any other value is
     * cast to String.
     */
    private static void emitProductError(SingleEmitter emitter, Object error) {
        if (error instanceof ApiErrorResponse) {
            ApiErrorResponse apiErrorResponse = (ApiErrorResponse) error;
            if (SearchHelper.hasErrorDescription(apiErrorResponse)) {
                // Only the first error entry is read, and its details messages become the
                // ValidationException's list.
                List<String> msgArray = apiErrorResponse.errors.get(0).details.messages;
                emitter.onError(new ValidationException(msgArray));
            } else {
                emitter.onError(new ValidationException(new ArrayList<String>()));
            }
        } else {
            emitter.onError(new Throwable((String) error));
        }
    }

    /**
     * Same String-to-Throwable conversion as emitErrorString, used for the unauthorized channel.
     */
    private static void emitStringError(SingleEmitter emitter, Object error) {
        emitter.onError(new Throwable((String) error));
    }

    /**
     * This Single variant listens to all four entitlement subjects, so unauthorized and 422
     * results also reach this emitter.
     */
    private void subscribeEntitlementSingle(Map<String, String> searchData, io.reactivex.SingleEmitter<ResponseEnvelope> emitter) throws Exception {
        // The four subscriptions are made directly on the shared subjects before the request below
        // is sent, mirroring subscribeEntitlement on the RxJava 2 emitter type.
        entitlement.subscribe(emitter::onSuccess, emitter::onError);
        entitlementError.subscribe(error -> {
            // Not-found and generic strings from entitlementError end the Single through
            // emitFallbackError.
            emitFallbackError(emitter, error);
        }, emitter::onError);
        entitlementNetworkError.subscribe(error -> {
            emitFallbackError(emitter, error);
        }, emitter::onError);
        entitlementHttpError.subscribe(error -> {
            // Parsed unprocessable errors become a ValidationException through
            // emitFallbackProductError.
            emitFallbackProductError(emitter, error);
        }, emitter::onError);

        // Fired after all four subscriptions exist, so whichever subject receives the outcome
        // reaches this emitter.
        searchEntitlement(searchData);
    }

    /**
     * RxJava 2 form of emitProductError. An ApiErrorResponse gives a ValidationException holding
     * the first error's messages, or an empty list when SearchHelper finds no description; any
     * other value goes through emitFallbackError as a String.
     */
    private static void emitFallbackProductError(io.reactivex.SingleEmitter emitter, Object error) {
        if (error instanceof ApiErrorResponse) {
            ApiErrorResponse apiErrorResponse = (ApiErrorResponse) error;
            emitter.onError(new ValidationException(SearchHelper.hasErrorDescription(apiErrorResponse)
                    ? apiErrorResponse.errors.get(0).details.messages : new ArrayList<String>()));
        } else {
            emitFallbackError(emitter, error);
        }
    }

}
