/*
 * Gson-mapped order entry used in the past and upcoming lists. It combines the customer, address,
 * coupon, schedule, category responses and detail lines with pricing, timing and progress flags.
 * Most fields are stored exactly as parsed and returned by plain accessors. The exception is the
 * status, which is kept as a raw string and turned into an OrderStatus on each read. Boolean flags
 * are wrapper objects, so apart from customerPaid and cp_rating they are null when the response
 * omits them.
 */
package com.melsalia.sp.models.odersdata.myorders;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.melsalia.sp.models.OrderStatus;
import com.melsalia.sp.models.odersdata.Address;
import com.melsalia.sp.models.odersdata.Category_response;
import com.melsalia.sp.models.odersdata.CouponUsed;
import com.melsalia.sp.models.odersdata.Details;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * Java serialization of an Order also writes every nested object and list element, so Customer_id,
 * Address, CouponUsed, Category_response and Details must be serializable as well.
 */
@SuppressWarnings("ALL")
public class Order implements Serializable {

    /**
     * The JSON key is customer_id but the Java field is customer, so the field can be renamed
     * freely while the annotation must keep the key.
     */
    @SerializedName("customer_id")
    @Expose
    private Customer_id customer;
    @SerializedName("_id")
    @Expose
    private String _id;
    @SerializedName("instructions")
    @Expose
    private String instructions;
    @SerializedName("address")
    @Expose
    private Address address;
    @SerializedName("couponUsed")
    @Expose
    private CouponUsed couponUsed;
    @SerializedName("schedule_time")
    @Expose
    private String schedule_time;
    /**
     * Starts as an empty list, so a response without the key still gives a list that can be
     * iterated; a setter call can still store null here.
     */
    @SerializedName("category_response")
    @Expose
    private List<Category_response> category_response = new ArrayList<>();
    /**
     * These progress flags have no default, so callers that unbox them to boolean must check for
     * null first.
     */
    @SerializedName("is_deleted")
    @Expose
    private Boolean is_deleted;
    @SerializedName("completed")
    @Expose
    private Boolean completed;
    @SerializedName("started")
    @Expose
    private Boolean started;
    /**
     * The actual price is numeric while estimate_price below is text, so the two cannot be
     * compared without parsing the estimate.
     */
    @SerializedName("actual_price")
    @Expose
    private Double actual_price;
    @SerializedName("actual_time")
    @Expose
    private String actual_time;
    @SerializedName("estimate_time")
    @Expose
    private String estimate_time;
    @SerializedName("estimate_price")
    @Expose
    private String estimate_price;
    /**
     * Kept as the raw server string. Only getOrder_status parses it, so an unrecognised value
     * becomes whatever OrderStatus.fromString returns for it.
     */
    @SerializedName("order_status")
    @Expose
    private String order_status;
    @SerializedName("additional_cost")
    @Expose
    private Double additionalCost;
    @SerializedName("based_on_inspection")
    @Expose
    private Boolean based_on_inspection;
    /**
     * Defaults to false, so a missing key reads as not paid and the getter returns false rather
     * than null unless a setter passes null.
     */
    @SerializedName("customer_paid")
    @Expose
    private Boolean customerPaid = false;
    @SerializedName("cp_rating")
    @Expose
    private Boolean cp_rating = false;
    @SerializedName("details")
    @Expose
    private List<Details> details = new ArrayList<>();

    public CouponUsed getCouponUsed() {
        return couponUsed;
    }

    public void setCouponUsed(CouponUsed couponUsed) {
        this.couponUsed = couponUsed;
    }

    public Boolean getCustomerPaid() {
        return customerPaid;
    }

    public void setCustomerPaid(Boolean customerPaid) {
        this.customerPaid = customerPaid;
    }

    public Boolean getCp_rating() {
        return cp_rating;
    }

    public void setCp_rating(Boolean cp_rating) {
        this.cp_rating = cp_rating;
    }

    public Customer_id getCustomer() {
        return customer;
    }

    public void setCustomer(Customer_id customer) {
        this.customer = customer;
    }

    public String get_id() {
        return _id;
    }

    public void set_id(String _id) {
        this._id = _id;
    }

    public Boolean getCompleted() {
        return completed;
    }

    public void setCompleted(Boolean completed) {
        this.completed = completed;
    }

    public Boolean getStarted() {
        return started;
    }

    public void setStarted(Boolean started) {
        this.started = started;
    }

    public Boolean getIs_deleted() {
        return is_deleted;
    }

    public void setIs_deleted(Boolean is_deleted) {
        this.is_deleted = is_deleted;
    }

    public Double getActual_price() {
        return actual_price;
    }

    public void setActual_price(Double actual_price) {
        this.actual_price = actual_price;
    }

    public String getEstimate_price() {
        return estimate_price;
    }

    public void setEstimate_price(String estimate_price) {
        this.estimate_price = estimate_price;
    }

    public String getActual_time() {
        return actual_time;
    }

    public void setActual_time(String actual_time) {
        this.actual_time = actual_time;
    }

    public String getEstimate_time() {
        return estimate_time;
    }

    public void setEstimate_time(String estimate_time) {
        this.estimate_time = estimate_time;
    }

    /**
     * Returns a parsed OrderStatus rather than the stored text, so a value written with
     * setOrder_status is read back in enum form and the raw string is never exposed.
     */
    public OrderStatus getOrder_status() {
        return OrderStatus.fromString(order_status);
    }

    public void setOrder_status(String order_status) {
        this.order_status = order_status;
    }

    public Boolean getBased_on_inspection() {
        return based_on_inspection;
    }

    public void setBased_on_inspection(Boolean based_on_inspection) {
        this.based_on_inspection = based_on_inspection;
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

    public Double getAdditionalCost() {
        return additionalCost;
    }

    public void setAdditionalCost(Double additionalCost) {
        this.additionalCost = additionalCost;
    }

    public List<Details> getDetails() {
        return details;
    }

    public void setDetails(List<Details> details) {
        this.details = details;
    }
}
