/*
 * Gson model of a result's geometry object. All three fields stay null when their key is missing,
 * so getLocation() must be checked before its coordinates are read.
 */
package com.melsalia.sp.models.geoCode;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * Geometry of a result: the point in "location" and the bounding box in "viewport".
 */
@SuppressWarnings("ALL")
public class Geometry {

    /**
     * The point itself, with lat and lng as Double.
     */
    @SerializedName("location")
    @Expose
    private Location location;
    /**
     * Precision of the location as a plain string, such as "ROOFTOP" or "APPROXIMATE". No enum is
     * used, so unknown values pass through unchanged.
     */
    @SerializedName("location_type")
    @Expose
    private String locationType;
    @SerializedName("viewport")
    @Expose
    private Viewport viewport;

    /**
     * @return The location
     */
    public Location getLocation() {
        return location;
    }

    /**
     * @param location The location
     */
    public void setLocation(final Location location) {
        this.location = location;
    }

    /**
     * @return The locationType
     */
    public String getLocationType() {
        return locationType;
    }

    /**
     * @param locationType The location_type
     */
    public void setLocationType(final String locationType) {
        this.locationType = locationType;
    }

    /**
     * @return The viewport
     */
    public Viewport getViewport() {
        return viewport;
    }

    /**
     * @param viewport The viewport
     */
    public void setViewport(final Viewport viewport) {
        this.viewport = viewport;
    }
}
