package com.melsalia.sp.models.odersdata;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * A booked service: its name and the customer's answers to its questions, e.g.
 * {"name":"Pipe repair","properties":[{"name":"Which room?","response":"Kitchen"}]}.
 */
public class Service implements Serializable {

    @SerializedName("name")
    @Expose
    private String name;
    @SerializedName("properties")
    @Expose
    private List<Property> properties = new ArrayList<>();

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public List<Property> getProperties() {
        return properties;
    }

    public void setProperties(List<Property> properties) {
        this.properties = properties;
    }
}
