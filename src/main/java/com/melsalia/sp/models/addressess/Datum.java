/*
 * Gson model of one saved address that carries only its _id, mapped to id.
 */
package com.melsalia.sp.models.addressess;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * One saved address. Serializable because FinalBookingData holds it.
 */
public class Datum implements Serializable {

    /**
     * Null when the answer lacks _id.
     */
    @SerializedName("_id")
    @Expose
    private String id;

    public Datum() {
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }
}
