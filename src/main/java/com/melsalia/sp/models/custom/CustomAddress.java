/*
 * Holds a chosen location as a text address, a CustomLatLong point and a map zoom level, all
 * public mutable fields filled through the only constructor.
 */
package com.melsalia.sp.models.custom;

import java.io.Serializable;

public class CustomAddress implements Serializable {

    public String address;
    public CustomLatLong latlng;
    public float zoomLevel;

    public CustomAddress(String address, CustomLatLong latlng, float zoomLevel) {
        this.address = address;
        this.latlng = latlng;
        this.zoomLevel = zoomLevel;
    }

    @Override
    public String toString() {
        return "CustomAddress{" +
                "address='" + address + '\'' +
                ", latlng=" + latlng +
                ", zoomLevel=" + zoomLevel +
                '}';
    }
}
