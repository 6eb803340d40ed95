/*
 * Mutable holder that gathers the parts of one booking: category, property list, address,
 * provider, appointment date, soonest flag, comments and selection type, each reached through a
 * plain getter and setter. It implements Serializable, so Java serialization can write it only if
 * every object it references is serializable as well. No setter validates or copies its argument,
 * so callers share the lists and objects they pass in, and any setter accepts null.
 */
package com.melsalia.sp.models.orderbookingdata;

import com.melsalia.sp.models.addressess.Datum;

import java.io.Serializable;
import java.util.ArrayList;

public class FinalBookingData implements Serializable {
    BookingOrderCategory bookingOrderCategory;
    /**
     * Starts as an empty list rather than null, so a caller can add properties through the getter
     * without calling the setter first. The setter replaces the whole list, and the getter hands
     * out the live list.
     */
    ArrayList<BookingOrderProperty> bookingOrderPropertyArrayList = new ArrayList<>();
    /**
     * Address entry from the addresses model package. The provider field below uses the same
     * simple name from another package, which is why its type is fully qualified.
     */
    Datum SelectedAddress;
    com.melsalia.sp.models.serviceproviders.Datum selectedProvider;
    /**
     * Empty string rather than null until a date is set; the format of the string is never
     * checked.
     */
    String appointmentDate = "";
    /**
     * Defaults to true. It is a boxed Boolean, so the setter may still store null, and unboxing
     * that null would throw.
     */
    Boolean isSoonestAvailable = true;

    String comments = "";
    /**
     * Left null until set, unlike the flag above, so a caller that unboxes it must check for null
     * first.
     */
    Boolean spSelectionType;

    public  FinalBookingData() {

    }

    public BookingOrderCategory getBookingOrderCategory() {
        return bookingOrderCategory;
    }

    public void setBookingOrderCategory(BookingOrderCategory bookingOrderCategory) {
        this.bookingOrderCategory = bookingOrderCategory;
    }

    public ArrayList<BookingOrderProperty> getBookingOrderPropertyArrayList() {
        return bookingOrderPropertyArrayList;
    }

    public void setBookingOrderPropertyArrayList(ArrayList<BookingOrderProperty> bookingOrderPropertyArrayList) {
        this.bookingOrderPropertyArrayList = bookingOrderPropertyArrayList;
    }

    public Datum getSelectedAddress() {
        return SelectedAddress;
    }

    public void setSelectedAddress(Datum selectedAddress) {
        SelectedAddress = selectedAddress;
    }

    public com.melsalia.sp.models.serviceproviders.Datum getSelectedProvider() {
        return selectedProvider;
    }

    public void setSelectedProvider(com.melsalia.sp.models.serviceproviders.Datum selectedProvider) {
        this.selectedProvider = selectedProvider;
    }

    public String getAppointmentDate() {
        return appointmentDate;
    }

    public void setAppointmentDate(String appointmentDate) {
        this.appointmentDate = appointmentDate;
    }

    public Boolean getSoonestAvialable() {
        return isSoonestAvailable;
    }

    public void setSoonestAvialable(Boolean soonestAvialable) {
        isSoonestAvailable = soonestAvialable;
    }

    public String getComments() {
        return comments;
    }

    public void setComments(String comments) {
        this.comments = comments;
    }

    public Boolean getSpSelectionType() {
        return spSelectionType;
    }

    public void setSpSelectionType(Boolean spSelectionType) {
        this.spSelectionType = spSelectionType;
    }
}
