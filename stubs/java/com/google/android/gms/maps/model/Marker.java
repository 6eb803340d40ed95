// Stand-in for Google Maps' Marker: a marker placed on a GoogleMap (kept, not drawn). Not the
// real library.
package com.google.android.gms.maps.model;

public final class Marker {
    private final LatLng position;
    private final BitmapDescriptor icon;

    public Marker(MarkerOptions options) {
        if (options.position == null) {
            throw new IllegalArgumentException("no position in marker options");
        }
        this.position = options.position;
        this.icon = options.icon;
    }

    @Override
    public String toString() {
        return "Marker{position=" + position + ", icon=" + (icon == null ? "default" : icon.resourceId) + "}";
    }
}
