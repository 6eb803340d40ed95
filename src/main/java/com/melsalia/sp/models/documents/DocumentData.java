/*
 * Gson-mapped wrapper around one DocumentPic read from the JSON key documentpic; the field stays
 * null until it is set or found in the parsed JSON.
 */
package com.melsalia.sp.models.documents;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

@SuppressWarnings("unused")
public class DocumentData {

    @SerializedName("documentpic")
    @Expose
    private DocumentPic documentpic;

    public DocumentPic getDocumentpic() {
        return documentpic;
    }

    public void setDocumentpic(DocumentPic documentpic) {
        this.documentpic = documentpic;
    }

}
