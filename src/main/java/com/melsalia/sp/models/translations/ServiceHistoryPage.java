/*
 * Pair of string-keyed maps, english and amharic, filled by Gson from matching JSON keys; either
 * stays null when its key is missing. Values are plain Objects of Gson's default types, such as
 * strings, doubles, maps or lists, and readers cast them before use.
 */
package com.melsalia.sp.models.translations;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.Map;

public class ServiceHistoryPage {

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
    public ServiceHistoryPage() {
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
