package com.melsalia.sp.models.userdata;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * The provider's address: {"location":"Bole, Addis Ababa","locationLat":8.99,"locationLong":38.79},
 * the same keys the app sends when it updates the address.
 */
public class Address implements Serializable {

    @Expose
    @SerializedName("location")
    private String location;
    @Expose
    @SerializedName("locationLat")
    private Double locationLat;
    @Expose
    @SerializedName("locationLong")
    private Double locationLong;

    public String getLocation() {
        return location;
    }

    public void setLocation(String location) {
        this.location = location;
    }

    public Double getLocationLat() {
        return locationLat;
    }

    public void setLocationLat(Double locationLat) {
        this.locationLat = locationLat;
    }

    public Double getLocationLong() {
        return locationLong;
    }

    public void setLocationLong(Double locationLong) {
        this.locationLong = locationLong;
    }
}
