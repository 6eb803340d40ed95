/*
 * Holds one translation section as two untyped maps, filled by Gson from the "english" and
 * "amharic" keys. Because the values are Object, Gson gives nested JSON back as generic maps,
 * lists, strings and doubles, so readers must cast.
 */
package com.melsalia.sp.models.translations;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.Map;

public class VerityPhoneNumberPage {

    @Expose
    @SerializedName("english")
    private Map<String, Object> english;
    @Expose
    @SerializedName("amharic")
    private Map<String, Object> amharic;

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
