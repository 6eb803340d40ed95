// Stand-in for Google Play services' LocationServices: the location API handle and its fused
// location and settings entry points. Not the real library.
package com.google.android.gms.location;

import com.google.android.gms.common.api.Api;

public final class LocationServices {
    public static final Api API = new Api("LocationServices.API");
    public static final FusedLocationProviderApi FusedLocationApi = new FusedLocationProvider();
    public static final SettingsApi SettingsApi = new LocationSettingsChecker();

    private LocationServices() {
    }
}
