// Stand-in for Google Maps' UiSettings: the map's controls and gestures (kept, nothing drawn).
// Not the real library.
package com.google.android.gms.maps;

public final class UiSettings {
    private boolean myLocationButtonEnabled = true;
    private boolean mapToolbarEnabled = true;
    private boolean allGesturesEnabled = true;

    UiSettings() {
    }

    public void setMyLocationButtonEnabled(boolean enabled) {
        myLocationButtonEnabled = enabled;
    }

    public void setMapToolbarEnabled(boolean enabled) {
        mapToolbarEnabled = enabled;
    }

    public void setAllGesturesEnabled(boolean enabled) {
        allGesturesEnabled = enabled;
    }

    @Override
    public String toString() {
        return "UiSettings{myLocationButton=" + myLocationButtonEnabled + ", mapToolbar=" + mapToolbarEnabled
                + ", gestures=" + allGesturesEnabled + "}";
    }
}
