/*
 * Carries a user payload that Gson builds from JSON: an access token, the provider's UserDetails,
 * a current-order value and a list of pending requests kept as untyped objects. The getters and
 * setters only read and replace the fields, with no checks or copies.
 */
package com.melsalia.sp.models.userdata;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

public class Data {


    @Expose
    @SerializedName("currentOrder")
    private String currentOrder;
    /**
     * Starts empty so getPendingRequests returns an empty list instead of null when the key is
     * missing. An explicit JSON null or setPendingRequests(null) still leaves it null. The
     * elements are Object, so Gson fills them with its generic maps and lists.
     */
    @Expose
    @SerializedName("pendingRequests")
    private ArrayList<Object> pendingRequests = new ArrayList<Object>();
    @Expose
    @SerializedName("accessToken")
    private String accessToken;
    @Expose
    @SerializedName("userDetails")
    private UserDetails userDetails;

    /**
     * @return The currentOrder
     */
    public String getCurrentOrder() {
        return currentOrder;
    }

    /**
     * @param currentOrder The currentOrder
     */
    public void setCurrentOrder(String currentOrder) {
        this.currentOrder = currentOrder;
    }

    /**
     * @return The pendingRequests
     */
    public ArrayList<Object> getPendingRequests() {
        // Returns the stored list itself, not a copy, so changes the caller makes show up in this
        // object.
        return pendingRequests;
    }

    /**
     * @param pendingRequests The pendingRequests
     */
    public void setPendingRequests(ArrayList<Object> pendingRequests) {
        this.pendingRequests = pendingRequests;
    }

    /**
     * @return The accessToken
     */
    public String getAccessToken() {
        return accessToken;
    }

    /**
     * @param accessToken The accessToken
     */
    public void setAccessToken(String accessToken) {
        this.accessToken = accessToken;
    }

    /**
     * @return The userDetails
     */
    public UserDetails getUserDetails() {
        return userDetails;
    }

    /**
     * @param userDetails The userDetails
     */
    public void setUserDetails(UserDetails userDetails) {
        this.userDetails = userDetails;
    }

}
