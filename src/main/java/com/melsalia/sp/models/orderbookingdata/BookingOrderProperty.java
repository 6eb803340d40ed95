package com.melsalia.sp.models.orderbookingdata;

import java.io.Serializable;

/**
 * Has no fields or methods, so instances carry no data. Serializable because FinalBookingData
 * keeps a list of them.
 */
public class BookingOrderProperty implements Serializable {
}
