/*
 * Gson model of one entry of GetGeoCode's results. It ties together the readable address, its
 * parts, where it lies and the place id, each mapped from its snake_case key.
 */
package com.melsalia.sp.models.geoCode;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

/**
 * One geocoding result: formatted_address, address_components, geometry, place_id and types.
 */
@SuppressWarnings("ALL")
public class Result {

    /**
     * Empty by default, so iterating the components is safe when the key is missing; an explicit
     * JSON null still stores null.
     */
    @SerializedName("address_components")
    @Expose
    private List<AddressComponent> addressComponents = new ArrayList<AddressComponent>();
    /**
     * The full address as one display line, e.g. "Bole, Addis Ababa, Ethiopia"; null when it is
     * missing.
     */
    @SerializedName("formatted_address")
    @Expose
    private String formattedAddress;
    /**
     * Null when missing, so getGeometry() needs a check before getLocation() is called on it.
     */
    @SerializedName("geometry")
    @Expose
    private Geometry geometry;
    /**
     * Stable id of the place, usable to look it up again; null when missing.
     */
    @SerializedName("place_id")
    @Expose
    private String placeId;
    /**
     * Kinds of result, e.g. "street_address" or "route", in the same form as AddressComponent
     * types.
     */
    @SerializedName("types")
    @Expose
    private List<String> types = new ArrayList<String>();

    /**
     * @return The addressComponents
     */
    public List<AddressComponent> getAddressComponents() {
        return addressComponents;
    }

    /**
     * @param addressComponents The address_components
     */
    public void setAddressComponents(final List<AddressComponent> addressComponents) {
        this.addressComponents = addressComponents;
    }

    /**
     * @return The formattedAddress
     */
    public String getFormattedAddress() {
        return formattedAddress;
    }

    /**
     * @param formattedAddress The formatted_address
     */
    public void setFormattedAddress(final String formattedAddress) {
        this.formattedAddress = formattedAddress;
    }

    /**
     * @return The geometry
     */
    public Geometry getGeometry() {
        return geometry;
    }

    /**
     * @param geometry The geometry
     */
    public void setGeometry(final Geometry geometry) {
        this.geometry = geometry;
    }

    /**
     * @return The placeId
     */
    public String getPlaceId() {
        return placeId;
    }

    /**
     * @param placeId The place_id
     */
    public void setPlaceId(final String placeId) {
        this.placeId = placeId;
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
        this.types = types;
    }
}
