/*
 * Two string-keyed maps that Gson fills from the JSON keys english and amharic, leaving null for a
 * missing key. Values typed Object carry Gson's default types, such as strings, doubles, maps or
 * lists, so any reader must cast them.
 */
package com.melsalia.sp.models.translations;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.Map;

public class SignUpPage {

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
    public SignUpPage() {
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
