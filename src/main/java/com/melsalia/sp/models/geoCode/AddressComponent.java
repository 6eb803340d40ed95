/*
 * getTypes tells what the component is; for example, a list containing "locality" marks a city
 * name, which is then read from getLongName.
 */
package com.melsalia.sp.models.geoCode;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

/**
 * One part of a geocoded address, e.g. {"long_name":"Addis Ababa","short_name":"AA",
 * "types":["locality","political"]}. types starts empty, so contains() is safe when the key is
 * missing.
 */
@SuppressWarnings("ALL")
public class AddressComponent {

    /**
     * Full name, e.g. "Addis Ababa"; null when the key is missing.
     */
    @SerializedName("long_name")
    @Expose
    private String longName;
    /**
     * Abbreviated name, e.g. "AA".
     */
    @SerializedName("short_name")
    @Expose
    private String shortName;
    @SerializedName("types")
    @Expose
    private List<String> types = new ArrayList<String>();

    /**
     * @return The longName
     */
    public String getLongName() {
        return longName;
    }

    /**
     * @param longName The long_name
     */
    public void setLongName(final String longName) {
        this.longName = longName;
    }

    /**
     * @return The shortName
     */
    public String getShortName() {
        return shortName;
    }

    /**
     * @param shortName The short_name
     */
    public void setShortName(final String shortName) {
        this.shortName = shortName;
    }

    /**
     * @return The types
     */
    public List<String> getTypes() {
        return types;
    }

    /**
     * @param types The types
     */
    public void setTypes(final List<String> types) {
        // Accepts null, after which the empty-list default from the field initialiser no longer
        // holds.
        this.types = types;
    }
}
