/*
 * Looks up a part's parts list and supersedes history through ProductApi and pushes each outcome
 * onto RxJava 1 BehaviorSubjects that screens observe. Each request runs on the io scheduler and
 * delivers on the Android main thread; results, user-facing error text, unauthorized messages and
 * parsed validation errors each go to their own subject. A BehaviorSubject replays its latest
 * value, so a new subscriber at once sees the last outcome. resetSubjects swaps in fresh subjects,
 * which drops those values but means observers must subscribe again to the new instances.
 */
package app.services;

import android.content.Context;

import app.api.ProductApi;
import app.data.BaseViewModel;
import resources.StringRes;
import app.util.HttpErrorUtils;
import com.es.CEdev.utils.AuthInterceptor;
import com.selveno.domain.models.partsList.Parts;
import com.selveno.domain.models.supersedes.Supersedes;
import java.util.ArrayList;
import java.util.List;
import koin.locator.ServiceLocator;
import logging.Logger;
import rx.subjects.BehaviorSubject;
import rx.subjects.PublishSubject;
import retrofit2.adapter.rxjava.HttpException;
import rx.Subscriber;
import validation.ValidationErrorResponse;

public class PartsListController {
    public BehaviorSubject<java.lang.Object> supersedesSubject;
    public BehaviorSubject<java.lang.Object> supersedesErrorSubject;
    public BehaviorSubject<java.lang.Object> supersedesMessageSubject;
    public BehaviorSubject<java.lang.Object> partsSubject;
    public BehaviorSubject<java.lang.Object> partsErrorSubject;
    /**
     * Receives a parsed ValidationErrorResponse, not a string as the error subjects do.
     */
    public BehaviorSubject<java.lang.Object> partsValidationSubject;
    public BehaviorSubject<java.lang.Object> partsMessageSubject;

    public Logger logger;

    private Context context;

    /**
     * Instantiates a new Parts list controller.
     *
     * @param context the context
     */
    public PartsListController(Context context) {
        this.context = context;

        new AuthInterceptor(context);

        supersedesSubject = BehaviorSubject.create();
        supersedesErrorSubject = BehaviorSubject.create();
        supersedesMessageSubject = BehaviorSubject.create();

        partsSubject = BehaviorSubject.create();
        partsErrorSubject = BehaviorSubject.create();
        PublishSubject.create();
        PublishSubject.create();
        partsValidationSubject = BehaviorSubject.create();
        partsMessageSubject = BehaviorSubject.create();

        // Logger comes from ServiceLocator, which must have it bound before construction.
        this.logger = ServiceLocator.get(Logger.class);
    }


    /**
     * Extract part numbers list.
     *
     * @param errorResponse the error response
     * @return the list
     */
    public java.util.List<String> extractPartNumbers(ValidationErrorResponse errorResponse) {
        List<String> partNumbers = new ArrayList<>();

        // Reads only the first error's details; an empty errors list throws
        // IndexOutOfBoundsException. E.g. one error with details for parts A and B gives
        // ["A","B"].
        for (int i = 0; i < errorResponse.errors.get(0).details.size(); i++) {
            partNumbers.add(errorResponse.errors.get(0).details.get(i).partNumber);
        }

        return partNumbers;
    }

    /**
     * Request part list.
     *
     * @param partNumber the part number
     */
    public void requestPartList(String partNumber) {
        // Null or empty input emits the generic error and sends no request; whitespace-only input
        // is still sent.
        if (partNumber == null || partNumber.equals("")) {
            partsErrorSubject.onNext(context.getResources().getString(StringRes.genericError));

            return;
        }

        BaseViewModel baseViewModel = ServiceLocator.get(BaseViewModel.class);

        // Region is getStatusLabel(true), as in requestSupersedesHistory.
        String regionCode = baseViewModel.getStatusLabel(true);

        ProductApi productApi = ServiceLocator.get(ProductApi.class);

        productApi
                .getPartsList(partNumber, regionCode)
                .subscribeOn(rx.schedulers.Schedulers.io())
                .observeOn(rx.android.schedulers.AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<Parts>() {
                    @Override
                    public void onNext(Parts partsResponse) {
                        partsSubject.onNext(partsResponse);

                        logger.log("PartsListController", 'v', "onSuccess/requestPartList");
                    }

                    @Override
                    public void onCompleted() {
                        logger.log("PartsListController", 'v', "onComplete/requestPartList");
                    }

                    @Override
                    public void onError(Throwable e) {
                        // Checks run in order, so an error matching several goes to the first. The
                        // cast relies on isUnprocessable accepting only HttpException.
                        if (HttpErrorUtils.isUnprocessable(e)) {
                            HttpException httpException = (HttpException) e;

                            ValidationErrorResponse response = HttpErrorUtils.parseValidationErrors(httpException);

                            partsValidationSubject.onNext(response);
                        } else if (HttpErrorUtils.isUnauthorized(e)) {
                            // Unauthorized errors carry the raw exception message, not a localized
                            // string.
                            partsMessageSubject.onNext(e.getMessage());
                        } else if (HttpErrorUtils.isNotFound(e)) {
                            partsErrorSubject.onNext(context.getResources().getString(StringRes.partsNotFound));
                        } else {
                            partsErrorSubject.onNext(context.getResources().getString(StringRes.genericError));
                        }

                        // 422 responses are validation results, not failures worth reporting
                        if (!(e instanceof HttpException) || ((HttpException) e).code() != 422) {
                            logger.logError("PartsListController", 'e', e.getMessage(), true);
                        }
                    }
                });
    }

    /**
     * Request supersedes history.
     *
     * @param partNumber the part number
     */
    public void requestSupersedesHistory(String partNumber) {
        // partNumber is sent as given, with no empty check before the request.
        BaseViewModel baseViewModel = ServiceLocator.get(BaseViewModel.class);

        String regionCode = baseViewModel.getStatusLabel(true);

        ProductApi productApi = ServiceLocator.get(ProductApi.class);

        productApi
                .getSupersedesHistory(partNumber, regionCode)
                .subscribeOn(rx.schedulers.Schedulers.io())
                .observeOn(rx.android.schedulers.AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<Supersedes>() {
                    @Override
                    public void onNext(Supersedes supersedesResponse) {
                        supersedesSubject.onNext(supersedesResponse);

                        logger.log("PartsListController", 'v', "onSuccess/requestSupersedesHistory");
                    }

                    @Override
                    public void onCompleted() {
                        logger.log("PartsListController", 'v', "onComplete/requestSupersedesHistory");
                    }

                    @Override
                    public void onError(Throwable e) {
                        // Every failure other than unauthorized, not-found included, maps to the
                        // one supersedes error string, and every error is logged.
                        if (HttpErrorUtils.isUnauthorized(e)) {
                            supersedesMessageSubject.onNext(e.getMessage());
                        } else {
                            supersedesErrorSubject.onNext(context.getResources().getString(StringRes.supersedesError));
                        }

                        logger.logError("PartsListController", 'e', e.getMessage(), true);
                    }
                });
    }

    /**
     * Replaces each subject with a new empty one so the next subscriber sees no stale value;
     * existing subscribers stay on the old subjects and receive nothing more.
     */
    public void resetSubjects() {
        supersedesSubject = BehaviorSubject.create();
        supersedesErrorSubject = BehaviorSubject.create();
        supersedesMessageSubject = BehaviorSubject.create();
        partsSubject = BehaviorSubject.create();
        partsErrorSubject = BehaviorSubject.create();
        PublishSubject.create();
        PublishSubject.create();
        partsValidationSubject = BehaviorSubject.create();
        partsMessageSubject = BehaviorSubject.create();
    }
}
