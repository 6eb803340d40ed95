package com.melsalia.sp.models.refferaldetails;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * Referral terms: {"statusCode":200,"message":"...","data":{"_id":"...","referralType":1,
 * "referrerValue":50,"refferredToValue":25,"referalBonus":100,"__v":0}}. statusCode and message
 * are not read.
 */
public class RefferalDetails {

    @SerializedName("data")
    @Expose
    private Data data;

    public Data getData() {
        return data;
    }

    public void setData(Data data) {
        this.data = data;
    }
}
