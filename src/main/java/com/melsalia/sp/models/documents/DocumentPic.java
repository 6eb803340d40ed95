/*
 * Gson model of the documentpic object in an upload answer; both strings stay null when their key
 * is missing. It is Serializable, so it can be stored or passed whole.
 */
package com.melsalia.sp.models.documents;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * URLs of one uploaded document: the file itself and its thumbnail.
 */
public class DocumentPic implements Serializable {

    @SerializedName("original")
    @Expose
    private String original;
    @SerializedName("thumbnail")
    @Expose
    private String thumbnail;

    public String getOriginal() {
        return original;
    }

    public void setOriginal(String original) {
        this.original = original;
    }

    public String getThumbnail() {
        return thumbnail;
    }

    public void setThumbnail(String thumbnail) {
        this.thumbnail = thumbnail;
    }
}
