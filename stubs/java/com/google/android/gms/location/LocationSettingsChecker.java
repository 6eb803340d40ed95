// Stand-in for Google Play services' location settings check: compares what the requests need
// with the providers Android's LocationManager reports enabled. When location is off, the
// resolution is the system's location settings screen. Not the real library.
package com.google.android.gms.location;

import android.content.Context;
import android.content.Intent;
import android.location.LocationManager;
import android.provider.Settings;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.Status;

final class LocationSettingsChecker implements SettingsApi {

    @Override
    public PendingResult<LocationSettingsResult> checkLocationSettings(GoogleApiClient client, LocationSettingsRequest request) {
        // The provider states are read synchronously when this call is made, and only the callback
        // waits for the main looper, whereas Play services runs the check in its own process and
        // answers later.
        LocationManager manager = (LocationManager) client.getContext().getSystemService(Context.LOCATION_SERVICE);
        LocationSettingsStates states = new LocationSettingsStates(
                isEnabled(manager, LocationManager.GPS_PROVIDER),
                isEnabled(manager, LocationManager.NETWORK_PROVIDER));

        boolean needsGps = false;
        for (LocationRequest locationRequest : request.requests) {
            needsGps |= locationRequest.priority == LocationRequest.PRIORITY_HIGH_ACCURACY;
        }

        Status status;
        if (needsGps ? states.isGpsUsable() : states.isLocationUsable()) {
            status = new Status(LocationSettingsStatusCodes.SUCCESS);
        } else if (needsGps && !manager.getAllProviders().contains(LocationManager.GPS_PROVIDER)) {
            status = new Status(LocationSettingsStatusCodes.SETTINGS_CHANGE_UNAVAILABLE,
                    "This device has no GPS.", null);
        } else {
            status = new Status(LocationSettingsStatusCodes.RESOLUTION_REQUIRED,
                    "Location is turned off.", new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS));
        }
        return new PendingResult<>(new LocationSettingsResult(status, states));
    }

    private static boolean isEnabled(LocationManager manager, String provider) {
        return manager.getAllProviders().contains(provider) && manager.isProviderEnabled(provider);
    }
}
