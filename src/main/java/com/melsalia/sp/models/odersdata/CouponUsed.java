package com.melsalia.sp.models.odersdata;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * The promo code a customer used on an order and the discount it gave, in Birr:
 * {"discount":50,"coupon":{"code":"WELCOME50"}}. discount is a whole number.
 */
public class CouponUsed implements Serializable {

    @SerializedName("discount")
    @Expose
    private Integer discount;
    @SerializedName("coupon")
    @Expose
    private Coupon coupon;

    public Integer getDiscount() {
        return discount;
    }

    public void setDiscount(Integer discount) {
        this.discount = discount;
    }

    public Coupon getCoupon() {
        return coupon;
    }

    public void setCoupon(Coupon coupon) {
        this.coupon = coupon;
    }
}
