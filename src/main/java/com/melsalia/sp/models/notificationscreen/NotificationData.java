/*
 * Gson model of the notifications answer, stored whole and read back by NotificationsAdapter
 * through CommonData.getNotificationData().
 */
package com.melsalia.sp.models.notificationscreen;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * The provider's notifications: {"statusCode":200,"message":"...","notificationList":[{"_id":
 * "...","message":"...","createdAt":"2020-01-31T10:15:00.000Z"}]}. Kept with Paper by CommonData.
 * statusCode and message are not read. The list starts empty, so an answer without the key gives an empty list; an explicit JSON null
 * still stores null.
 */
public class NotificationData implements Serializable {

    @SerializedName("notificationList")
    @Expose
    private List<NotificationList> notificationList = new ArrayList<>();

    /**
     * The no-arg constructor lets Gson run the field initialiser, which is what gives the empty
     * default list.
     */
    public NotificationData() {
    }

    public List<NotificationList> getNotificationList() {
        return notificationList;
    }

    public void setNotificationList(List<NotificationList> notificationList) {
        // Setting null makes NotificationsAdapter show an empty list, because it maps a null list
        // to a count of zero.
        this.notificationList = notificationList;
    }
}
