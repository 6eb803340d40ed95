package com.melsalia.sp.models.odersdata.orderdetails;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * One order's details: {"statusCode":200,"message":"...","data":{"_id":"...","customer":{...},
 * "address":{...},"schedule_time":"...","instructions":"...","order_status":"Confirmed",
 * "job_request_time_out":60000,"category_response":[...],"details":[...]}}. Passed in Intent
 * extras and kept with Paper, so it and everything in it is Serializable. statusCode and message
 * are not read.
 */
public class OrderDetailData implements Serializable {

    @SerializedName("data")
    @Expose
    private Data data;

    public OrderDetailData() {
    }

    public Data getData() {
        return data;
    }

    public void setData(Data data) {
        this.data = data;
    }
}
