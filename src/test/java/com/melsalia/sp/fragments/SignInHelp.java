package com.melsalia.sp.fragments;

import android.view.View;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.melsalia.sp.AndroidSystem;
import com.melsalia.sp.R;
import com.melsalia.sp.activities.MainActivity;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.Random;
import java.util.Scanner;

/** Accounts made on the backend replacement as the app and the admin panel make them, and the login screen as a user fills it in. */
public final class SignInHelp {
    private static final Random RANDOM = new Random();

    private SignInHelp() {
    }

    public static String newPhone() {
        return "9" + (10000000 + RANDOM.nextInt(89999999));
    }

    /** Calls /api/service_provider/{path} with a form; the answer, or the error's body. */
    public static JsonObject call(String method, String path, String token, String... form) throws Exception {
        HttpURLConnection connection = (HttpURLConnection) new URL(AndroidSystem.BACKEND.baseUrl() + "/service_provider/" + path).openConnection();
        connection.setRequestMethod(method);
        if (token != null) connection.setRequestProperty("authorization", "bearer " + token);
        StringBuilder body = new StringBuilder();
        for (int i = 0; i < form.length; i += 2) {
            body.append(i == 0 ? "" : "&").append(form[i]).append('=').append(URLEncoder.encode(form[i + 1], "UTF-8"));
        }
        connection.setDoOutput(true);
        connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
        try (OutputStream out = connection.getOutputStream()) {
            out.write(body.toString().getBytes(StandardCharsets.UTF_8));
        }
        InputStream in = connection.getResponseCode() < 400 ? connection.getInputStream() : connection.getErrorStream();
        return new JsonParser().parse(new Scanner(in, "UTF-8").useDelimiter("\\A").next()).getAsJsonObject();
    }

    /** Registers a provider (password "secret1") and takes it through the steps asked for; returns its phone number. */
    public static String provider(boolean phoneVerified, boolean services, boolean adminVerified) throws Exception {
        String phone = newPhone();
        String token = call("POST", "register", null, "countryCode", "+251", "phoneNo", phone, "password", "secret1")
                .getAsJsonObject("data").get("accessToken").getAsString();
        if (phoneVerified) call("PUT", "verifyOTP", token, "OTP", AndroidSystem.BACKEND.otp(phone));
        if (services) call("POST", "updateServiceProvider", token, "services", "[{\"service_id\":\"svc-cleaning\",\"hourly_rate\":\"100\"}]");
        if (adminVerified) AndroidSystem.BACKEND.verifyProvider(phone);
        return phone;
    }

    /** Starts the app and waits for the login screen. */
    public static MainActivity launchToLogin(AndroidSystem system) {
        system.launch();
        if (!system.waitFor(() -> system.current() instanceof MainActivity && system.current().findViewById(R.id.btnSignIn) != null, 30000)) {
            throw new AssertionError("no login screen: " + system.current());
        }
        return (MainActivity) system.current();
    }

    /** Fills in the login screen on show and taps SIGN IN. */
    public static void signIn(AndroidSystem system, String phone, String password) {
        if (!system.waitFor(() -> "LoginAppFragment".equals(screen(system)), 5000)) throw new AssertionError("not on login: " + screen(system));
        View login = ((MainActivity) system.current()).getSupportFragmentManager().findFragmentById(R.id.frag_layout).getView();
        ((TextView) login.findViewById(R.id.input_phone_number)).setText(phone);
        ((TextView) login.findViewById(R.id.input_password)).setText(password);
        login.findViewById(R.id.btnSignIn).performClick();
    }

    /** The message of the common dialog on screen, or null. */
    public static String message(AndroidSystem system) {
        TextView text = system.dialog() == null ? null : (TextView) system.dialog().findViewById(R.id.textMessage);
        return text == null ? null : text.getText().toString();
    }

    /** Waits for a common dialog and returns its message. */
    public static String awaitMessage(AndroidSystem system) {
        system.waitFor(() -> message(system) != null, 15000);
        return message(system);
    }

    /** The tag of the screen shown in MainActivity's frame, or null. */
    public static String screen(AndroidSystem system) {
        if (!(system.current() instanceof MainActivity)) return null;
        androidx.fragment.app.Fragment fragment = ((MainActivity) system.current()).getSupportFragmentManager().findFragmentById(R.id.frag_layout);
        return fragment == null ? null : fragment.getClass().getSimpleName();
    }
}
