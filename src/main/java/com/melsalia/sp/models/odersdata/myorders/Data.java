/*
 * Splits orders into past and upcoming lists, read from the JSON keys past and upcoming.
 */
package com.melsalia.sp.models.odersdata.myorders;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

@SuppressWarnings("ALL")
public class Data {

    /**
     * Both lists start empty, so a response missing either key still yields an empty list; a
     * setter given null replaces it with null.
     */
    @SerializedName("past")
    @Expose
    private List<Order> past = new ArrayList<>();

    @SerializedName("upcoming")
    @Expose
    private List<Order> upcoming = new ArrayList<>();


    public List<Order> getPast() {
        return past;
    }

    public void setPast(List<Order> past) {
        this.past = past;
    }


    public List<Order> getUpcoming() {
        return upcoming;
    }

    public void setUpcoming(List<Order> upcoming) {
        this.upcoming = upcoming;
    }
}
