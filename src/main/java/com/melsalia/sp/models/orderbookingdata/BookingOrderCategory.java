package com.melsalia.sp.models.orderbookingdata;

import java.io.Serializable;

/**
 * Has no fields or methods, so instances carry no data. Serializable because FinalBookingData
 * holds it.
 */
public class BookingOrderCategory implements Serializable {
}
