/*
 * Gson model of the saved-address answer: only the data array is mapped, and each entry is a Datum
 * holding the address id.
 */
package com.melsalia.sp.models.addressess;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * Saved addresses: {"data":[{"_id":"..."}]}. Kept with Paper by CommonData.
 */
public class AddressesData implements Serializable {

    /**
     * Starts empty for an answer without data; an explicit JSON null still stores null.
     */
    @SerializedName("data")
    @Expose
    private List<Datum> data = new ArrayList<>();

    public AddressesData() {
    }

    public List<Datum> getData() {
        return data;
    }

    public void setData(List<Datum> data) {
        this.data = data;
    }
}
