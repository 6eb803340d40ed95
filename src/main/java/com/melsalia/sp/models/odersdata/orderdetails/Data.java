/*
 * Gson-mapped order detail payload holding the customer, address, schedule, category responses and
 * detail lines of one order, plus its status and a job request timeout. Unlike the order list
 * entry, it returns the status as the plain string and reads the customer from the key customer
 * rather than customer_id.
 */
package com.melsalia.sp.models.odersdata.orderdetails;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.melsalia.sp.models.odersdata.Address;
import com.melsalia.sp.models.odersdata.Category_response;
import com.melsalia.sp.models.odersdata.Details;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * Being Serializable, it can only be written whole if the nested Customer, Address,
 * Category_response and Details objects are serializable too.
 */
@SuppressWarnings("ALL")
public class Data implements Serializable {


    @SerializedName("customer")
    @Expose
    private Customer customer;

    @SerializedName("_id")
    @Expose
    private String _id;
    @SerializedName("instructions")
    @Expose
    private String instructions;
    @SerializedName("address")
    @Expose
    private Address address;
    @SerializedName("schedule_time")
    @Expose
    private String schedule_time;
    /**
     * Both lists here and details below start empty, so iterating them after a parse that omits
     * the key never meets null.
     */
    @SerializedName("category_response")
    @Expose
    private List<Category_response> category_response = new ArrayList<>();
    /**
     * Starts as an empty string, so a response without the key gives "" rather than null from
     * getOrder_status.
     */
    @SerializedName("order_status")
    @Expose
    private String order_status = "";
    /**
     * A primitive long, so an absent key reads as 0; the code applies no unit or conversion to it.
     */
    @SerializedName("job_request_time_out")
    @Expose
    private long job_request_time_out;

    @SerializedName("details")
    @Expose
    private List<Details> details = new ArrayList<>();

    public String getOrder_status() {
        return order_status;
    }

    public void setOrder_status(String order_status) {
        this.order_status = order_status;
    }

    public String get_id() {
        return _id;
    }

    public void set_id(String _id) {
        this._id = _id;
    }

    public String getInstructions() {
        return instructions;
    }

    public void setInstructions(String instructions) {
        this.instructions = instructions;
    }


    public String getSchedule_time() {
        return schedule_time;
    }

    public void setSchedule_time(String schedule_time) {
        this.schedule_time = schedule_time;
    }

    public Address getAddress() {
        return address;
    }

    public void setAddress(Address address) {
        this.address = address;
    }

    public List<Category_response> getCategory_response() {
        return category_response;
    }

    public void setCategory_response(List<Category_response> category_response) {
        this.category_response = category_response;
    }


    public Customer getCustomer() {
        return customer;
    }

    public void setCustomer(Customer customer) {
        this.customer = customer;
    }

    public List<Details> getDetails() {
        return details;
    }

    public void setDetails(List<Details> details) {
        this.details = details;
    }

    public long getJob_request_time_out() {
        return job_request_time_out;
    }

    public void setJob_request_time_out(long job_request_time_out) {
        this.job_request_time_out = job_request_time_out;
    }
}
