// Stand-in for Google Play services' GooglePlayServicesUtil, the static availability check that
// smartlocation calls before choosing its fused-location provider. Not the real library.
package com.google.android.gms.common;

import android.content.Context;

public final class GooglePlayServicesUtil {
    private GooglePlayServicesUtil() {
    }

    public static int isGooglePlayServicesAvailable(Context context) {
        // Always SUCCESS here; the real call checks the installed Play services.
        return GoogleApiAvailability.getInstance().isGooglePlayServicesAvailable(context);
    }
}
