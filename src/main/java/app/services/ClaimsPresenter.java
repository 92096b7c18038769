/*
 * Drives the warranty-claim screens. Each request method looks up the WarrantyClaimApi through the
 * ServiceLocator, runs the call on the io scheduler and pushes the outcome onto a public Rx
 * subject that the UI subscribes to, so callers start a method and then listen instead of getting
 * a return value. Claims kept on the device go through the claim DAO of the shared controller:
 * writes and deletes run on their own threads, while reads run on the caller's thread.
 * Service-bench credentials stored in AppPreferences are checked by hasBenchToken and decrypted
 * into the token that claim lookups send. A failed submission is parsed into a ClaimErrorResponse,
 * whose toString joins its messages into readable text.
 */
package app.services;

import android.content.Context;
import android.database.sqlite.SQLiteConstraintException;
import android.database.sqlite.SQLiteException;
import android.util.Log;

import com.es.CEdev.utils.AuthInterceptor;
import com.google.gson.Gson;
import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.google.gson.internal.LinkedTreeMap;
import com.selveno.domain.models.claims.Claim;
import com.selveno.domain.models.claims.ClaimBodyPostModel;
import com.selveno.domain.models.claims.ClaimModelData;
import com.selveno.domain.models.claims.ClaimsModelData;
import com.selveno.domain.models.claims.SubmitClaimResult;
import com.selveno.domain.models.claims.WarrantyDefectCode;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import app.api.WarrantyClaimApi;
import app.data.BaseViewModel;
import app.data.ClaimListResponse;
import app.data.ErrorDetail;
import app.data.SaveClaimResponse;
import app.data.TransferClaimRequest;
import app.data.TransferClaimResponse;
import app.profile.ServiceBenchCredentials;
import app.resources.Res;
import app.util.AppPreferences;
import app.util.AppUtils;
import app.util.HttpErrorUtils;

import auth.AuthRequest;

import app.config.AppConfig;

import app.domain.Brand2;
import app.domain.CryptoKeyStore;
import app.domain.UserRole;

import data.models.UnlockCatalog;

import koin.locator.ServiceLocator;

import logging.Logger;

import rx.subjects.BehaviorSubject;
import rx.subjects.PublishSubject;

import retrofit2.adapter.rxjava.HttpException;

/**
 * Holds no request state between calls; the only links between a request and its listeners are the
 * subjects below, so a screen must subscribe before starting a request to see its PublishSubject
 * outcome.
 */
public class ClaimsPresenter {
    /**
     * Class.toString prefixes the kind of type, so the tag reads "class
     * app.services.ClaimsPresenter", not the simple class name.
     */
    public static String TAG = ClaimsPresenter.class.toString();
    private Context context;
    private AppPreferences session;
    public Logger logger;
    /**
     * The only BehaviorSubject here, so a subscriber that arrives after requestUserClaims has
     * finished still receives the most recent ClaimsModelData at once.
     */
    public BehaviorSubject<Object> userClaimsResult = BehaviorSubject.create();
    /**
     * This and the other PublishSubjects deliver only to current subscribers. Error payloads
     * differ by request: the user-claims, claims, defect-code, service-bench and
     * unauthorized-submit errors carry the Throwable, while the import, save-form, transfer and
     * update errors carry only e.getMessage(), which can be null.
     */
    public PublishSubject<Object> userClaimsError = PublishSubject.create();
    public PublishSubject<Object> claimsRequestResult = PublishSubject.create();
    public PublishSubject<Object> claimsRequestError = PublishSubject.create();
    public PublishSubject<Object> defectCodesSubject = PublishSubject.create();
    public PublishSubject<Object> defectCodesErrors = PublishSubject.create();
    public PublishSubject<SubmitClaimResult> submitClaimResult = PublishSubject.create();
    public PublishSubject<ClaimErrorResponse> submitClaimErrors = PublishSubject.create();
    public PublishSubject<Object> submitClaimNetworkErrors = PublishSubject.create();
    public PublishSubject<String> saveClaimFormId = PublishSubject.create();
    public PublishSubject<Object> saveClaimFormError = PublishSubject.create();
    public PublishSubject<Object> transferClaimResult = PublishSubject.create();
    public PublishSubject<Object> transferClaimError = PublishSubject.create();
    public PublishSubject<Object> updateClaimResult = PublishSubject.create();
    public PublishSubject<Object> updateClaimError = PublishSubject.create();
    public PublishSubject<Object> importClaimResult = PublishSubject.create();
    public PublishSubject<Object> importClaimError = PublishSubject.create();
    public PublishSubject<Object> serviceBenchCredentials = PublishSubject.create();
    public PublishSubject<Object> serviceBenchAuthError = PublishSubject.create();
    /**
     * Its inner database field gives access to claimDao, which is used by getSavedClaims,
     * deleteClaim and saveClaimLocally.
     */
    public ContractorAssistController database;


    /**
     * The logger, controller and preferences are resolved once here; the API objects, by contrast,
     * are looked up again on every request call.
     */
    public ClaimsPresenter(Context context) {
        this.context = context;
        new AuthInterceptor(this.context);
        logger = ServiceLocator.get(Logger.class);
        database = ServiceLocator.get(ContractorAssistController.class);
        session = ServiceLocator.get(AppPreferences.class);
    }

    /**
     * The pattern emits the literal APP2 followed by month, day, 12-hour hour, minutes, seconds
     * and milliseconds; at 9:05:03.042 on the fourth of March it gives APP2030409050342, and
     * three-digit milliseconds add one digit, so the length varies.
     */
    public String generateClaimId() {
        return new SimpleDateFormat("'APP2'MMddhhmmssSS", Locale.getDefault()).format(new Date());
    }

    /**
     * Runs the DAO query synchronously on the calling thread, unlike deleteClaim and
     * saveClaimLocally, which start their own threads.
     */
    public List<Claim> getSavedClaims() {
        return database.database.claimDao().getAllClaims();
    }

    /**
     * Arrays.asList returns a fixed-size list, so add or remove on the result throws
     * UnsupportedOperationException.
     */
    public List<String> getClaimTypes() {
        return Arrays.asList("carrier");
    }

    public void importClaim(String claimId) {
        // Same pattern as every request below: the call is subscribed on the io scheduler and
        // observed on the Android main thread, so the subject emissions reach subscribers on the
        // UI thread.
        ServiceLocator.get(WarrantyClaimApi.class).importClaim(claimId)
                .subscribeOn(rx.schedulers.Schedulers.io())
                .observeOn(rx.android.schedulers.AndroidSchedulers.mainThread())
                .subscribe(new rx.Subscriber<ClaimModelData>() {
                    @Override
                    public void onNext(ClaimModelData r) {
                        logger.log(TAG, 'v', "onSuccess/importClaim");
                        importClaimResult.onNext(r);
                    }

                    @Override
                    public void onCompleted() {
                        logger.log(TAG, 'v', "onCompleted/importClaim");
                    }

                    @Override
                    public void onError(Throwable e) {
                        logger.logDetailed(TAG, 'e', e.getMessage(), true);
                        importClaimError.onNext(e.getMessage());
                    }
                });
    }

    /**
     * True only when stored credentials exist, carry an encrypted token and that token has a
     * non-empty key alias; any missing link yields false.
     */
    public boolean hasBenchToken() {
        boolean tokenExists = false;
        ServiceBenchCredentials creds = session.getServiceBenchCredentials(context);
        if (creds != null && creds.encryptedToken != null && creds.encryptedToken.keyAlias != null && !creds.encryptedToken.keyAlias.isEmpty()) {
            tokenExists = true;
        }
        return tokenExists;
    }

    /**
     * Result depends on AppConfig.environment: for BK or FCS it follows whether the hidden-modules
     * catalog shows the claims entry, for CE or PP it is always true, and any other environment
     * gets false.
     */
    public boolean canAccessClaims() {
        boolean accessible = false;
        UnlockCatalog hiddenModulesManager = session.getHiddenModules(context);
        if(AppConfig.environment.equals(Brand2.BK.toString()) || AppConfig.environment.equals(Brand2.FCS.toString())){
            accessible = hiddenModulesManager.isEntryVisible("?CLAIMS?");
        }
        else if (AppConfig.environment.equals(Brand2.CE.toString()) || AppConfig.environment.equals(Brand2.PP.toString())) {
            accessible = true;
        }
        return accessible;
    }

    public void deleteClaim(final Claim claim) {
        // The delete runs on a fresh thread, so it may not have finished when this method returns
        // and a caller reading getSavedClaims right after can still see the claim.
        final Thread t1 = new Thread(new Runnable() {
            public void run() {
                try {
                    database.database.claimDao().deleteClaim(claim);
                    Log.e("ClaimDel", String.valueOf(claim.idPrimaryKey));
                } catch (final SQLiteConstraintException exception) {
                    logger.log(TAG, 'e', exception.getMessage());
                }
            }
        });
        t1.start();
    }

    public void requestClaims(List<String> claimTypes, String claimId) {
        // Stays the empty string when no encrypted token is stored, and that empty token is still
        // sent with the request.
        String benchToken = "";

        ServiceBenchCredentials creds = ServiceLocator.get(AppPreferences.class).getServiceBenchCredentials(context);
        if (creds != null && creds.encryptedToken != null) {
            benchToken = AppUtils.decryptToString(creds.encryptedToken, CryptoKeyStore.ALIAS_SERVICE_BENCH_TOKEN);
        }

        BaseViewModel baseVM = ServiceLocator.get(BaseViewModel.class);
        String customerId = null;

        // The customer id is sent only for the E_COMMERCE role; every other role sends null.
        if (baseVM.getUserRole() == UserRole.E_COMMERCE) {
            customerId = ServiceLocator.get(BaseViewModel.class).getCustomerId();
        }
        // The same claimId is passed as both the second and third arguments of getClaim.
        ServiceLocator.get(WarrantyClaimApi.class).getClaim(benchToken, claimId, claimId, claimTypes, customerId)
                .subscribeOn(rx.schedulers.Schedulers.io())
                .observeOn(rx.android.schedulers.AndroidSchedulers.mainThread())
                .subscribe(new rx.Subscriber<ClaimListResponse>() {
                    @Override
                    public void onCompleted() {
                        logger.log(TAG, 'v', "onComplete/requestClaims");
                    }

                    @Override
                    public void onError(Throwable e) {
                        claimsRequestError.onNext(e);
                        logger.logDetailed(TAG, 'e', e.getMessage(), true);
                    }

                    @Override
                    public void onNext(ClaimListResponse r) {
                        logger.log(TAG, 'v', "onSuccess/requestClaims");
                        // Only the claims list inside the response is emitted, not the whole
                        // ClaimListResponse.
                        claimsRequestResult.onNext(r.claims);
                    }
                });
    }

    public void requestDefectCodes(String claimId) {
        List<String> claimIds = new ArrayList<String>();
        // A null or empty claimId leaves the list empty instead of sending an empty id.
        if (claimId != null && !claimId.isEmpty()) {
            claimIds.add(claimId);
        }
        List<String> claimTypes = new ArrayList<String>();
        // This check ignores case, unlike the equals comparisons in canAccessClaims; outside CE
        // the claim-type list goes out empty.
        if (AppConfig.environment.equalsIgnoreCase(Brand2.CE.toString())) {
            claimTypes.add("carrier");
        }
        ServiceLocator.get(WarrantyClaimApi.class).getDefectCodes(claimTypes, claimIds)
                .subscribeOn(rx.schedulers.Schedulers.io())
                .observeOn(rx.android.schedulers.AndroidSchedulers.mainThread())
                .subscribe(new rx.Subscriber<WarrantyDefectCode>() {
                    @Override
                    public void onCompleted() {
                        logger.log(TAG, 'v', "onCompleted/requestDefectCodes");
                    }

                    @Override
                    public void onError(Throwable e) {
                        logger.logDetailed(TAG, 'e', e.getMessage(), true);
                        defectCodesErrors.onNext(e);
                    }

                    @Override
                    public void onNext(WarrantyDefectCode r) {
                        logger.log(TAG, 'v', "onSuccess/requestDefectCodes");
                        defectCodesSubject.onNext(r.data);
                    }
                });
    }

    public void requestServiceBenchAuthentication(AuthRequest request) {
        ServiceLocator.get(WarrantyClaimApi.class).authenticate(request)
                .subscribeOn(rx.schedulers.Schedulers.io())
                .observeOn(rx.android.schedulers.AndroidSchedulers.mainThread())
                .subscribe(new rx.Subscriber<Object>() {
                    @Override
                    public void onCompleted() {
                        logger.log(TAG, 'v', "onComplete/requestServiceBenchAuthentication");
                    }

                    @Override
                    public void onError(Throwable e) {
                        logger.logDetailed(TAG, 'e', e.getMessage(), true);
                        serviceBenchAuthError.onNext(e);
                    }

                    @Override
                    public void onNext(Object r) {
                        // The response arrives as a generic map; the credentials sit under "data"
                        LinkedTreeMap mapResult = (LinkedTreeMap) r;
                        // Credentials are emitted only when both the data key and its credentials
                        // key are present; otherwise nothing reaches serviceBenchCredentials, and
                        // the success line is logged only when data exists.
                        if (mapResult.containsKey("data")) {
                            LinkedTreeMap mapData = (LinkedTreeMap) mapResult.get("data");
                            if (mapData.containsKey("credentials")) {
                                // The casts assume that data is a nested map and that credentials
                                // is a String; any other shape makes the cast throw here.
                                String credentials = (String) mapData.get("credentials");
                                serviceBenchCredentials.onNext(credentials);
                            }

                            logger.log(TAG, 'v', "onSuccess/requestServiceBenchAuthentication");
                        }
                    }
                });
    }

    public void requestUserClaims(List<String> claimTypes) {
        BaseViewModel baseVM = ServiceLocator.get(BaseViewModel.class);
        String customerAccount = null;

        // For E_COMMERCE users the customer's email is sent as the account filter; other roles
        // send null.
        if (baseVM.getUserRole() == UserRole.E_COMMERCE) {
            customerAccount = ServiceLocator.get(BaseViewModel.class).getCustomerInfo().email;
        }

        ServiceLocator.get(WarrantyClaimApi.class).getUserClaims(claimTypes, customerAccount)
                .subscribeOn(rx.schedulers.Schedulers.io())
                .observeOn(rx.android.schedulers.AndroidSchedulers.mainThread())
                .subscribe(new rx.Subscriber<ClaimsModelData>() {
                    @Override
                    public void onCompleted() {
                        logger.log(TAG, 'v', "onComplete/requestUserClaims");
                    }

                    @Override
                    public void onError(Throwable e) {
                        userClaimsError.onNext(e);
                        logger.logDetailed(TAG, 'e', e.getMessage(), true);
                    }

                    @Override
                    public void onNext(ClaimsModelData r) {
                        logger.log(TAG, 'v', "onSuccess/requestUserClaims");
                        userClaimsResult.onNext(r);
                    }
                });
    }

    public void saveClaimLocally(final Claim claim) {
        // A claim that already has a positive claimId is skipped entirely, so only claims without
        // one are written to the local table.
        if (claim.claimId != null && claim.claimId > 0) {
            return;
        }
        final Thread t1 = new Thread(new Runnable() {
            public void run() {
                // One save of a claim at a time, so a save that starts before the insert has given
                // the claim its key waits for it, and updates.
                synchronized (claim) {
                    try {
                        // A claim that already holds idPrimaryKey is updated; otherwise it is
                        // inserted and the generated key is written back onto the same object, so
                        // later saves of that instance become updates.
                        if (claim.idPrimaryKey != null) {
                            database.database.claimDao().updateClaim(claim);
                            Log.e("ClaimUpda", String.valueOf(claim.idPrimaryKey));
                        } else {
                            Long primaryId = database.database.claimDao().insertClaim(claim);
                            claim.idPrimaryKey = primaryId;
                            Log.e("ClaimIns", String.valueOf(primaryId));
                        }
                    } catch (final SQLiteException exception) {
                        // Any SQLite failure on either path falls back to an update keyed by the
                        // current idPrimaryKey, which is still null if the insert itself failed.
                        database.database.claimDao().updateClaim(claim);
                        Log.e("ClaimUpda", String.valueOf(claim.idPrimaryKey));
                    }
                }
            }
        });

        t1.start();

    }

    public void saveClaimForm(ClaimBodyPostModel claimBody) {
        ServiceLocator.get(WarrantyClaimApi.class).saveClaim(claimBody)
                .subscribeOn(rx.schedulers.Schedulers.io())
                .observeOn(rx.android.schedulers.AndroidSchedulers.mainThread())
                .subscribe(new rx.Subscriber<SaveClaimResponse>() {
                    @Override
                    public void onNext(SaveClaimResponse r) {
                        logger.log(TAG, 'v', "onSuccess/saveClaimForm");
                        // Only the id of the saved claim is emitted; saveClaimFormId is typed
                        // String to match.
                        saveClaimFormId.onNext(r.claim.id);
                    }

                    @Override
                    public void onCompleted() {
                        logger.log(TAG, 'v', "onCompleted/saveClaimForm");
                    }

                    @Override
                    public void onError(Throwable e) {
                        logger.logDetailed(TAG, 'e', e.getMessage(), true);
                        saveClaimFormError.onNext(e.getMessage());
                    }
                });
    }

    public void submitClaim(String claimId, final ClaimBodyPostModel claimBody) {
        ServiceLocator.get(WarrantyClaimApi.class).submitClaim(claimId, claimBody)
                .subscribeOn(rx.schedulers.Schedulers.io())
                .observeOn(rx.android.schedulers.AndroidSchedulers.mainThread())
                .subscribe(new rx.Subscriber<SubmitClaimResult>() {
                    @Override
                    public void onNext(SubmitClaimResult r) {
                        logger.log(TAG, 'v', "onSuccess/submitClaim");
                        submitClaimResult.onNext(r);
                    }

                    @Override
                    public void onCompleted() {
                        logger.log(TAG, 'v', "onCompleted/submitClaim");
                    }

                    @Override
                    public void onError(Throwable e) {
                        logger.logDetailed(TAG, 'e', e.getMessage(), true);
                        // Unauthorized responses skip body parsing and go to the separate
                        // network-error subject with the raw Throwable.
                        if (HttpErrorUtils.isUnauthorized(e)) {
                            submitClaimNetworkErrors.onNext(e);
                        } else {
                            String bodyString = null;
                            try {
                                // Anything other than an HttpException fails this cast, and a
                                // missing error body fails the next line; both land in the catch
                                // block and produce the generic error instead.
                                HttpException responseException = (HttpException) e;
                                bodyString = responseException.response().errorBody().string();
                                Gson gson = new Gson();
                                ClaimErrorResponse errors = gson.fromJson(bodyString, ClaimErrorResponse.class);
                                submitClaimErrors.onNext(errors);
                            } catch (Exception json) {
                                logger.logDetailed(TAG, 'e', "onError/submitClaim " + json.getMessage() + json.getStackTrace(), true);
                                // The fallback always carries exactly one ErrorDetail, holding the
                                // localized generic message with empty code and field, so
                                // listeners on submitClaimErrors get a uniform type in both paths.
                                ErrorDetail errorDetail = new ErrorDetail();
                                errorDetail.message = context.getResources().getString(Res.StringRes.genericError);
                                errorDetail.code = "";
                                errorDetail.field = "";
                                ClaimErrorResponse claimErrorResponse = new ClaimErrorResponse();
                                claimErrorResponse.errors.add(errorDetail);
                                submitClaimErrors.onNext(claimErrorResponse);
                            }
                        }
                    }
                });
    }

    public void transferClaimRemotely(String claimId) {
        TransferClaimRequest reqBody = new TransferClaimRequest();
        reqBody.claimId = claimId;
        ServiceLocator.get(WarrantyClaimApi.class).generateTransferCode(reqBody)
                .subscribeOn(rx.schedulers.Schedulers.io())
                .observeOn(rx.android.schedulers.AndroidSchedulers.mainThread())
                .subscribe(new rx.Subscriber<TransferClaimResponse>() {
                    @Override
                    public void onNext(TransferClaimResponse r) {
                        logger.log(TAG, 'v', "onSuccess/transferClaimRemotely");
                        transferClaimResult.onNext(r.transferCode);
                    }

                    @Override
                    public void onCompleted() {
                        logger.log(TAG, 'v', "onCompleted/transferClaimRemotely");
                    }

                    @Override
                    public void onError(Throwable e) {
                        logger.logDetailed(TAG, 'e', e.getMessage(), true);
                        transferClaimError.onNext(e.getMessage());
                    }
                });
    }

    public void updateClaim(ClaimBodyPostModel claimBody) {
        // The path id comes from the nested claim in the body, so claimBody.claim must be set
        // before calling.
        ServiceLocator.get(WarrantyClaimApi.class).updateUserClaim(claimBody, claimBody.claim.claimId)
                .subscribeOn(rx.schedulers.Schedulers.io())
                .observeOn(rx.android.schedulers.AndroidSchedulers.mainThread())
                .subscribe(new rx.Subscriber<ClaimModelData>() {
                    @Override
                    public void onNext(ClaimModelData r) {
                        // Only the nested claimModel is emitted, not the whole ClaimModelData.
                        updateClaimResult.onNext(r.claimModel);
                        logger.log(TAG, 'v', "onSuccess/updateClaim");
                    }

                    @Override
                    public void onCompleted() {
                        logger.log(TAG, 'v', "onCompleted/updateClaim");
                    }

                    @Override
                    public void onError(Throwable e) {
                        updateClaimError.onNext(e.getMessage());
                        logger.logDetailed(TAG, 'e', e.getMessage(), true);
                    }
                });
    }


    // error response inner class
    public class ClaimErrorResponse {
        /**
         * Gson fills this from the errors array of the HTTP error body in submitClaim; the list
         * starts empty when built directly.
         */
        @Expose
        @SerializedName("errors")
        public List<ErrorDetail> errors = new ArrayList<ErrorDetail>();

        @Override
        public String toString() {
            // An empty errors list yields the empty string.
            String result = "";
            for (ErrorDetail error : this.errors
                    ) {
                // Each non-null message gets a capital first letter and a trailing period plus
                // newline, so "field required" becomes "Field required.\n" while "Bad input." only
                // gains "\n"; null messages add nothing, and a message must have at least one
                // character or substring throws.
                result += ((error.message == null) ? "" : error.message.substring(0, 1).toUpperCase(Locale.getDefault()) + error.message.substring(1) + (error.message.endsWith(".") ? "\n" : ".\n"));
            }

            return result;
        }
    }
}
