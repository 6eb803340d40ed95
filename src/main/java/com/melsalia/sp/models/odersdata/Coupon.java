/*
 * Gson model of a coupon reduced to its code; it is Serializable, so it stays with the order data.
 */
package com.melsalia.sp.models.odersdata;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * The coupon behind a CouponUsed; only its code is shown.
 */
public class Coupon implements Serializable {

    /**
     * Null when the answer lacks code.
     */
    @SerializedName("code")
    @Expose
    private String code;

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }
}
