/*
 * Gson-mapped pair of string-keyed maps under the JSON keys english and amharic; a key missing
 * from the JSON leaves its map null. Values are typed Object, so Gson fills them with its default
 * types, such as strings, doubles, nested maps or lists, and readers must cast them.
 */
package com.melsalia.sp.models.translations;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.Map;

public class All {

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
    public All() {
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
