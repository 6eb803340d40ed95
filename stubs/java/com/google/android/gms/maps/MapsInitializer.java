// Stand-in for Google Maps' MapsInitializer. The real one loads the Maps code so that
// CameraUpdateFactory and BitmapDescriptorFactory work before a map exists; these stand-ins need
// nothing loaded, so it only answers success. Not the real library.
package com.google.android.gms.maps;

import android.content.Context;

import com.google.android.gms.common.ConnectionResult;

public final class MapsInitializer {
    private MapsInitializer() {
    }

    public static int initialize(Context context) {
        return ConnectionResult.SUCCESS;
    }
}
