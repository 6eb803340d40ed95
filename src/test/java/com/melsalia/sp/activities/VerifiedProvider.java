package com.melsalia.sp.activities;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.melsalia.sp.AndroidSystem;
import com.melsalia.sp.models.userdata.LoginData;
import com.melsalia.sp.utils.CommonData;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.Random;
import java.util.Scanner;

import backend.Backend;

/**
 * A provider as the jobs need one: registered, phone verified, offering one subcategory at the
 * Bole address, verified by the admin and logged in, with the login kept where the app keeps it.
 */
final class VerifiedProvider {
    static final Backend BACKEND = AndroidSystem.BACKEND;
    private static final Random RANDOM = new Random();

    final String phone = newPhone();
    String token;

    VerifiedProvider(String subcategory) {
        token = call("POST", "register", null, "countryCode=+251&phoneNo=" + phone + "&password=secret1")
                .getAsJsonObject("data").get("accessToken").getAsString();
        call("PUT", "verifyOTP", token, "OTP=" + BACKEND.otp(phone));
        call("POST", "updateServiceProvider", token, "name=Tigist&services=[{\"service_id\":\"" + subcategory + "\",\"hourly_rate\":\"300\"}]"
                + "&address={\"location\":\"Bole, Addis Ababa\",\"locationLat\":\"8.995\",\"locationLong\":\"38.79\"}");
        BACKEND.verifyProvider(phone);
        JsonObject login = call("POST", "login", null, "countryCode=+251&phoneNo=" + phone + "&password=secret1");
        token = login.getAsJsonObject("data").get("accessToken").getAsString();
        CommonData.saveLoginData(new Gson().fromJson(login, LoginData.class));
    }

    static String newPhone() {
        return "9" + (10000000 + RANDOM.nextInt(89999999));
    }

    /** A booking (for now when scheduleTime is 0) that the provider quoted (2 hours) and the customer took: Confirmed. Returns the REQUEST_ACCEPTED push. */
    Map<String, String> confirmedOrder(String subcategory, long scheduleTime) {
        String orderId = BACKEND.bookOrder(phone, subcategory, "Abebe Kebede", "+251911000111", null, 0, 0, scheduleTime, "Bring a ladder.", null).get("orderId");
        call("PUT", "orderAccept", token, "orderId=" + orderId + "&estimateHours=2");
        return BACKEND.acceptQuote(orderId);
    }

    /** Moves the order on through these statuses as the provider's status button would. */
    void moveOn(String orderId, String... statuses) {
        for (String status : statuses) {
            call("PUT", "changeOrderStatus", token, "orderId=" + orderId + "&status=" + status);
        }
    }

    /** One of the provider's calls to the backend, with its parameters form-encoded; fails on any answer but 200. */
    static JsonObject call(String method, String name, String accessToken, String params) {
        try {
            StringBuilder body = new StringBuilder();
            for (String pair : params.split("&")) {
                String[] kv = pair.split("=", 2);
                body.append(body.length() == 0 ? "" : "&").append(kv[0]).append('=').append(URLEncoder.encode(kv[1], "UTF-8"));
            }
            boolean get = method.equals("GET");
            URL url = new URL(BACKEND.baseUrl() + "/service_provider/" + name + (get ? "?" + body : ""));
            HttpURLConnection c = (HttpURLConnection) url.openConnection();
            c.setRequestMethod(method);
            c.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
            if (accessToken != null) c.setRequestProperty("authorization", "bearer " + accessToken);
            if (!get) {
                c.setDoOutput(true);
                try (OutputStream out = c.getOutputStream()) {
                    out.write(body.toString().getBytes(StandardCharsets.UTF_8));
                }
            }
            try (InputStream in = c.getResponseCode() == 200 ? c.getInputStream() : c.getErrorStream()) {
                String text = new Scanner(in, "UTF-8").useDelimiter("\\A").next();
                if (c.getResponseCode() != 200) throw new IllegalStateException(name + ": " + text);
                return new JsonParser().parse(text).getAsJsonObject();
            }
        } catch (java.io.IOException e) {
            throw new IllegalStateException(e);
        }
    }
}
