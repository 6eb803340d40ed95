package com.melsalia.sp.models.servicesdata;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * The services catalogue: {"statusCode":200,"message":"...","data":[{"_id":"...","name":
 * "Cleaning","subcategories":[{"_id":"...","name":"..."}]}]}. Kept with Paper by CommonData.
 * statusCode and message are not read.
 */
public class CategoriesData implements Serializable {

    @SerializedName("data")
    @Expose
    private List<Datum> data = new ArrayList<>();

    public CategoriesData() {
    }

    public List<Datum> getData() {
        return data;
    }

    public void setData(List<Datum> data) {
        this.data = data;
    }
}
