/*
 * Gson model of an order's address: a display string and a coordinate pair, Serializable like the
 * other order models.
 */
package com.melsalia.sp.models.odersdata;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * Where an order is to be done: {"location":"Bole, Addis Ababa","locationLongLat":[38.79,8.99]}.
 * The pair is longitude first, latitude second, as GeoJSON orders it.
 */
public class Address implements Serializable {

    @SerializedName("location")
    @Expose
    private String location;
    /**
     * Example: [38.79, 8.99] gives longitude 38.79 from get(0) and latitude 8.99 from get(1).
     * Check that size() is at least 2 first, since the list is empty when the key is missing.
     */
    @SerializedName("locationLongLat")
    @Expose
    private List<Double> locationLongLat = new ArrayList<>();

    public String getLocation() {
        return location;
    }

    public void setLocation(String location) {
        this.location = location;
    }

    /**
     * Index 0 is the longitude and index 1 the latitude. No length is enforced.
     */
    public List<Double> getLocationLongLat() {
        return locationLongLat;
    }

    public void setLocationLongLat(List<Double> locationLongLat) {
        this.locationLongLat = locationLongLat;
    }
}
