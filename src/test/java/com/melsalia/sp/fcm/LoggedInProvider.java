package com.melsalia.sp.fcm;

import com.google.firebase.messaging.RemoteMessage;
import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.melsalia.sp.models.userdata.LoginData;
import com.melsalia.sp.utils.CommonData;

import org.robolectric.Robolectric;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.Map;

import static com.melsalia.sp.AndroidSystem.BACKEND;

/**
 * A provider who signed up, verified the phone, chose services, was verified by the admin and is
 * logged in on this device (its login saved as the app saves it), so that Splash logs it in.
 */
public final class LoggedInProvider {
    private static int count;

    /** Signs up a new provider offering the given subcategory and saves its login; returns its phone number. */
    public static String signUp(String subcategory) {
        String phone = String.format("97%07d", (System.nanoTime() / 1000 + ++count) % 10000000);
        String form = "countryCode=%2B251&password=secret1&deviceType=ANDROID&phoneNo=" + phone;
        String token = new Gson().fromJson(call("POST", "register", null, form), LoginData.class).getData().getAccessToken();
        call("PUT", "verifyOTP?OTP=" + BACKEND.otp(phone), token, "");
        call("POST", "updateServiceProvider", token, "name=Tigist&address=" + encode("{\"location\":\"Bole\",\"locationLat\":8.99,\"locationLong\":38.79}")
                + "&services=" + encode("[{\"service_id\":\"" + subcategory + "\",\"hourly_rate\":150}]"));
        BACKEND.verifyProvider(phone);
        CommonData.saveLoginData(new Gson().fromJson(call("POST", "login", null, form), LoginData.class));
        return phone;
    }

    /** Hands the push data to the app as FCM would. */
    public static void push(Map<String, String> data) {
        Robolectric.buildService(MyFirebaseMessagingService.class).create().get().onMessageReceived(new RemoteMessage(data));
    }

    /** The order as the backend gives it to the logged-in provider. */
    public static JsonObject order(String orderId) {
        String token = CommonData.getLoginData().getData().getAccessToken();
        return new JsonParser().parse(call("GET", "getOrderDetails?orderId=" + orderId, token, "")).getAsJsonObject().getAsJsonObject("data");
    }

    /** A call to the backend under /service_provider/ with this form body; fails on any status but 200. */
    public static String call(String method, String path, String token, String form) {
        try {
            HttpURLConnection c = (HttpURLConnection) new URL(BACKEND.baseUrl() + "/service_provider/" + path).openConnection();
            c.setRequestMethod(method);
            if (token != null) c.setRequestProperty("authorization", "bearer " + token);
            if (!method.equals("GET")) {
                c.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
                c.setDoOutput(true);
                try (OutputStream out = c.getOutputStream()) {
                    out.write(form.getBytes(StandardCharsets.UTF_8));
                }
            }
            InputStream in = c.getResponseCode() == 200 ? c.getInputStream() : c.getErrorStream();
            ByteArrayOutputStream body = new ByteArrayOutputStream();
            for (int b = in.read(); b >= 0; b = in.read()) body.write(b);
            if (c.getResponseCode() != 200) throw new IllegalStateException(path + ": " + body);
            return body.toString("UTF-8");
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    private static String encode(String text) {
        try {
            return URLEncoder.encode(text, "UTF-8");
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }
}
