/*
 * Wraps Google Play services location. It checks the device's location settings, requests fused
 * location updates and publishes each fix on locationSubject, with settings outcomes sent on
 * satisfiedSubject and settingsStatusSubject. The constructor sets nothing, so attachActivity must
 * run first: it creates the subjects, LocationManager, permission checker, request objects,
 * callback and Play services clients that the other methods read. checkSettingsAndStartUpdates
 * asks the SettingsClient whether the request can be met, then starts updates if both location
 * permissions are held; otherwise it may show the system resolution dialog. removeUpdates stops
 * the updates.
 */
package app.util;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.IntentSender;
import android.location.Criteria;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.util.Log;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.common.api.ResolvableApiException;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationResult;
import com.google.android.gms.location.LocationSettingsRequest;
import com.google.android.gms.location.LocationSettingsResult;
import com.google.android.gms.location.LocationSettingsStatusCodes;

import java.text.DateFormat;
import java.util.Date;

import logging.Logger;
import appbase.AppContext;
import koin.locator.ServiceLocator;

public class LocationTracker implements com.google.android.gms.location.LocationListener, com.google.android.gms.common.api.ResultCallback<LocationSettingsResult> {

    private static String TAG = "CustomLocationManager";
    private com.google.android.gms.location.LocationCallback locationCallback;
    private Activity activity;
    private LocationManager locationManager;
    private Logger logger;

    private com.google.android.gms.location.SettingsClient settingsClient;
    /**
     * Written by both the fused callback and onLocationChanged, so it holds whichever delivered
     * last.
     */
    protected Location lastLocation;
    protected String lastUpdateTime;
    private com.google.android.gms.location.FusedLocationProviderClient fusedClient;
    protected LocationSettingsRequest settingsRequest;
    protected LocationRequest locationRequest;
    /**
     * A BehaviorSubject replays the latest location to each new subscriber.
     */
    public rx.subjects.BehaviorSubject<Location> locationSubject;
    public rx.subjects.BehaviorSubject<Status> settingsStatusSubject;
    public rx.subjects.BehaviorSubject<Object> settingsResultSubject;
    private PermissionChecker permissions;
    /**
     * Null until the settings check fails with SETTINGS_CHANGE_UNAVAILABLE or removeUpdates
     * completes; both paths set it to false.
     */
    public Boolean settingsDenied;
    public rx.subjects.BehaviorSubject<Object> satisfiedSubject;

    /**
     * ctx is ignored, and every field stays null until attachActivity runs.
     */
    public LocationTracker(AppContext ctx){
    }

    /**
     * Reads locationRequest, so configureLocationRequest must run first, as attachActivity does.
     * setAlwaysShow(true) marks location as required for the resolution dialog.
     */
    private void buildSettingsRequest(){

        LocationSettingsRequest.Builder builder = new LocationSettingsRequest.Builder();
        builder.addLocationRequest(locationRequest);
        builder.setAlwaysShow(true);
        settingsRequest = builder.build();
    }

    private void createLocationCallback(){
        locationCallback = new com.google.android.gms.location.LocationCallback() {
            @Override
            public void onLocationResult(LocationResult locationResult) {
                super.onLocationResult(locationResult);
                // Only the most recent fix of each batch is kept and published.
                lastLocation = locationResult.getLastLocation();
                // The timestamp is the device's local wall-clock time at delivery, formatted as a
                // time string, not the fix's own time.
                lastUpdateTime = DateFormat.getTimeInstance().format(new Date());
                Log.d(TAG,"currentLocation Lat = "+lastLocation.getLatitude() + ", Lon = "+lastLocation.getLongitude());
                locationSubject.onNext(lastLocation);
            }
        };
    }

    @SuppressLint("RestrictedApi")
    private void configureLocationRequest(){
        // Asks for an update every 2000 ms, no faster than every 1000 ms, and only after moving at
        // least 20 metres.
        locationRequest = new LocationRequest();
        locationRequest.setInterval(2000);
        locationRequest.setSmallestDisplacement(20);
        locationRequest.setFastestInterval(1000);
        locationRequest.setPriority(100);
    }

    /** Returns Whether the GPS is enabled or not */
    private boolean isGpsEnabled() {
        // Throws NullPointerException if attachActivity was never given a non-null activity.
        return locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
    }

    /** Returns the best provider */
    public String getBestProviderName(){
        // The criteria prefer fine accuracy, low power and speed data, with no cost; enabledOnly
        // false lets a disabled provider be chosen too.
        Criteria criteria = new Criteria();
        criteria.setPowerRequirement(Criteria.POWER_LOW);
        criteria.setAccuracy(Criteria.ACCURACY_FINE);
        criteria.setSpeedRequired(true);
        criteria.setAltitudeRequired(false);
        criteria.setBearingRequired(false);
        criteria.setCostAllowed(false);

        // getBestProvider can return null when no provider satisfies the criteria.
        String bestProvider=locationManager.getBestProvider(criteria,false);

        Log.d("Best Provider = ",String.valueOf(bestProvider));
        return bestProvider;
    }

    public void initClients(){
        logger = ServiceLocator.get(Logger.class);
        locationSubject = rx.subjects.BehaviorSubject.create();
        settingsStatusSubject = rx.subjects.BehaviorSubject.create();
        settingsResultSubject = rx.subjects.BehaviorSubject.create();
        satisfiedSubject = rx.subjects.BehaviorSubject.create();
        if (activity != null) {
            locationManager = (LocationManager) activity.getSystemService(Context.LOCATION_SERVICE);
        }
        permissions = ServiceLocator.get(PermissionChecker.class);
    }

    /**
     * Determining whether the user has granted a permission.
     * @return true if the coarse location permission is granted and gps is enabled
     */
    public boolean hasLocationPermission(){
        // Needs the coarse permission and the GPS provider enabled; a device with only network
        // location enabled returns false.
        return permissions.check(Manifest.permission.ACCESS_COARSE_LOCATION) &&
                isGpsEnabled();
    }

    public boolean isLocationEnabled() {
        if (locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)
                || locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER)) {
            return true;
        }

        return false;
    }

    @Override
    public void onResult(@NonNull LocationSettingsResult locationSettingsResult) {
        final Status status = locationSettingsResult.getStatus();
        switch (status.getStatusCode()){
            case LocationSettingsStatusCodes.SUCCESS:
                satisfiedSubject.onNext(true);
                break;
            case LocationSettingsStatusCodes.RESOLUTION_REQUIRED:
                logger.log(TAG,'e',"Location settings are not satisfied. Show the user a dialog to" +
                        "upgrade location settings");
                settingsStatusSubject.onNext(status);
                break;
            case LocationSettingsStatusCodes.SETTINGS_CHANGE_UNAVAILABLE:
                Log.i(TAG, "Location settings are inadequate, and cannot be fixed here. Dialog not created.");
                break;
        }

    }

    @Override
    public void onLocationChanged(Location location) {
        // The LocationListener path; it uses logger, so initClients must already have run.
        this.lastLocation = location;
        this.locationSubject.onNext(location);

        logger.log(TAG,'v',"onLocationChanged :  lat = "+location.getLatitude() + " lon = "+location.getLongitude());

    }


    /** Get the last passive location when the best provider is gps or fused */
    @SuppressLint("MissingPermission")
    public Location getLastLocation() {
        Location locationGps = null;

        // Either permission is enough here, unlike checkSettingsAndStartUpdates, which needs both.
        if (permissions.check(Manifest.permission.ACCESS_COARSE_LOCATION) ||
                permissions.check(Manifest.permission.ACCESS_FINE_LOCATION)){
            if (LocationManager.GPS_PROVIDER.equals(getBestProviderName()) || "fused".equals(getBestProviderName())){
                // Reads the passive provider's cached fix, and only when the best provider is gps
                // or fused; otherwise the result is null.
                locationGps = locationManager.getLastKnownLocation(LocationManager.PASSIVE_PROVIDER);
            }
            // Only a non-null fix is pushed, so subscribers never receive null from here.
            if (locationGps != null)this.locationSubject.onNext(locationGps);
        }

        return locationGps;
    }

    public void attachActivity(@Nullable Activity activity){
        // With a null activity, locationManager and both Play services clients keep any value from
        // an earlier attach.
        this.activity = activity;

        // Each call creates new subjects, so subscribers of the previous subjects receive nothing
        // more.
        initClients();
        configureLocationRequest();
        buildSettingsRequest();
        // The callback is created once and reused, so removeUpdates removes the same instance that
        // requestLocationUpdates registered.
        if (locationCallback == null) createLocationCallback();

        if (activity != null) {
            this.settingsClient = com.google.android.gms.location.LocationServices.getSettingsClient(activity);
            this.fusedClient = com.google.android.gms.location.LocationServices.getFusedLocationProviderClient(activity);
        }
    }

    @SuppressWarnings("MissingPermission")
    public void checkSettingsAndStartUpdates() {

        //noinspection MissingPermission
        settingsClient.checkLocationSettings(settingsRequest)
                .addOnSuccessListener(activity, new com.google.android.gms.tasks.OnSuccessListener<com.google.android.gms.location.LocationSettingsResponse>() {
                    @Override
                    public void onSuccess(com.google.android.gms.location.LocationSettingsResponse locationSettingsResponse) {
                        Log.d(TAG, "All location settings are satisfied.");
                        if (permissions.check(Manifest.permission.ACCESS_COARSE_LOCATION) &&
                                permissions.check(Manifest.permission.ACCESS_FINE_LOCATION)){
                            // Updates are delivered on the looper of the thread that called this
                            // method.
                            fusedClient.requestLocationUpdates(locationRequest, locationCallback, Looper.myLooper());
                        }
                        else {
                            Log.e(TAG,"Need ACCESS_COARSE_LOCATION or ACCESS_FINE_LOCATION permissions to get location updates.");
                        }
                    }
                })
                .addOnFailureListener(activity, new com.google.android.gms.tasks.OnFailureListener() {
                    @Override
                    public void onFailure(@NonNull Exception e) {
                        // Assumes every failure is an ApiException; any other exception type
                        // throws ClassCastException here.
                        int statusCode = ((ApiException) e).getStatusCode();
                        switch (statusCode) {
                            case LocationSettingsStatusCodes.RESOLUTION_REQUIRED:
                                Log.i(TAG, "Location settings are not satisfied. Attempting to upgrade " +
                                        "location settings ");
                                try {
                                    // Show the dialog by calling startResolutionForResult(), and check the
                                    // result in onActivityResult().
                                    ResolvableApiException rae = (ResolvableApiException) e;
                                    // The user's choice comes back to the activity's
                                    // onActivityResult with request code 1.
                                    rae.startResolutionForResult(activity, 1);
                                } catch (IntentSender.SendIntentException sie) {
                                    Log.e(TAG, "PendingIntent unable to execute request.");
                                }
                                break;
                            case LocationSettingsStatusCodes.SETTINGS_CHANGE_UNAVAILABLE:
                                String errorMessage = "Location settings are inadequate, and cannot be " +
                                        "fixed here. Fix in Settings.";
                                Log.e(TAG, errorMessage);

                                Toast.makeText(activity, errorMessage, Toast.LENGTH_LONG).show();
                                settingsDenied =false;
                                break;
                            default:
                                Log.e(TAG,"Unrecognized LocationSettingsStatusCodes");
                        }
                    }
                });
    }

    public void removeUpdates(){
        // Removes the same callback instance; settingsDenied is reset on completion whether
        // removal succeeded or failed.
        fusedClient.removeLocationUpdates(locationCallback)
                .addOnCompleteListener(activity,new com.google.android.gms.tasks.OnCompleteListener<Void>() {
                    @Override
                    public void onComplete(@NonNull com.google.android.gms.tasks.Task<Void> task) {
                        settingsDenied =false;
                    }
                });
    }

}
