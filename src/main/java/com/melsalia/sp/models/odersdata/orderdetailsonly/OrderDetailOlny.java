package com.melsalia.sp.models.odersdata.orderdetailsonly;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.melsalia.sp.models.odersdata.myorders.Order;

import java.io.Serializable;

/**
 * One order in the same shape as an entry of the orders list: {"statusCode":200,"message":"...",
 * "orderData":{Order}}. The order goes to ServiceDetail as an Intent extra. statusCode and message
 * are not read.
 */
public class OrderDetailOlny implements Serializable {

    @SerializedName("orderData")
    @Expose
    private Order orderData;

    public OrderDetailOlny() {
    }

    public Order getOrderData() {
        return orderData;
    }

    public void setOrderData(Order orderData) {
        this.orderData = orderData;
    }
}
