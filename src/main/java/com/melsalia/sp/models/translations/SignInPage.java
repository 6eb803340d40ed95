/*
 * Gson-mapped english and amharic maps from JSON keys of the same names, each null if its key is
 * absent. Values are declared as Object, so they hold strings, doubles, nested maps or lists from
 * Gson's defaults, and must be cast.
 */
package com.melsalia.sp.models.translations;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.Map;

public class SignInPage {

    @SerializedName("english")
    @Expose
    private Map<String, Object> english;
    @SerializedName("amharic")
    @Expose
    private Map<String, Object> amharic;

    /**
     * No args constructor for use in serialization
     *
     */
    public SignInPage() {
    }

    public Map<String, Object> getEnglish() {
        return english;
    }

    public void setEnglish(Map<String, Object> english) {
        this.english = english;
    }

    public Map<String, Object> getAmharic() {
        return amharic;
    }

    public void setAmharic(Map<String, Object> amharic) {
        this.amharic = amharic;
    }

}
