/*
 * Plain holder of two public coordinates, without Gson annotations, read and written directly.
 */
package com.melsalia.sp.models.custom;

import java.io.Serializable;

/**
 * A serializable latitude/longitude pair, so a CustomAddress can travel in an Intent extra.
 */
public class CustomLatLong implements Serializable {

    public double lat;
    public double lng;

    /**
     * Leaves both at 0.0, a valid point, so an unset pair cannot be told apart from one at 0, 0.
     */
    public CustomLatLong() {
    }

    public CustomLatLong(double lat, double lng) {
        this.lat = lat;
        this.lng = lng;
    }

    @Override
    public String toString() {
        return "CustomLatLong{" +
                "lat=" + lat +
                ", lng=" + lng +
                '}';
    }
}
