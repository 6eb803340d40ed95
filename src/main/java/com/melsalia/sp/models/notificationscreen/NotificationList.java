/*
 * Gson model of one entry of notificationList. NotificationsAdapter shows message and createdAt;
 * id is mapped from _id but is not read there.
 */
package com.melsalia.sp.models.notificationscreen;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * One notification shown on the notifications screen: its id, its text and when it was sent
 * (an ISO-8601 date-time string such as "2020-01-31T10:15:00.000Z").
 */
public class NotificationList implements Serializable {

    @SerializedName("_id")
    @Expose
    private String id;
    /**
     * May be null; the adapter then shows an empty string.
     */
    @SerializedName("message")
    @Expose
    private String message;
    /**
     * Kept as the raw string; NotificationsAdapter formats it with
     * CommonUtils.getFormattedDateForOrderDetail at bind time.
     */
    @SerializedName("createdAt")
    @Expose
    private String createdAt;

    public NotificationList() {
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public String getCreatedAt() {
        return createdAt;
    }

    public void setCreatedAt(String createdAt) {
        this.createdAt = createdAt;
    }
}
