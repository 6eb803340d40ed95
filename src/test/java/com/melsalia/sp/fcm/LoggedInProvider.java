/*
 * Sets up a provider through the backend API, hands push data to the app's messaging service, and
 * reads orders back for the logged-in provider. signUp must run first, because order reads the
 * token from the login it saves in CommonData.
 */
package com.melsalia.sp.fcm;

import com.google.firebase.messaging.RemoteMessage;
import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.melsalia.sp.models.userdata.LoginData;
import com.melsalia.sp.utils.CommonData;

import org.robolectric.Robolectric;

import java.util.Map;

import static com.melsalia.sp.AndroidSystem.BACKEND;
import static com.melsalia.sp.ProviderApi.call;
import static com.melsalia.sp.ProviderApi.newPhone;

/**
 * A provider who signed up, verified the phone, chose services, was verified by the admin and is
 * logged in on this device (its login saved as the app saves it), so that Splash logs it in.
 */
public final class LoggedInProvider {
    /** Signs up a new provider offering the given subcategory and saves its login; returns its phone number. */
    public static String signUp(String subcategory) {
        String phone = newPhone();
        // One form array serves both register and login, so the phone, password and deviceType
        // sent are the same both times.
        String[] form = {"countryCode", "+251", "password", "secret1", "deviceType", "ANDROID", "phoneNo", phone};
        String token = call("POST", "register", null, form).getAsJsonObject("data").get("accessToken").getAsString();
        call("PUT", "verifyOTP", token, "OTP", BACKEND.otp(phone));
        // Here the coordinates and hourly_rate are sent as JSON numbers.
        call("POST", "updateServiceProvider", token, "name", "Tigist", "address", "{\"location\":\"Bole\",\"locationLat\":8.99,\"locationLong\":38.79}",
                "services", "[{\"service_id\":\"" + subcategory + "\",\"hourly_rate\":150}]");
        BACKEND.verifyProvider(phone);
        // Login happens after admin verification, so the saved login reflects a verified provider.
        CommonData.saveLoginData(new Gson().fromJson(call("POST", "login", null, form), LoginData.class));
        return phone;
    }

    /** Hands the push data to the app as FCM would. */
    public static void push(Map<String, String> data) {
        // Robolectric builds and creates the service, then onMessageReceived is called directly on
        // the test thread with a message built from the data.
        Robolectric.buildService(MyFirebaseMessagingService.class).create().get().onMessageReceived(new RemoteMessage(data));
    }

    /** The order as the backend gives it to the logged-in provider. */
    public static JsonObject order(String orderId) {
        // Needs a saved login, since the token is taken from it.
        String token = CommonData.getLoginData().getData().getAccessToken();
        return call("GET", "getOrderDetails", token, "orderId", orderId).getAsJsonObject("data");
    }
}
