package com.melsalia.sp.models.userdata;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * One service the provider offers: {"service_id":"<catalogue subcategory _id>","hourly_rate":200},
 * the same keys the app sends in its services list.
 */
public class Service implements Serializable {

    @Expose
    @SerializedName("service_id")
    private String serviceId;
    @Expose
    @SerializedName("hourly_rate")
    private Double hourlyRate;

    public String getServiceId() {
        return serviceId;
    }

    public void setServiceId(String serviceId) {
        this.serviceId = serviceId;
    }

    public Double getHourlyRate() {
        return hourlyRate;
    }

    public void setHourlyRate(Double hourlyRate) {
        this.hourlyRate = hourlyRate;
    }
}
