/*
 * Only data is mapped: Gson skips statusCode and message, so the answer's status and message are
 * not kept here.
 */
package com.melsalia.sp.models.documents;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * Answer to a document upload: {"statusCode":200,"message":"...","data":{"documentpic":
 * {"original":"url","thumbnail":"url"}}}.
 */
public class DocumentRes {

    @SerializedName("data")
    @Expose
    private DocumentData data;

    public DocumentData getData() {
        return data;
    }

    public void setData(DocumentData data) {
        this.data = data;
    }
}
