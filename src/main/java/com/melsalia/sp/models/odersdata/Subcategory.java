package com.melsalia.sp.models.odersdata;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * A booked subcategory: its English name (screens compare it with names such as "Cleaning" or
 * "Plumbing") and the services booked in it.
 */
public class Subcategory implements Serializable {

    @SerializedName("name")
    @Expose
    private String name;
    @SerializedName("services")
    @Expose
    private List<Service> services = new ArrayList<>();

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public List<Service> getServices() {
        return services;
    }

    public void setServices(List<Service> services) {
        this.services = services;
    }
}
