/*
 * Gson-mapped pair of corner points read from the JSON keys northeast and southwest. Each corner
 * stays null until it is set or found in the parsed JSON.
 */
package com.melsalia.sp.models.geoCode;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

@SuppressWarnings("ALL")
public class Viewport {

    /**
     * The two corners have separate types, so a Northeast value cannot be passed where a Southwest
     * is expected.
     */
    @SerializedName("northeast")
    @Expose
    private Northeast northeast;
    @SerializedName("southwest")
    @Expose
    private Southwest southwest;

    /**
     * @return The northeast
     */
    public Northeast getNortheast() {
        return northeast;
    }

    /**
     * @param northeast The northeast
     */
    public void setNortheast(final Northeast northeast) {
        this.northeast = northeast;
    }

    /**
     * @return The southwest
     */
    public Southwest getSouthwest() {
        return southwest;
    }

    /**
     * @param southwest The southwest
     */
    public void setSouthwest(final Southwest southwest) {
        this.southwest = southwest;
    }
}
