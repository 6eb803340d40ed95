/*
 * Gson model that maps the two keys by @SerializedName. It is Serializable, so it can be placed in
 * a Bundle or an Intent as it is.
 */
package com.melsalia.sp.models;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * Plain server answer for calls that return no payload: {"statusCode":200,"message":"..."}.
 */
public class CommonResponse implements Serializable {

    /**
     * Integer, not int, so an answer without statusCode reads as null; compare with equals, or
     * unbox only after a null check.
     */
    @SerializedName("statusCode")
    @Expose
    private Integer statusCode;
    @SerializedName("message")
    @Expose
    private String message;

    public CommonResponse() {
    }

    public Integer getStatusCode() {
        return statusCode;
    }

    public void setStatusCode(Integer statusCode) {
        this.statusCode = statusCode;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    @Override
    public String toString() {
        return "CommonResponse{" +
                "statusCode=" + statusCode +
                ", message='" + message + '\'' +
                '}';
    }
}
