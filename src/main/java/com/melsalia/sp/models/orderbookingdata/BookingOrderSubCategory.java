/*
 * Empty class: it holds no fields and defines no methods.
 */
package com.melsalia.sp.models.orderbookingdata;

public class BookingOrderSubCategory {
}
