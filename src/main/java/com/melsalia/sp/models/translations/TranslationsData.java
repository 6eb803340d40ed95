package com.melsalia.sp.models.translations;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * The translations answer: {"statusCode":200,"message":"...","data":{"defaultLanguage":"EN",
 * "english":{...},"amharic":{...},"signInPage":{...},...}}. Kept with Paper by CommonData.
 * statusCode and message are not read.
 */
public class TranslationsData implements Serializable {

    @SerializedName("data")
    @Expose
    private Data data;

    public TranslationsData() {
    }

    public Data getData() {
        return data;
    }

    public void setData(Data data) {
        this.data = data;
    }
}
