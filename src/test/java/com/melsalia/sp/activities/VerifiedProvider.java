/*
 * Builds test providers by calling the real backend endpoints in the order the app does: register,
 * verify OTP, set services and address, admin verification, then login. It also creates orders for
 * that provider and pushes them through statuses. The constructor does all of the setup, so an
 * instance is ready on return, and its phone and token are then shared by confirmedOrder and
 * moveOn.
 */
package com.melsalia.sp.activities;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.melsalia.sp.AndroidSystem;
import com.melsalia.sp.models.userdata.LoginData;
import com.melsalia.sp.utils.CommonData;

import java.util.Map;

import backend.Backend;

import static com.melsalia.sp.ProviderApi.call;
import static com.melsalia.sp.ProviderApi.newPhone;

/**
 * A provider as the jobs need one: registered, phone verified, offering one subcategory at the
 * Bole address, verified by the admin and logged in, with the login kept where the app keeps it.
 */
final class VerifiedProvider {
    /**
     * The same backend the AndroidSystem talks to, so OTPs, verification and orders made here are
     * what the app under test sees.
     */
    static final Backend BACKEND = AndroidSystem.BACKEND;

    /**
     * Each instance gets its own number from newPhone, so repeated registrations do not collide.
     */
    final String phone = newPhone();
    /**
     * Holds the register token until the constructor replaces it with the login token, which is
     * the one later calls use.
     */
    String token;

    VerifiedProvider(String subcategory) {
        token = call("POST", "register", null, "countryCode", "+251", "phoneNo", phone, "password", "secret1")
                .getAsJsonObject("data").get("accessToken").getAsString();
        // The OTP is read straight from the backend instead of from a message.
        call("PUT", "verifyOTP", token, "OTP", BACKEND.otp(phone));
        call("POST", "updateServiceProvider", token, "name", "Tigist", "services", "[{\"service_id\":\"" + subcategory + "\",\"hourly_rate\":\"300\"}]",
                "address", "{\"location\":\"Bole, Addis Ababa\",\"locationLat\":\"8.995\",\"locationLong\":\"38.79\"}");
        // Admin verification comes before login, so the saved login response already reflects a
        // verified provider.
        BACKEND.verifyProvider(phone);
        JsonObject login = call("POST", "login", null, "countryCode", "+251", "phoneNo", phone, "password", "secret1");
        token = login.getAsJsonObject("data").get("accessToken").getAsString();
        CommonData.saveLoginData(new Gson().fromJson(login, LoginData.class));
    }

    /** A booking (for now when scheduleTime is 0) that the provider quoted (2 hours) and the customer took: Confirmed. Returns the REQUEST_ACCEPTED push. */
    Map<String, String> confirmedOrder(String subcategory, long scheduleTime) {
        // The order id from the booking result is then quoted at two hours with the provider's
        // token, and the customer side takes the quote.
        String orderId = BACKEND.bookOrder(phone, subcategory, "Abebe Kebede", "+251911000111", null, 0, 0, scheduleTime, "Bring a ladder.", null).get("orderId");
        call("PUT", "orderAccept", token, "orderId", orderId, "estimateHours", "2");
        return BACKEND.acceptQuote(orderId);
    }

    /** Moves the order on through these statuses as the provider's status button would. */
    void moveOn(String orderId, String... statuses) {
        // One changeOrderStatus call per status, sent in the order given.
        for (String status : statuses) {
            call("PUT", "changeOrderStatus", token, "orderId", orderId, "status", status);
        }
    }
}
