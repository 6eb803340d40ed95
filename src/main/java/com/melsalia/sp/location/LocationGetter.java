/*
 * Runs continuous location updates through the SmartLocation library and answers last-location
 * queries from it. Start and Stop switch updates on and off only when Google Play Services is
 * available, and keep BackgroundLocationService's started flag in step. Each fix is stored in
 * CommonData. The first known location in the process is handed once to a registered callback.
 */
package com.melsalia.sp.location;

import android.content.Context;
import android.location.Location;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.google.android.gms.maps.model.LatLng;
import com.melsalia.sp.utils.CommonData;
import com.melsalia.sp.utils.Log;

import io.nlopez.smartlocation.OnLocationUpdatedListener;
import io.nlopez.smartlocation.SmartLocation;
import io.nlopez.smartlocation.location.config.LocationAccuracy;
import io.nlopez.smartlocation.location.config.LocationParams;

public class LocationGetter {
    /**
     * Update settings: high accuracy, a distance of 1 and an interval of 1000 ms, with library
     * logging on.
     */
    private static LocationAccuracy locationAccuracy = LocationAccuracy.HIGH;
    private static float distance = 1;
    private static long interval = 1000;
    private static Boolean logging = true;
    /**
     * Last location seen by CheckIfItIsFirstLocation; it stays null until the first one, which is
     * what makes the callback fire only once per process.
     */
    private static Location PreviousLocation = null;
    private static FirstTimeLocationInterface firstTimeLocationInterface;

    public static void Start(final Context context) {
        // Without Play Services nothing starts and the started flag is left unchanged.
        if (!checkPlayServices(context)) {
            return;
        }
        BackgroundLocationService.mIsLocationGetterStarted = true;
        Log.v("Smart location Activated","Smart location Activated");
        LocationParams params = new LocationParams.Builder().setAccuracy(locationAccuracy).setDistance(distance).setInterval(interval).build();
        SmartLocation smartLocation = new SmartLocation.Builder(context).logging(logging).build();
        smartLocation.location().continuous().config(params).start(new OnLocationUpdatedListener() {
            @Override
            public void onLocationUpdated(Location location) {
                Log.v("lat = " , location.getLatitude() + ",");
                Log.v("long = ", location.getLongitude() + ",");
                CommonData.updateCurrentLocation(location);
                CheckIfItIsFirstLocation(context);
            }
        });
    }

    private static boolean checkPlayServices(Context context) {
        GoogleApiAvailability apiAvailability = GoogleApiAvailability.getInstance();
        int resultCode = apiAvailability.isGooglePlayServicesAvailable(context);
        if (resultCode != ConnectionResult.SUCCESS) {
            return false;
        }
        return true;
    }

    public static void Stop(Context context) {
        // Without Play Services nothing is stopped and the started flag stays as it was.
        if (!checkPlayServices(context)) {
            return;
        }
        BackgroundLocationService.mIsLocationGetterStarted = false;
        Log.v("Smart location Deactivated","Smart location Deactivated");
        SmartLocation.with(context).location().stop();
    }

    /**
     * A callback registered after the first location has been seen is never called, because
     * PreviousLocation is no longer null.
     */
    public static void setFirstLocationCallBack(FirstTimeLocationInterface firstTimeLocationInterface1) {
        firstTimeLocationInterface = firstTimeLocationInterface1;
    }

    public interface FirstTimeLocationInterface {
        void FirstLocation(Location location);
    }


    public static Location LastLocation(Context context) {
        CheckIfItIsFirstLocation(context);
        return SmartLocation.with(context).location().oneFix().getLastLocation();
    }

    /**
     * Runs the first-location check, then builds the pair from the library's last location;
     * latitude and longitude come from two separate lookups.
     */
    public static LatLng LastLocationLatLng(Context context) {
        CheckIfItIsFirstLocation(context);
        return new LatLng(SmartLocation.with(context).location().oneFix().getLastLocation().getLatitude(), SmartLocation.with(context).location().getLastLocation().getLongitude());
    }

    private static void CheckIfItIsFirstLocation(Context context) {
        // The first non-null last location sets PreviousLocation and calls the callback if one is
        // set; every later one just overwrites PreviousLocation.
        if (PreviousLocation == null && SmartLocation.with(context).location().getLastLocation() != null) {
            PreviousLocation = SmartLocation.with(context).location().oneFix().getLastLocation();
            if (firstTimeLocationInterface != null) {
                firstTimeLocationInterface.FirstLocation(SmartLocation.with(context).location().getLastLocation());
            }
        } else if (SmartLocation.with(context).location().getLastLocation() != null) {
            PreviousLocation = SmartLocation.with(context).location().getLastLocation();
        }
    }

}
