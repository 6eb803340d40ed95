package com.melsalia.sp.models.odersdata.myorders;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * The provider's orders: {"statusCode":200,"message":"...","data":{"upcoming":[Order...],
 * "past":[Order...]}}. Kept with Paper by CommonData. statusCode and message are not read.
 */
public class MyBookings implements Serializable {

    @SerializedName("data")
    @Expose
    private Data data;

    public MyBookings() {
    }

    public Data getData() {
        return data;
    }

    public void setData(Data data) {
        this.data = data;
    }
}
