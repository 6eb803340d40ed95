package com.melsalia.sp.models.userdata;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * The login/registration/update answer: {"statusCode":200,"message":"...","data":{"accessToken":
 * "...","currentOrder":null,"pendingRequests":[],"userDetails":{...}}}. Kept with Paper by
 * CommonData. statusCode and message are not read.
 */
public class LoginData implements Serializable {

    @SerializedName("data")
    @Expose
    private Data data;

    public LoginData() {
    }

    public Data getData() {
        return data;
    }

    public void setData(Data data) {
        this.data = data;
    }
}
