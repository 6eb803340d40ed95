/*
 * Referral record that Gson fills from JSON through the SerializedName keys and that moves between
 * Android components as a Parcelable. The Parcel constructor reads the six fields in exactly the
 * order writeToParcel writes them. Adding, removing or reordering a field therefore means changing
 * both in step; otherwise values land in the wrong fields or a cast fails. readValue and
 * writeValue carry null, so an unset Integer field comes back as null after the round trip.
 */
package com.melsalia.sp.models.refferaldetails;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class Data implements Parcelable
{

    @SerializedName("_id")
    @Expose
    private String id;
    @SerializedName("refferredToValue")
    @Expose
    private Integer refferredToValue;
    @SerializedName("referrerValue")
    @Expose
    private Integer referrerValue;

    @SerializedName("referralType")
    @Expose
    private Integer referralType;
    @SerializedName("referalBonus")
    @Expose
    private Integer referalBonus;

    @SerializedName("__v")
    @Expose
    private Integer v;
    /**
     * Android needs this public static CREATOR to rebuild instances from a Parcel;
     * createFromParcel hands the parcel to the protected constructor.
     */
    public final static Creator<Data> CREATOR = new Creator<Data>() {


        @SuppressWarnings({
                "unchecked"
        })
        public Data createFromParcel(Parcel in) {
            return new Data(in);
        }

        // Returns an array of nulls of the requested size, which the Parcelable contract expects.
        public Data[] newArray(int size) {
            return (new Data[size]);
        }

    };

    /**
     * Read order must match writeToParcel: id, refferredToValue, referrerValue, referralType,
     * referalBonus, v.
     */
    protected Data(Parcel in) {
        this.id = ((String) in.readValue((String.class.getClassLoader())));
        this.refferredToValue = ((Integer) in.readValue((Integer.class.getClassLoader())));
        this.referrerValue = ((Integer) in.readValue((Integer.class.getClassLoader())));
        this.referralType = ((Integer) in.readValue((Integer.class.getClassLoader())));
        this.referalBonus = ((Integer) in.readValue((Integer.class.getClassLoader())));
        this.v = ((Integer) in.readValue((Integer.class.getClassLoader())));
    }

    public Data() {
    }

    /**
     * The accessor spells referral with two r's, while the field and the JSON key use
     * referalBonus. Gson reads the field's SerializedName, so only the key string has to match the
     * JSON.
     */
    public Integer getReferralBonus() {
        return referalBonus;
    }

    public void setReferralBonus(Integer referralBonus) {
        this.referalBonus = referralBonus;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public Integer getRefferredToValue() {
        return refferredToValue;
    }

    public void setRefferredToValue(Integer refferredToValue) {
        this.refferredToValue = refferredToValue;
    }

    public Integer getReferrerValue() {
        return referrerValue;
    }

    public void setReferrerValue(Integer referrerValue) {
        this.referrerValue = referrerValue;
    }

    public Integer getReferralType() {
        return referralType;
    }

    public void setReferralType(Integer referralType) {
        this.referralType = referralType;
    }

    public Integer getV() {
        return v;
    }

    public void setV(Integer v) {
        this.v = v;
    }

    public void writeToParcel(Parcel dest, int flags) {
        dest.writeValue(id);
        dest.writeValue(refferredToValue);
        dest.writeValue(referrerValue);
        dest.writeValue(referralType);
        dest.writeValue(referalBonus);
        dest.writeValue(v);
    }

    /**
     * Zero, because the parcel carries no file descriptors or other special objects.
     */
    public int describeContents() {
        return 0;
    }

}
