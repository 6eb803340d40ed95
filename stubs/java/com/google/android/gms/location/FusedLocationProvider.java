// Stand-in for Google Play services' fused location provider: location comes from Android's
// LocationManager (GPS and network providers; Robolectric shadows it). Not the real library.
package com.google.android.gms.location;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Looper;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.Status;

import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

final class FusedLocationProvider implements FusedLocationProviderApi {
    private static final int SUCCESS = 0;

    private final Map<LocationListener, Forwarder> registrations = new HashMap<>();

    @Override
    public Location getLastLocation(GoogleApiClient client) {
        LocationManager manager = locationManager(client);
        Location newest = null;
        for (String provider : manager.getAllProviders()) {
            Location location = manager.getLastKnownLocation(provider);
            // Returns the newest last fix among all LocationManager providers, or null when none
            // has one, unlike the real fused provider, which returns its own fused estimate.
            if (location != null && (newest == null || location.getTime() > newest.getTime())) {
                newest = location;
            }
        }
        return newest;
    }

    /** A listener registered again replaces its earlier request, as with the real fused provider. */
    @Override
    public PendingResult<Status> requestLocationUpdates(GoogleApiClient client, LocationRequest request, LocationListener listener) {
        LocationManager manager = locationManager(client);
        removeLocationUpdates(client, listener);
        Forwarder forwarder = new Forwarder(manager, listener, request.numUpdates);
        List<String> available = manager.getAllProviders();
        for (String provider : providersFor(request.priority)) {
            if (available.contains(provider)) {
                // Updates always come on the main looper, whichever thread made the request.
                // interval and smallestDisplacement become LocationManager's minTime and
                // minDistance. The real three-argument call delivers on the calling thread's
                // looper and also honours the fastest interval.
                manager.requestLocationUpdates(provider, request.interval, request.smallestDisplacement,
                        forwarder, Looper.getMainLooper());
            }
        }
        registrations.put(listener, forwarder);
        return new PendingResult<>(new Status(SUCCESS));
    }

    @Override
    public PendingResult<Status> removeLocationUpdates(GoogleApiClient client, LocationListener listener) {
        Forwarder forwarder = registrations.remove(listener);
        if (forwarder != null) {
            locationManager(client).removeUpdates(forwarder);
        }
        return new PendingResult<>(new Status(SUCCESS));
    }

    /** High accuracy uses GPS and the network; the power-saving levels the network alone. */
    private static List<String> providersFor(int priority) {
        switch (priority) {
            case LocationRequest.PRIORITY_HIGH_ACCURACY:
                return Arrays.asList(LocationManager.GPS_PROVIDER, LocationManager.NETWORK_PROVIDER);
            case LocationRequest.PRIORITY_NO_POWER:
                return Collections.singletonList(LocationManager.PASSIVE_PROVIDER);
            default:
                return Collections.singletonList(LocationManager.NETWORK_PROVIDER);
        }
    }

    private static LocationManager locationManager(GoogleApiClient client) {
        if (!client.isConnected()) {
            throw new IllegalStateException("GoogleApiClient is not connected yet.");
        }
        return (LocationManager) client.getContext().getSystemService(Context.LOCATION_SERVICE);
    }

    /** Passes LocationManager updates on to a fused listener, up to the request's numUpdates. */
    private final class Forwarder implements android.location.LocationListener {
        private final LocationManager manager;
        private final LocationListener listener;
        private int updatesLeft;

        Forwarder(LocationManager manager, LocationListener listener, int numUpdates) {
            this.manager = manager;
            this.listener = listener;
            this.updatesLeft = numUpdates;
        }

        @Override
        public void onLocationChanged(Location location) {
            if (updatesLeft <= 0) {
                return;
            }
            updatesLeft--;
            if (updatesLeft == 0) {
                manager.removeUpdates(this);
                registrations.remove(listener);
            }
            listener.onLocationChanged(location);
        }

        @Override
        public void onStatusChanged(String provider, int status, Bundle extras) {
        }

        @Override
        public void onProviderEnabled(String provider) {
        }

        @Override
        public void onProviderDisabled(String provider) {
        }
    }
}
