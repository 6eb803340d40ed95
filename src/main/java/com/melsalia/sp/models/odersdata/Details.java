/*
 * Gson-mapped line of order details, held in a List by both the order list entry and the order
 * detail payload. Room and item counts, area, house size and the painting and gypsum entries are
 * kept as strings, while price alone is a double. Because it is Serializable, it can travel inside
 * a serialized Order.
 */
package com.melsalia.sp.models.odersdata;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class Details implements Serializable {


    /**
     * The JSON keys match the field names, and a key missing from the response leaves its String
     * field null.
     */
    @SerializedName("bathRooms")
    @Expose
    private String bathRooms;
    @SerializedName("bedRooms")
    @Expose
    private String bedRooms;
    @SerializedName("gypsum")
    @Expose
    private String gypsum;
    @SerializedName("kitchens")
    @Expose
    private String kitchens;
    @SerializedName("area")
    @Expose
    private String area;
    @SerializedName("livingRooms")
    @Expose
    private String livingRooms;
    @SerializedName("painting")
    @Expose
    private String painting;
    /**
     * Unlike the other fields this is a primitive, so an absent key gives 0.0 rather than null,
     * and callers cannot tell a missing price from a zero one.
     */
    @SerializedName("price")
    @Expose
    private double price;
    @SerializedName("selectedHouseSize")
    @Expose
    private String selectedHouseSize;
    /**
     * Both dish counts are held as text, so callers that compare or add them must parse first and
     * handle null.
     */
    @SerializedName("numberOfDishInstallation")
    @Expose
    private String numberOfDishInstallation;
    @SerializedName("numberOfDishMaintenance")
    @Expose
    private String numberOfDishMaintenance;

    /**
     * The accessors are plain: getters return the stored reference unchanged, with no parsing or
     * defaults applied.
     */
    public String getBedRooms() {
        return bedRooms;
    }

    public void setBedRooms(String bedRooms) {
        this.bedRooms = bedRooms;
    }

    public String getBathRooms() {
        return bathRooms;
    }

    public void setBathRooms(String bathRooms) {
        this.bathRooms = bathRooms;
    }

    public String getKitchens() {
        return kitchens;
    }

    public void setKitchens(String kitchens) {
        this.kitchens = kitchens;
    }

    public String getLivingRooms() {
        return livingRooms;
    }

    public void setLivingRooms(String livingRooms) {
        this.livingRooms = livingRooms;
    }

    public String getSelectedHouseSize() {
        return selectedHouseSize;
    }

    public void setSelectedHouseSize(String selectedHouseSize) {
        this.selectedHouseSize = selectedHouseSize;
    }

    public double getPrice() {
        return price;
    }

    public void setPrice(double price) {
        this.price = price;
    }

    public String getPainting() {
        return painting;
    }

    public void setPainting(String painting) {
        this.painting = painting;
    }

    public String getGypsum() {
        return gypsum;
    }

    public void setGypsum(String gypsum) {
        this.gypsum = gypsum;
    }

    public String getArea() {
        return area;
    }

    public void setArea(String area) {
        this.area = area;
    }

    public String getNumberOfDishInstallation() {
        return numberOfDishInstallation;
    }

    public void setNumberOfDishInstallation(String numberOfDishInstallation) {
        this.numberOfDishInstallation = numberOfDishInstallation;
    }

    public String getNumberOfDishMaintenance() {
        return numberOfDishMaintenance;
    }

    public void setNumberOfDishMaintenance(String numberOfDishMaintenance) {
        this.numberOfDishMaintenance = numberOfDishMaintenance;
    }
}
