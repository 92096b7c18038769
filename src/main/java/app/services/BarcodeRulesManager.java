/*
 * Keeps barcode rules in stored preferences and in memory, fetches them from a metadata API and
 * uses them to turn a scanned barcode into a resolved value. loadRules takes the stored rules if
 * there are any and otherwise calls fetchRules. fetchRules subscribes on subscribeScheduler and
 * delivers results on observeScheduler. A valid response replaces the stored copy, is pushed on
 * rulesSubject and becomes the in-memory rules; failures are pushed on unauthorizedSubject or
 * errorSubject. resolveBarcode only reads the in-memory rules, so it runs with whatever loadRules
 * or the last good fetch has set.
 */
package app.services;

import android.content.Context;

import app.api.BarcodeMetadataApi;

import app.util.AppPreferences;

import app.util.HttpErrorUtils;

import com.es.CEdev.utils.BarcodeRuleFilter;

import com.selveno.domain.models.barcodeRules.BarcodeRules;

import logging.Logger;

import java.util.Locale;

import subjects.BehaviorSubject2;

import okhttp3.Interceptor;

import koin.locator.ServiceLocator;

import rx.Scheduler;

import rx.Subscriber;

public class BarcodeRulesManager
{
    /**
     * Null until loadRules reads stored rules or a fetch succeeds.
     */
    public BarcodeRules barcodeRules;
    private Context context;
    private AppPreferences rulesStorage;
    public Scheduler subscribeScheduler;
    public Scheduler observeScheduler;
    /**
     * Gets each fetched rule set that passes the empty-data check in onNext.
     */
    public BehaviorSubject2<BarcodeRules> rulesSubject;
    public BehaviorSubject2<String> errorSubject;
    /**
     * Gets only the messages of failures that HttpErrorUtils counts as unauthorized; every other
     * failure goes to errorSubject.
     */
    public BehaviorSubject2<String> unauthorizedSubject;
    public Logger logger;
    public Interceptor interceptor;

    public BarcodeRulesManager(Context context, Scheduler subscribeScheduler, Scheduler observeScheduler)
    {
        this.context = context;
        rulesStorage = ServiceLocator.get(AppPreferences.class);
        this.subscribeScheduler = subscribeScheduler;
        this.rulesSubject = BehaviorSubject2.create();
        this.errorSubject = BehaviorSubject2.create();
        this.unauthorizedSubject = BehaviorSubject2.create();
        this.logger = ServiceLocator.get(Logger.class);
        this.observeScheduler = observeScheduler;
        this.interceptor = ServiceLocator.get(Interceptor.class);
    }

    public String resolveBarcode(String originBarcode)
    {
        String resolvedBarcode;

        // Locale.ROOT keeps the case mapping the same on every device locale. For example
        // "abcdmi123" becomes "ABCDMI123", matches, and returns "dmi" without using the rules. A
        // null input throws here, outside the try.
        if (originBarcode.toUpperCase(Locale.ROOT).contains("DMI"))
        {
            resolvedBarcode = "dmi";
        }
        else
        {
            try
            {
                // Any exception from the filter returns the input barcode unchanged.
                resolvedBarcode = BarcodeRuleFilter.filterBarcode(barcodeRules, originBarcode);
            }
            catch (Exception e)
            {
                resolvedBarcode = originBarcode;
                e.printStackTrace();
            }
        }

        return resolvedBarcode;
    }

    public void clearRules()
    {
        rulesStorage.clearBarcodeRules(context);
    }

    public void fetchRules()
    {
        ServiceLocator.get(BarcodeMetadataApi.class)
                .getBarcodeMetadata()
                .subscribeOn(this.subscribeScheduler)
                .observeOn(this.observeScheduler)
                .subscribe(new Subscriber<BarcodeRules>()
                {
                    @Override
                    public void onCompleted()
                    {
                        logger.log("BARCODE_RULES_RESPONSE",'v', "onComplete");
                    }

                    @Override
                    public void onError(Throwable throwable)
                    {
                        if (HttpErrorUtils.isUnauthorized(throwable))
                        {
                            unauthorizedSubject.onNext(throwable.getMessage());
                            logger.logError("FAILURE_UNAUTHORIZED_BARCODE_RULES_RESPONSE", 'e', throwable.getMessage(), true);
                        }
                        else
                        {
                            errorSubject.onNext(throwable.getMessage());
                            logger.logError("FAILURE_BARCODE_RULES_RESPONSE", 'e', throwable.getMessage(), true);
                        }
                    }

                    @Override
                    public void onNext(BarcodeRules barcodeRules)
                    {
                        // A response with a null model or serial is treated as empty, and the
                        // stored and in-memory rules stay as they were.
                        if (barcodeRules.data.model == null || barcodeRules.data.serial == null)
                        {
                            errorSubject.onNext("Empty data coming from server.");
                            logger.logError("FAILURE_BARCODE_RULES_RESPONSE", 'e', "Empty data coming from server.", true);
                        }
                        else
                        {
                            // Update rules
                            clearRules();
                            // Storage is cleared before subscribers are told, and the field is
                            // assigned last. A subscriber that reads barcodeRules during onNext
                            // still sees the old rules.
                            rulesSubject.onNext(barcodeRules);
                            rulesStorage.saveBarcodeRules(context, barcodeRules);
                            // The qualified name is needed because the onNext parameter hides the
                            // field.
                            BarcodeRulesManager.this.barcodeRules = barcodeRules;
                            logger.log("SUCCESS_BARCODE_RULES_RESPONSE",'v', "onNext successful");
                        }
                    }
                });
    }

    public void loadRules()
    {
        // When rules are stored, they are read twice, once for the null check and once for the
        // assignment.
        if (rulesStorage.getBarcodeRules(this.context) == null)
        {
            fetchRules();
        }
        else
        {
            barcodeRules = rulesStorage.getBarcodeRules(this.context);
        }
    }
}
