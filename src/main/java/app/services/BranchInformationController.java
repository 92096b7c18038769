/*
 * Keeps the app's branch state and runs its branch lookups: current coordinates, the user's stored
 * preferred branch, and network requests for nearby branches and single-branch details. The
 * request methods subscribe to a BranchApi call on the injected schedulers and push results and
 * errors onto public PublishSubjects that screens subscribe to, instead of returning them;
 * findNearbyBranches wraps that pattern in a Single. A chosen branch is persisted through
 * AppPreferences by applyBranchSelection, and later reads such as hasValidBranch,
 * getPreferredBranch and getBranchName go back to those preferences. Coordinates start from the
 * saved branch and are replaced as startLocationUpdates receives locations. The remaining methods
 * format opening hours, distances in miles or kilometres by market, and static map image URLs.
 */
package app.services;

import android.app.Activity;
import android.content.Context;
import android.location.Location;

import app.api.BranchApi;
import app.domain.Brand2;
import app.config.AppConfig;
import app.config.DateLocaleProvider;
import app.data.BaseViewModel;
import app.data.BranchLocator;
import koin.locator.ServiceLocator;
import logging.Logger;
import app.branch.BranchDetailsResponse;
import app.branch.BranchInformation;
import resources.StringRes;
import app.util.AppPreferences;
import app.util.LocationTracker;

import com.es.CEdev.utils.AppInitializer;
import com.es.CEdev.utils.AppUtils;
import com.selveno.domain.models.branchInformation.DataBranchInformation;
import com.selveno.domain.models.userInfo.AccountRegion;

import io.reactivex.rxjava3.core.Single;
import io.reactivex.rxjava3.core.SingleEmitter;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import rx.subjects.PublishSubject;

import rx.Scheduler;

public class BranchInformationController implements BranchLocator {
    public static String logTag = "BranchInformationController";

    public Context context;

    /**
     * Requests subscribe on subscribeScheduler and run their callbacks on observeScheduler, so
     * every subject emission below happens on the observe scheduler.
     */
    public Scheduler subscribeScheduler;
    public Scheduler observeScheduler;
    /**
     * branchesSubject carries the raw branch list and branchesErrorSubject the error message
     * string, while lookupResultSubject and lookupErrorSubject carry the whole response and the
     * Throwable that findNearbyBranches waits for.
     */
    public PublishSubject<Object> branchesSubject;
    public PublishSubject<Object> branchesErrorSubject;
    public PublishSubject<BranchInformation> lookupResultSubject;
    public PublishSubject<Throwable> lookupErrorSubject;
    /**
     * Receives one branch from requestBranchDetails or requestBranchDetailsAt; their failures
     * reach branchDetailsErrorSubject as a message string.
     */
    public PublishSubject<DataBranchInformation> branchDetailsSubject;
    public PublishSubject<Object> branchDetailsErrorSubject;
    /**
     * Fed by requestNearestBranchInRegion and requestPreferredBranchDetails; it can receive null
     * when the nearest-branch lookup returns no branches.
     */
    public PublishSubject<DataBranchInformation> preferredBranchSubject;
    public PublishSubject<Object> preferredBranchErrorSubject;
    public PublishSubject<Object> preferredBranchFailedSubject;
    public PublishSubject<DataBranchInformation> preferredBranchDetailsSubject;
    /**
     * Emits when the user picks another preferred branch.
     */
    public PublishSubject<Object> branchChangedSubject = PublishSubject.create();
    public PublishSubject<Throwable> preferredBranchThrowableSubject;
    /**
     * A BehaviorSubject, so a subscriber that arrives after a location update still receives the
     * latest "Update now" signal.
     */
    public rx.subjects.BehaviorSubject<Object> updateLocationSubject;
    public rx.subjects.BehaviorSubject<Object> refreshSubject;
    /**
     * Current search position, used by requestPreferredBranch; seeded from the saved branch in the
     * constructor and overwritten by startLocationUpdates.
     */
    public double longitude;
    /**
     * Launches of the app in this process and times it came to the front (shown in the debug
     * panel).
     */
    public int launchCount;
    /**
     * Incremented once per startLocationUpdates call.
     */
    public int sessionCount;
    public double latitude;
    private DateLocaleProvider localeProvider;
    public Logger logger;
    public AppPreferences branchPrefs;

    /**
     * Creates every subject before reading preferences, then seeds latitude and longitude from the
     * saved branch map; a missing key or a stored value of exactly 0 falls back to the fixed
     * default coordinates, the same ones clearPreferredBranch stores.
     */
    public BranchInformationController(
            Context ctx,
            Scheduler subscribeOn,
            Scheduler observeOn,
            DateLocaleProvider localeProvider) {
        context = ctx;
        new AppInitializer(ctx);
        launchCount++;
        this.subscribeScheduler = subscribeOn;
        this.observeScheduler = observeOn;
        this.localeProvider = localeProvider;

        branchesSubject = PublishSubject.create();
        branchesErrorSubject = PublishSubject.create();
        lookupResultSubject = PublishSubject.create();
        lookupErrorSubject = PublishSubject.create();
        branchDetailsSubject = PublishSubject.create();
        branchDetailsErrorSubject = PublishSubject.create();
        preferredBranchSubject = PublishSubject.create();
        preferredBranchErrorSubject = PublishSubject.create();
        preferredBranchFailedSubject = PublishSubject.create();
        preferredBranchDetailsSubject = PublishSubject.create();
        preferredBranchThrowableSubject = PublishSubject.create();
        updateLocationSubject = rx.subjects.BehaviorSubject.create();
        refreshSubject = rx.subjects.BehaviorSubject.create();
        branchPrefs = ServiceLocator.get(AppPreferences.class);
        this.logger = ServiceLocator.get(Logger.class);
        Map<String, Object> saveBranchInfo = branchPrefs.getMyBranchInfoMap(ctx);

        if (saveBranchInfo.containsKey("my_branch_lat") && ((Double) saveBranchInfo.get("my_branch_lat")) != 0)
            this.latitude = (Double) saveBranchInfo.get("my_branch_lat");
        else
            this.latitude = 35.9703;

        if (saveBranchInfo.containsKey("my_branch_lon") && ((Double) saveBranchInfo.get("my_branch_lon")) != 0)
            this.longitude = (Double) saveBranchInfo.get("my_branch_lon");
        else
            this.longitude = -78.87539;
    }


    /**
     * Deferred: nothing is requested until the Single is subscribed, and each subscription starts
     * its own lookup through requestBranchesByLimit, so the limit and market region rules of
     * buildBranchLookupParams apply.
     */
    @Override
    public Single<BranchInformation> findNearbyBranches(double latitude, double longitude, int limit) {
        return Single.create(emitter -> requestBranchesOnSubscribe(latitude, longitude, limit, emitter));
    }

    // Forwards lookup results and lookup errors to the emitter, then starts the lookup
    private void requestBranchesOnSubscribe(double latitude, double longitude, int limit, SingleEmitter<BranchInformation> emitter) throws Throwable {
        // Both subscriptions are made before the request starts, so a fast response cannot be
        // emitted before anyone listens. Both are released once this single answers or is
        // disposed, so earlier emitters do not receive later results.
        rx.Subscription resultSubscription = lookupResultSubject.subscribe(
                value -> emitter.onSuccess(value),
                error -> emitter.onError(error)
        );

        rx.Subscription errorSubscription = lookupErrorSubject.subscribe(
                value -> emitter.onError(value),
                error -> emitter.onError(error)
        );
        emitter.setCancellable(() -> {
            resultSubscription.unsubscribe();
            errorSubscription.unsubscribe();
        });
        requestBranchesByLimit(latitude, longitude, limit);
    }

    /**
     * Returns the stored branch id, not a display name; hasValidBranch compares it with the "-1"
     * placeholder id.
     */
    @Override
    public String getBranchName() {
        return branchPrefs.getMyBranchId(context);
    }

    @Override
    public double getLatitude() {
        return latitude;
    }

    @Override
    public double getLongitude() {
        return longitude;
    }

    /**
     * Converts meters to miles with the factor 0.000621371; for example 1609.34 meters gives about
     * 1.0 before rounding.
     */
    @Override
    public double getDistanceTo(Float meters) {
        return AppUtils.roundToTwoDecimals(meters * 0.000621371);
    }

    @Override
    public DataBranchInformation getBranchInformation() {
        return branchPrefs.getMyBranch(context);
    }

    /**
     * branch.distance is taken as meters; 5000 gives 3.106855 before the two-decimal rounding.
     */
    public double getDistanceMiles(DataBranchInformation branch)
    {
        return AppUtils.roundToTwoDecimals((double) branch.distance * 0.000621371);
    }

    public double getDistanceKm(DataBranchInformation branch) {
        return AppUtils.roundToTwoDecimals((double) branch.distance * 0.001);
    }

    /**
     * Shorthand for formatAddressWithSeparator with "-" between opening and closing times; the
     * result is opening hours text, not an address.
     */
    public String formatAddress(Context context, int daysOfWeek, DataBranchInformation branch, boolean isBranchDetails) throws ParseException {
        return formatAddressWithSeparator(
                context,
                daysOfWeek,
                branch,
                isBranchDetails,
                "-"
        );
    }

    /**
     * daysOfWeek selects which pair of day getters is read, 1 through 7; any other number leaves
     * both times empty and returns the closed text. With open "0830", close "1700" and separator
     * "-", an English locale gives "08:30 AM - 05:00 PM"; with isBranchDetails true the separator
     * argument is ignored and the result is the hours label, a colon, then the same range.
     */
    public String formatAddressWithSeparator(Context context, int daysOfWeek, DataBranchInformation branch, boolean isBranchDetails, String separator) throws ParseException {
        String open = "";
        String close = "";
        String baseTime = context.getResources().getString(StringRes.branch_closed);
        String baseHours = context.getResources().getString(StringRes.hours);

        switch (daysOfWeek) {
            case 1:
                open = (String) branch.hours.getDay1Open();
                close = (String) branch.hours.getDay1Close();
                break;
            case 2:
                open = branch.hours.getDay2Open();
                close = branch.hours.getDay2Close();
                break;
            case 3:
                open = branch.hours.getDay3Open();
                close = branch.hours.getDay3Close();
                break;
            case 4:
                open = branch.hours.getDay4Open();
                close = branch.hours.getDay4Close();
                break;
            case 5:
                open = branch.hours.getDay5Open();
                close = branch.hours.getDay5Close();
                break;
            case 6:
                open = branch.hours.getDay6Open();
                close = branch.hours.getDay6Close();
                break;
            case 7:
                open = branch.hours.getDay7Open();
                close = branch.hours.getDay7Close();
                break;
        }

        // A null or empty value on either side marks the day as closed, so one missing time is
        // enough.
        if (open == null || close == null || open.equals("") || close.equals("")) {
            if (isBranchDetails) {
                return baseHours + ": " + baseTime;
            } else {
                return baseTime;
            }
        }

        if (isBranchDetails) {
            return baseHours + ": " + formatBranchTime(open) + " - " + formatBranchTime(close);
        } else {
            return formatBranchTime(open) + " " + separator + " " + formatBranchTime(close);
        }
    }

    /**
     * Input is a four-digit 24-hour "HHmm" string, for example "0830" or "1200", and the output is
     * "08:30 AM" or "12:00 PM" in the provided locale. Text that does not parse throws ParseException to the
     * caller.
     */
    public String formatBranchTime(String time) throws ParseException {
        // Midnight "0000" formats as "12:00 AM" and noon "1200" as "12:00 PM" because hh is the 1
        // to 12 hour field.
        SimpleDateFormat branchTime = new SimpleDateFormat("hh:mm a", localeProvider.getLocale(context));
        SimpleDateFormat branchHours = new SimpleDateFormat("HHmm", localeProvider.getLocale(context));
        return branchTime.format(branchHours.parse(time));
    }

    /**
     * Meters to kilometres; 1500 meters gives 1.5.
     */
    public double convertMetersToKm(float meters) {
        return AppUtils.roundToTwoDecimals(meters * 0.001);
    }

    /**
     * The market from contractor settings picks the unit: "US" in any letter case gives whole
     * miles, any other non-null market whole kilometres, and a null market is logged and reported
     * and yields an empty string. For 5000 meters in the US, 3.106855 is rounded to two decimals
     * and then by Math.round to 3, giving "3" followed by the miles unit text.
     */
    public String formatBranchDistance(DataBranchInformation branch) {
        String separator = (String) branchPrefs.getContractorSettingsMap(context).get("settingMarket");

        if (separator == null) {
            logger.logAndReport(logTag,
                    'e',
                    "Market is null. It happen when app can not retrieve language and market from counduit starting.",
                    true);
            return "";
        } else if (separator.equalsIgnoreCase("US")) {
            int distance = (int) Math.round(getDistanceMiles(branch));
            String mi = context.getResources().getString(StringRes.miles_unit);
            return String.valueOf(distance) + " " + mi;
        } else {
            int distance = (int) Math.round(getDistanceKm(branch));
            String km = context.getResources().getString(StringRes.kilometers_unit);
            return String.valueOf(distance) + " " + km;
        }
    }

    /**
     * Same market rule as formatBranchDistance, but the value keeps its two-decimal form instead
     * of being rounded to a whole number, and the US case uses the decimal miles unit string.
     */
    public String formatMeterDistance(Float distance) {
        String separator = (String) branchPrefs.getContractorSettingsMap(context).get("settingMarket");

        if (separator == null) {
            logger.logAndReport(logTag,
                    'e',
                    "Market is null. It happen when app can not retrieve language and market from counduit starting.",
                    true);
            return "";
        } else if (separator.equalsIgnoreCase("US")) {
            String miles = context.getResources().getString(StringRes.miles_decimal_unit);
            return String.valueOf(getDistanceTo(distance)) + " " + miles;
        } else {
            String km = context.getResources().getString(StringRes.kilometers_unit);
            return String.valueOf(convertMetersToKm(distance)) + " " + km;
        }
    }

    public Float convertMetersToMiles(Float meters) {
        return meters * 1609.34f;
    }

    /**
     * Reads the nearest-branch slot written by savePreferredBranch, not the preferred branch saved
     * by applyBranchSelection.
     */
    public DataBranchInformation getSavedBranch() {
        return branchPrefs.getDalratroNearestBranch(context);
    }

    /**
     * Emits the response's branch field on branchDetailsSubject; on failure only the error message
     * string reaches branchDetailsErrorSubject, after being logged and reported.
     */
    public void requestBranchDetails(String branchId) {
        BranchApi branchApi = ServiceLocator.get(BranchApi.class);
        branchApi
                .getBranchById(branchId)
                .subscribeOn(subscribeScheduler)
                .observeOn(observeScheduler)
                .subscribe(new rx.Subscriber<BranchDetailsResponse>() {
                    @Override
                    public void onNext(BranchDetailsResponse response) {
                        logger.log(logTag, 'v', "onSuccess/requestBranchDetails");
                        branchDetailsSubject.onNext(response.branch);
                    }

                    @Override
                    public void onCompleted() {
                        logger.log(logTag, 'v', "onComplete/requestBranchDetails");
                    }

                    @Override
                    public void onError(Throwable t) {
                        logger.logAndReport(logTag, 'e', "onError/requestBranchDetails " + t.getMessage(), true);
                        branchDetailsErrorSubject.onNext(t.getMessage());
                    }
                });
    }

    /**
     * Looks a branch up by number near the given coordinates and emits only the first branch of
     * the result; a null or empty branch list becomes the text "branchInformation null/empty" on
     * branchDetailsErrorSubject rather than an Rx error.
     */
    public void requestBranchDetailsAt(String branchNumber, double lat, double lon) {
        BranchApi branchApi = ServiceLocator.get(BranchApi.class);

        branchApi
                .getBranchByLocation(
                        branchNumber,
                        lat,
                        lon
                )
                .subscribeOn(subscribeScheduler)
                .observeOn(observeScheduler)
                .subscribe(new rx.Subscriber<BranchInformation>() {
                    @Override
                    public void onNext(BranchInformation response) {
                        logger.log(logTag, 'v', "onSuccess/requestBranchDetails");
                        boolean validBranchResponse = response.getBranches() != null && response.getBranches().size() > 0;
                        if (validBranchResponse) {
                            branchDetailsSubject.onNext(response.getBranches().get(0));
                        } else
                            branchDetailsErrorSubject.onNext("branchInformation null/empty");
                    }

                    @Override
                    public void onCompleted() {
                        logger.log(logTag, 'v', "onComplete/requestBranchDetails");
                    }

                    @Override
                    public void onError(Throwable t) {
                        logger.logAndReport(logTag, 'e', "onError/requestBranchDetails " + t.getMessage(), true);
                        branchDetailsErrorSubject.onNext(t.getMessage());
                    }
                });
    }

    /**
     * Feeds two pairs of subjects from one response: the branch list goes to branchesSubject and
     * the whole response to lookupResultSubject, which findNearbyBranches listens to. The error
     * path likewise sends the message string and the Throwable separately.
     */
    public void requestBranchesLookup(double lat, double lng, HashMap<String, Object> params) {
        BranchApi branchApi = ServiceLocator.get(BranchApi.class);

        branchApi
                .getNearbyBranches(
                        lat,
                        lng,
                        params
                )
                .subscribeOn(subscribeScheduler)
                .observeOn(observeScheduler)
                .subscribe(new rx.Subscriber<BranchInformation>() {
                    @Override
                    public void onNext(BranchInformation response) {
                        logger.log(logTag, 'v', "requestBranchesLookup/onSuccess");
                        List<DataBranchInformation> branches = response.getBranches();
                        branchesSubject.onNext(branches);
                        lookupResultSubject.onNext(response);
                    }

                    @Override
                    public void onCompleted() {
                        logger.log(logTag, 'v', "requestBranchesLookup/onComplete");
                    }

                    @Override
                    public void onError(Throwable t) {
                        logger.logAndReport(logTag, 'e', "requestBranchesLookup/onError " + t.getMessage(), true);
                        branchesErrorSubject.onNext(t.getMessage());
                        lookupErrorSubject.onNext(t);
                    }
                });
    }

    /**
     * Params are rebuilt from current preferences on every call, so a market change applies to the
     * next request.
     */
    public void requestBranchesByLimit(double lat, double lng, int limit) {
        HashMap<String, Object> params = buildBranchLookupParams(limit);
        requestBranchesLookup(lat, lng, params);
    }

    /**
     * Removes entries whose branchId equals the stored branch id from the passed list in place and
     * returns that same list; with no valid stored branch the list comes back untouched. Each
     * visited entry needs a non-null branchId.
     */
    public ArrayList<DataBranchInformation> excludeCurrentBranch(ArrayList<DataBranchInformation> branches) {
        if (hasValidBranch()) {
            String myBranch = getBranchName();
            for (int i = 0; i < branches.size(); i++) {
                if (branches
                        .get(i)
                        .branchId
                        .equals(myBranch)
                ) {
                    branches.remove(i);
                }
            }
        }
        return branches;
    }

    /**
     * Asks for a single branch (limit 1) near the coordinates, optionally limited to one region
     * code or excluding others; a null code leaves its key out of the request. The result goes to
     * preferredBranchSubject without being saved, and is null when the response holds no branches.
     */
    public void requestNearestBranchInRegion(double latitude,
                                             double longitude,
                                             String regionCode,
                                             String excludeRegionCodes) {
        BranchApi branchApi = ServiceLocator.get(BranchApi.class);
        HashMap<String, Object> params = new HashMap<>();
        if (regionCode != null) {
            params.put("region_code", regionCode);
        }
        if (excludeRegionCodes != null) {
            params.put("exclude_region_codes", excludeRegionCodes);
        }
        int limit = 1;
        params.put("limit", limit);

        branchApi
                .getNearbyBranches(latitude, longitude, params)
                .subscribeOn(subscribeScheduler)
                .observeOn(observeScheduler)
                .subscribe(new rx.Subscriber<BranchInformation>() {
                    @Override
                    public void onNext(BranchInformation response) {
                        List<DataBranchInformation> branches;
                        if (response.getBranches() != null)
                        {
                            branches = response.getBranches();
                        }
                        else
                            branches = new ArrayList<>();

                        DataBranchInformation nearestBranch = (branches.size() > 0) ? branches.get(0) : null;

                        preferredBranchSubject.onNext(nearestBranch);
                        logger.log(logTag, 'v', "requestBranchesLookup/onSuccess");
                    }

                    @Override
                    public void onCompleted() {
                        logger.log(logTag, 'v', "requestBranchesLookup/onComplete");
                    }

                    @Override
                    public void onError(Throwable t) {
                        // Only the message string is emitted here; preferredBranchThrowableSubject
                        // and preferredBranchFailedSubject get nothing on this path.
                        preferredBranchErrorSubject.onNext(t.getMessage());
                        logger.logAndReport(logTag, 'e', "requestBranchesLookup/onError " + t.getMessage(), true);
                    }
                });
    }

    public void requestNearestBranchAnyRegion(double latitude, double longitude) {
        requestNearestBranchInRegion(latitude, longitude, null, null);
    }

    public DataBranchInformation getPreferredBranch() {
        return branchPrefs.getMyBranch(context);
    }

    /**
     * The preferred branch's id, or null when no branch is stored.
     */
    public String getBranchId() {
        DataBranchInformation branch = getPreferredBranch();
        return branch == null ? null : branch.branchId;
    }

    public Map<String, Object> getBranchPreferences() {
        return branchPrefs.getMyBranchInfoMap(context);
    }

    /**
     * Searches around the controller's current latitude and longitude, which may be a live
     * location or the saved branch coordinates.
     */
    public void requestPreferredBranch(String branchCode) {
        requestPreferredBranchDetails(branchCode, latitude, longitude);
    }

    /**
     * Resolves a branch code to a branch and makes it the preferred one. On success
     * applyBranchSelection persists it before preferredBranchSubject and
     * preferredBranchDetailsSubject fire, so subscribers that read preferences already see the new
     * branch.
     */
    public void requestPreferredBranchDetails(String branchCode, double lat, double lon) {
        BranchApi branchApi = ServiceLocator.get(BranchApi.class);
        branchApi
                .getBranchByLocation(
                        branchCode,
                        lat,
                        lon
                )
                .subscribeOn(subscribeScheduler)
                .observeOn(observeScheduler)
                .subscribe(new rx.Subscriber<BranchInformation>() {
                    @Override
                    public void onNext(BranchInformation response) {
                        try {
                            // A null branch list throws inside this check and lands in the catch
                            // below, so both cases produce the same "branch not found" emissions
                            // on the error, throwable and failed subjects.
                            if (response != null && response.getBranches().size() > 0) {
                                DataBranchInformation nearestBranch = response.getBranches().get(0);
                                applyBranchSelection(nearestBranch);
                                preferredBranchSubject.onNext(nearestBranch);
                                preferredBranchDetailsSubject.onNext(nearestBranch);

                                logger.log(logTag, 'v', "onSuccess/requestPreferredBranchDetails");
                            } else {
                                preferredBranchErrorSubject.onNext(context.getString(StringRes.branch_not_found));
                                preferredBranchThrowableSubject.onNext(new Throwable(context.getString(StringRes.branch_not_found)));
                                preferredBranchFailedSubject.onNext(true);

                                logger.logAndReport(logTag, 'e', "onFailure/requestPreferredBranchDetails", true);
                            }
                        } catch (Exception e) {
                            preferredBranchErrorSubject.onNext(context.getString(StringRes.branch_not_found));
                            preferredBranchThrowableSubject.onNext(new Throwable(context.getString(StringRes.branch_not_found)));
                            preferredBranchFailedSubject.onNext(true);

                            logger.logAndReport(logTag, 'e', "onFailure/requestPreferredBranchDetails DataBranchInformation error", true);
                        }
                    }

                    @Override
                    public void onCompleted() {
                        logger.log(logTag, 'v', "onComplete/requestPreferredBranchDetails");
                    }

                    // Network errors reach the error and throwable subjects but not
                    // preferredBranchFailedSubject, which only the not-found paths signal.
                    @Override
                    public void onError(Throwable t) {
                        logger.logAndReport(logTag, 'e', "onFailure/requestPreferredBranchDetails " + t.getMessage(), true);
                        preferredBranchErrorSubject.onNext(t.getMessage());
                        preferredBranchThrowableSubject.onNext(t);
                    }
                });
    }

    public boolean isBranchStored() {
        return branchPrefs.isDebugUsePreferredBranchCoordinates(context);
    }

    /**
     * Writes the nearest-branch slot read by getSavedBranch; it does not change the preferred
     * branch or run applyBranchSelection.
     */
    public void savePreferredBranch(DataBranchInformation branch) {
        branchPrefs.saveDalratroNearestBranch(context, branch);
    }

    /**
     * Stores a placeholder branch with id and region "-1" and the default coordinates;
     * hasValidBranch treats id "-1" as no selection. It goes through applyBranchSelection, so the
     * customer tags are refreshed too.
     */
    public void clearPreferredBranch() {
        DataBranchInformation branch = new DataBranchInformation();
        branch.branchId = "-1";
        branch.regionCode = "-1";
        branch.latitude = 35.9703;
        branch.longitude = -78.87539;
        applyBranchSelection(branch);
    }

    /**
     * Order matters: the branch is saved before updatePrimaryBranchFlag, which reads it back
     * through getPreferredBranch to compare its region. The flag is only updated when a customer
     * account region is stored, and in that case updateCustomerTags runs twice, once inside
     * updatePrimaryBranchFlag and once below.
     */
    public void applyBranchSelection(DataBranchInformation branch) {
        branchPrefs.saveMyBranchLocation(
                context,
                branch.branchId,
                branch.regionCode,
                branch.latitude,
                branch.longitude
        );

        branchPrefs.setMyBranchName(context, branch.branchName);
        branchPrefs.saveMyBranch(context, branch);
        if (branchPrefs.getCustomerAccountRegion(context) != null)
            updatePrimaryBranchFlag(branchPrefs.getCustomerAccountRegion(context).regionCode);

        // refresh the customer tags for the new branch data
        ServiceLocator
                .get(UAShipController.class)
                .updateCustomerTags();
    }

    /**
     * Sets the branch-region flag to whether the stored branch's regionCode equals userRegion
     * ignoring case, so "ch10" against "CH10" gives true. Requires a stored branch with a non-null
     * regionCode.
     */
    public void updatePrimaryBranchFlag(String userRegion) {
        DataBranchInformation branch = getPreferredBranch();
        boolean isRegion = branch.regionCode.equalsIgnoreCase(userRegion);
        branchPrefs.setBranchRegion(context, isRegion);
        ServiceLocator
                .get(UAShipController.class)
                .updateCustomerTags();
    }

    /**
     * Seeds the coordinates from the last known location when there is one, then follows
     * locationSubject so each new fix replaces latitude and longitude and signals
     * updateLocationSubject. Each call subscribes again.
     */
    public void startLocationUpdates(Activity act) {
        sessionCount++;
        LocationTracker locationTracker = ServiceLocator.get((LocationTracker.class));

        // Use the last known location right away, if there is one
        Location lastLocation = locationTracker.getLastLocation();
        if (lastLocation != null) {
            latitude = lastLocation.getLatitude();
            longitude = lastLocation.getLongitude();
            logger.log(logTag, 'd', "Setup lat and long requesting fasted way: Lat = " + latitude + " Lon = " + longitude);
        }

        locationTracker.locationSubject.subscribe(new rx.functions.Action1<Location>() {
            @Override
            public void call(Location location) {
                logger.log(logTag, 'd', "Updated Location in BranchInfo controller: Lat =  " + location.getLatitude() + " Lon = " + location.getLongitude());
                latitude = location.getLatitude();
                longitude = location.getLongitude();
                updateLocationSubject.onNext("Update now");
            }
        });

    }

    /**
     * True only when the app brand is CE, the BaseViewModel reports availability, a real branch is
     * stored and the branch-region flag set by updatePrimaryBranchFlag is false.
     */
    public boolean isBranchSelectionEnabled() {
        return ((AppConfig.appBrand.equals(Brand2.CE.toString())) && ServiceLocator.get(BaseViewModel.class).isAvailable() && hasValidBranch() && !branchPrefs.isBranchRegion(context));
    }

    /**
     * Both checks are needed: a placeholder from clearPreferredBranch is non-null but has id "-1".
     */
    public boolean hasValidBranch() {
        // see if branch has been selected before
        return getPreferredBranch() != null && !getBranchName().equals("-1");
    }

    /**
     * Every request carries limit and at most one region_code. Market comparisons ignore case,
     * while the account region must equal "CH10" exactly. For example market "Mexico" gives limit
     * plus region_code 10MX, and a US market on a brand other than HM with account region "CH10"
     * gives region_code CH10; with none of these only limit is sent.
     */
    public HashMap<String, Object> buildBranchLookupParams(int limit) {
        HashMap<String, Object> params = new HashMap<>();

        params.put("limit", limit);
        String settingMarket = (String) branchPrefs.getContractorSettingsMap(context).get("settingMarket");
        AccountRegion customerAccountRegion = branchPrefs.getCustomerAccountRegion(context);

        // Market-specific region codes, then the HM brand's, take priority over the account
        // region. The account region "CH10" is forwarded only when none of them matched.
        if (settingMarket != null && settingMarket.equalsIgnoreCase("CIAC")) {
            params.put("region_code", "2CIA");
        } else if (settingMarket != null && settingMarket.equalsIgnoreCase("Mexico")) {
            params.put("region_code", "10MX");
        } else if (AppConfig.appBrand.equalsIgnoreCase(Brand2.HM.toString())) {
            params.put("region_code", "1HOM");
        } else {
            if(customerAccountRegion != null && customerAccountRegion.regionCode != null && customerAccountRegion.regionCode.equals("CH10")){
                params.put("region_code", "CH10");
            }
        }

        return params;
    }

    /**
     * Falls back to the no-branch resource text whenever hasValidBranch is false, even if a name
     * is stored.
     */
    public String getBranchDisplayName() {
        String branchName = branchPrefs.getMyBranchName(context);
        if (!hasValidBranch())
            branchName = context.getResources().getString(StringRes.no_branch_selected);

        return branchName;
    }

    /**
     * Builds a static map image URL. isRegion centres the map and marker on the street address
     * text, otherwise on the coordinates. Zoom follows the branch distance in miles: up to 10
     * stays at 15, then 11 up to 20, 8 up to 100, 7 up to 200 and 6 beyond; a branch 15 miles away
     * gets 11.
     */
    public String buildBranchMapUrl(DataBranchInformation branch, int width, int height, int mode, boolean isRegion) {
        String mapUrl = "";
        String latitude = String.valueOf(branch.latitude);
        String longitude = String.valueOf(branch.longitude);
        // Spaces become %20 by hand; address2 and city pass through String.valueOf so a null
        // prints as "null", but region and postcode are dereferenced directly and must be
        // non-null.
        String address = String.valueOf(branch.address.getAddress2()).replace(" ", "%20") + "%20" +
                String.valueOf(branch.address.getCity()).replace(" ", "%20") + ",%20" +
                String.valueOf(branch.address.getRegion().replace(" ", "%20") + "%20" +
                        branch.address.getPostcode().replace(" ", "%20"));

        int zoom = 15;
        int mapHeight = 0;

        double distance = getDistanceMiles(branch);
        if (distance > 10 && distance <= 20) {
            zoom = 11;
        } else if (distance > 20 && distance <= 100) {
            zoom = 8;
        } else if (distance > 100 && distance <= 200) {
            zoom = 7;
        } else if (distance > 200) {
            zoom = 6;
        }

        // Set map height from the given height and mode
        if (mode == 2) {
            mapHeight = 10 + (int) (0.35 * height);
        } else {
            mapHeight = 120 + (int) (0.4 * height);
        }

        if (isRegion) {
            mapUrl = "http://maps.googleapis.com/maps/api/staticmap?center=" +
                    address +
                    "&zoom=" + zoom + "&scale=2&size=" + width + "x" + mapHeight +
                    "&maptype=roadmap&format=png&visual_refresh=true" +
                    "&markers=size:mid%7Ccolor:0xfb250d%7Clabel:%7C" +
                    address +
                    "&key=" + AppConfig.mapsApiKey;
        } else {
            mapUrl = "http://maps.googleapis.com/maps/api/staticmap?center=" + latitude + ",+" + longitude +
                    "&zoom=" + zoom + "&scale=2&size=" + width + "x" + mapHeight +
                    "&maptype=roadmap&format=png&visual_refresh=true" +
                    "&markers=size:mid%7Ccolor:0xfb250d%7Clabel:%7C" +
                    latitude + ",+" + longitude +
                    "&key=" + AppConfig.mapsApiKey;
        }

        return mapUrl;
    }

    /**
     * Same URL layout as buildBranchMapUrl but with a fixed zoom of 15 and caller-supplied
     * coordinates and address parts; isAddress chooses the address text over the coordinates.
     * shipRegion and shipPostcode must be non-null.
     */
    public String buildMapUrl(double latitude, double longitude, String shipAddress, String shipCity, String shipRegion, String shipPostcode, int width, int height, int mode, boolean isAddress) {
        String mapUrl = "";
        String latStr = String.valueOf(latitude);
        String longStr = String.valueOf(longitude);
        String address = String.valueOf(shipAddress).replace(" ", "%20") + "%20" +
                String.valueOf(shipCity).replace(" ", "%20") + ",%20" +
                String.valueOf(shipRegion.replace(" ", "%20") + "%20" +
                        shipPostcode.replace(" ", "%20"));

        int mapHeight = 0;

        // Set map height from the given height and mode
        if (mode == 2) {
            mapHeight = 10 + (int) (0.35 * height);
        } else {
            mapHeight = 120 + (int) (0.4 * height);
        }

        if (isAddress) {
            mapUrl = "http://maps.googleapis.com/maps/api/staticmap?center=" +
                    address +
                    "&zoom=15&scale=2&size=" + width + "x" + mapHeight +
                    "&maptype=roadmap&format=png&visual_refresh=true" +
                    "&markers=size:mid%7Ccolor:0xfb250d%7Clabel:%7C" +
                    address +
                    "&key=" + AppConfig.mapsApiKey;
        } else {
            mapUrl = "http://maps.googleapis.com/maps/api/staticmap?center=" + latStr + ",+" + longStr +
                    "&zoom=15&scale=2&size=" + width + "x" + mapHeight +
                    "&maptype=roadmap&format=png&visual_refresh=true" +
                    "&markers=size:mid%7Ccolor:0xfb250d%7Clabel:%7C" +
                    latStr + ",+" + longStr +
                    "&key=" + AppConfig.mapsApiKey;
        }

        return mapUrl;
    }

    /**
     * Applies only for the CE and HM brands: when address1 is null or contains any of three fixed
     * words, compared in upper case, address2 is copied into it. The object is changed in place
     * and the same reference is returned, including null.
     */
    public DataBranchInformation normalizeBranchAddress(DataBranchInformation branchInformation) {
        if (branchInformation != null && branchInformation.address != null && (AppConfig.appBrand.equals(Brand2.CE.toString()) || AppConfig.appBrand.equals(Brand2.HM.toString()))) {
            if (branchInformation.address.getAddress1() == null || branchInformation.address.getAddress1().toUpperCase(Locale.getDefault()).contains("CARRIER")
                    || branchInformation.address.getAddress1().toUpperCase(Locale.getDefault()).contains("COMFORT PRODUCTS")
                    || branchInformation.address.getAddress1().toUpperCase(Locale.getDefault()).contains("HOMANS")) {
                branchInformation.address.setAddress1(branchInformation.address.getAddress2());
            }
        }

        return branchInformation;
    }

    /**
     * userDistance is a radius in meters, converted to the market's unit and compared with the
     * branch distance in that unit. In the US market a 16093.4 meter radius is about 10 miles, so
     * a branch 8046.7 meters (about 5 miles) away gives true. A null market gives an error Single
     * instead of a value.
     */
    public Single<Boolean> isWithinDistance(Float userDistance, DataBranchInformation branch) {
        String settingMarket = (String) branchPrefs.getContractorSettingsMap(context).get("settingMarket");
        if (settingMarket == null) {
            logger.logAndReport(logTag, 'e', "Market is null. It happen when app can not retrieve language and market from counduit starting.", true);
            return Single.error(new Throwable("An error occurred retrieving the app market"));
        } else if (settingMarket.equalsIgnoreCase("US")) {
            return Single.just(getDistanceTo(userDistance) >= getDistanceMiles(branch));
        } else {
            return Single.just(convertMetersToKm(userDistance) >= getDistanceKm(branch));
        }
    }
}
