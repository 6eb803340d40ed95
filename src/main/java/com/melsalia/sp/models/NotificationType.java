package com.melsalia.sp.models;

/**
 * Each constant carries the exact text the server sends. UNBLOCKED and BLOCKED hold mixed-case
 * text, so getValue returns "Unblocked" or "Blocked", not the constant name.
 */
public enum NotificationType {

    ORDER_SYSTEM_REJECTED("ORDER_SYSTEM_REJECTED"),
    ORDER_ARRIVED("ORDER_ARRIVED"),
    REQUEST_ACCEPTED("REQUEST_ACCEPTED"),
    SCHEDULED_TASK_REMINDED("SCHEDULED_TASK_REMINDED"),
    ADMIN_VERIFICATION("ADMIN_VERIFICATION"),
    UNBLOCKED("Unblocked"),
    BLOCKED("Blocked"),
    ORDER_CANCELLED("ORDER_CANCELLED"),
    SP_AVAILABLE_ORDER("SP_AVAILABLE_ORDER"),
    CONFIRM_PAYMENT("CONFIRM_PAYMENT"),
    ORDER_ACCEPTED("ORDER_ACCEPTED"),
    ORDER_CP_REJECTED("ORDER_CP_REJECTED"),
    RUNNING_ORDER("RUNNING_ORDER"),
    OTHER("OTHER");

    private final String value;

    /**
     * Private constructor to associate the string value with each enum constant.
     * @param value The string representation of the notification type.
     */
    NotificationType(String value) {
        this.value = value;
    }

    public String getValue() {
        return value;
    }

    /**
     * Converts a string value to the corresponding NotificationType enum.
     * If no match is found, it returns the OTHER type as a default fallback.
     *
     * @param text The string value to convert.
     * @return The matching NotificationType enum, or OTHER if no match is found.
     */
    public static NotificationType fromString(String text) {
        // Matching ignores case, so "blocked" and "BLOCKED" both give BLOCKED. Null or unknown
        // text gives OTHER, so this never returns null.
        if (text != null) {
            for (NotificationType type : NotificationType.values()) {
                if (text.equalsIgnoreCase(type.value)) {
                    return type;
                }
            }
        }
        return OTHER;
    }
}
