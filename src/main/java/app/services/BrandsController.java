/*
 * Fetches contractor brand data from ContractorProfileApi and publishes it on public subjects:
 * requestBrands sends a query map holding the service provider, runs the call on an IO thread and
 * delivers on the Android main thread. Results go to brandsSubject and a failure's Throwable to
 * brandsErrorSubject; these PublishSubjects do not replay, so callers must subscribe before
 * calling requestBrands to see the outcome.
 */
package app.services;

import android.content.Context;

import app.api.ContractorProfileApi;
import koin.locator.ServiceLocator;
import logging.Logger;

import com.es.CEdev.utils.AppInitializer;
import com.selveno.domain.models.brands.BrandsResult;

import java.util.HashMap;

import rx.subjects.PublishSubject;

import okhttp3.logging.HttpLoggingInterceptor;

import rx.Subscriber;

public class BrandsController {

    public PublishSubject<Object> brandsSubject;
    public PublishSubject<Object> brandsErrorSubject;

    public Logger logger;

    public BrandsController(Context ctx) {
        new AppInitializer(ctx);

        brandsSubject = PublishSubject.create();
        brandsErrorSubject = PublishSubject.create();

        logger = ServiceLocator.get(Logger.class);
    }

    public void requestBrands(){

        // addServiceProvider fills this map in place and returns the same instance.
        HashMap<String, Object> queries = new HashMap<>();
        queries = addServiceProvider(queries);

        HttpLoggingInterceptor loggingInterceptor = new HttpLoggingInterceptor();
        loggingInterceptor.setLevel(HttpLoggingInterceptor.Level.BODY);


        ContractorProfileApi api = ServiceLocator.get(ContractorProfileApi.class);
        api.getProfile(queries)
                .subscribeOn(rx.schedulers.Schedulers.io())
                .observeOn(rx.android.schedulers.AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<BrandsResult>() {
                    @Override
                    public void onNext(BrandsResult result) {
                        logger.log("BrandsController", 'v', "onSuccess/getBrands");

                        brandsSubject.onNext(result);
                    }

                    @Override
                    public void onCompleted() {
                        logger.log("BrandsController", 'v', "onComplete/getBrands");
                    }

                    @Override
                    public void onError(Throwable e) {
                        // The whole Throwable is emitted, so subscribers can inspect its type as
                        // well as its message.
                        logger.logAndReport("BrandsController", 'e', e.getMessage(), true);
                        brandsErrorSubject.onNext(e);
                    }
                });
    }
    public HashMap<String, Object> addServiceProvider(HashMap<String, Object> queries) {
        queries.put("service_provider", "AHRI");
        return queries;
    }
}
