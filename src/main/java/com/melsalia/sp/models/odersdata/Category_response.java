/*
 * Gson model of one booked category; only its subcategories array is mapped, and each entry is a
 * Subcategory.
 */
package com.melsalia.sp.models.odersdata;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * One booked category of an order: {"subcategories":[{"name":"Plumbing","services":[...]}]}.
 */
public class Category_response implements Serializable {

    /**
     * Empty when the key is missing, but an explicit JSON null still stores null, so a null check
     * before iterating covers both cases.
     */
    @SerializedName("subcategories")
    @Expose
    private List<Subcategory> subcategories = new ArrayList<>();

    public List<Subcategory> getSubcategories() {
        return subcategories;
    }

    public void setSubcategories(List<Subcategory> subcategories) {
        this.subcategories = subcategories;
    }
}
