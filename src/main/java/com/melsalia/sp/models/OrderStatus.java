/*
 * Server text is converted through fromString, and getValue gives back the exact server spelling;
 * for example, ON_THE_WAY gives "On the Way".
 */
package com.melsalia.sp.models;

/**
 * Status of an order. Each constant carries the exact text the server sends in "order_status";
 * an accepted order moves Confirmed, On the Way, Started, Completed (the provider's steps), is
 * Payment Pending until the provider acknowledges the payment, then Completed. getValue returns
 * that text, not the constant name.
 */
public enum OrderStatus {

    CONFIRMED("Confirmed"),
    ON_THE_WAY("On the Way"),
    STARTED("Started"),
    COMPLETED("Completed"),
    PAYMENT_PENDING("Payment Pending"),
    CANCELLED("Cancelled"),
    OTHER("OTHER");

    private final String value;

    OrderStatus(String value) {
        this.value = value;
    }

    public String getValue() {
        return value;
    }

    /**
     * Matches the server text ignoring case. Null or unknown text gives OTHER, so this never
     * returns null.
     */
    public static OrderStatus fromString(String text) {
        if (text != null) {
            for (OrderStatus status : OrderStatus.values()) {
                // The input is trimmed and case is ignored, so " payment pending " matches
                // PAYMENT_PENDING; OTHER's own text "OTHER" also maps to OTHER.
                if (text.trim().equalsIgnoreCase(status.value)) {
                    return status;
                }
            }
        }
        return OTHER;
    }
}
