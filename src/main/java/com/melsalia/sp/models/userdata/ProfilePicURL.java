package com.melsalia.sp.models.userdata;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * URLs of the provider's photo: {"original":"url","thumbnail":"url"}.
 */
public class ProfilePicURL implements Serializable {

    @Expose
    @SerializedName("original")
    private String original;
    @Expose
    @SerializedName("thumbnail")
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
