package com.melsalia.sp.models.odersdata.orderdetails;

import com.melsalia.sp.models.odersdata.myorders.Customer_id;

/**
 * The customer of an order as the provider sees it, in the same shape as an order list's
 * customer: {"_id":"...","name":"...","phoneNo":"..."}.
 */
public class Customer extends Customer_id {
}
