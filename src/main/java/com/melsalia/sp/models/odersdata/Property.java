package com.melsalia.sp.models.odersdata;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * One question of a booked service ("name") and the customer's answer ("response").
 */
public class Property implements Serializable {

    @SerializedName("name")
    @Expose
    private String name;
    @SerializedName("response")
    @Expose
    private String response;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getResponse() {
        return response;
    }

    public void setResponse(String response) {
        this.response = response;
    }
}
