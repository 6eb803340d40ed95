/*
 * Prepares provider accounts directly through ProviderApi calls and the test backend, then drives
 * MainActivity's login screen for them. provider returns a phone number, which launchToLogin,
 * signIn and awaitMessage then use in that order. screen tells which fragment MainActivity shows,
 * so callers can wait for one by its class name.
 */
package com.melsalia.sp.fragments;

import android.view.View;
import android.widget.TextView;

import com.melsalia.sp.AndroidSystem;
import com.melsalia.sp.R;
import com.melsalia.sp.activities.MainActivity;

import static com.melsalia.sp.ProviderApi.call;
import static com.melsalia.sp.ProviderApi.newPhone;

/** Accounts made on the backend replacement as the app and the admin panel make them, and the login screen as a user fills it in. */
public final class SignInHelp {
    private SignInHelp() {
    }

    /** Registers a provider (password "secret1") and takes it through the steps asked for; returns its phone number. */
    public static String provider(boolean phoneVerified, boolean services, boolean adminVerified) {
        String phone = newPhone();
        // Registration returns an access token under data.accessToken, and the later calls for
        // this provider use it.
        String token = call("POST", "register", null, "countryCode", "+251", "phoneNo", phone, "password", "secret1")
                .getAsJsonObject("data").get("accessToken").getAsString();
        // Each flag adds one step on its own: the code read from the backend verifies the phone,
        // one service is set at a rate of 100, and approval is done on the backend directly.
        if (phoneVerified) call("PUT", "verifyOTP", token, "OTP", AndroidSystem.BACKEND.otp(phone));
        if (services) call("POST", "updateServiceProvider", token, "services", "[{\"service_id\":\"svc-cleaning\",\"hourly_rate\":\"100\"}]");
        if (adminVerified) AndroidSystem.BACKEND.verifyProvider(phone);
        return phone;
    }

    /** Starts the app and waits for the login screen. */
    public static MainActivity launchToLogin(AndroidSystem system) {
        system.launch();
        // Waiting for the SIGN IN button, not just the activity, means the login views are really
        // shown; a timeout fails with whatever activity is on top.
        if (!system.waitFor(() -> system.current() instanceof MainActivity && system.current().findViewById(R.id.btnSignIn) != null, 30000)) {
            throw new AssertionError("no login screen: " + system.current());
        }
        return (MainActivity) system.current();
    }

    /** Fills in the login screen on show and taps SIGN IN. */
    public static void signIn(AndroidSystem system, String phone, String password) {
        // Fails fast, after 5 s, naming the screen shown instead, so a sign-in is never typed into
        // another form.
        if (!system.waitFor(() -> "LoginAppFragment".equals(screen(system)), 5000)) throw new AssertionError("not on login: " + screen(system));
        View login = ((MainActivity) system.current()).getSupportFragmentManager().findFragmentById(R.id.frag_layout).getView();
        ((TextView) login.findViewById(R.id.input_phone_number)).setText(phone);
        ((TextView) login.findViewById(R.id.input_password)).setText(password);
        login.findViewById(R.id.btnSignIn).performClick();
    }

    /** Waits for a common dialog and returns its message. */
    public static String awaitMessage(AndroidSystem system) {
        // If no dialog comes within 15 s, this returns null instead of failing.
        system.waitFor(() -> system.dialogMessage() != null, 15000);
        return system.dialogMessage();
    }

    /** The tag of the screen shown in MainActivity's frame, or null. */
    public static String screen(AndroidSystem system) {
        if (!(system.current() instanceof MainActivity)) return null;
        androidx.fragment.app.Fragment fragment = ((MainActivity) system.current()).getSupportFragmentManager().findFragmentById(R.id.frag_layout);
        // Callers compare this with names such as "LoginAppFragment"; it is null when no fragment
        // is in the frame.
        return fragment == null ? null : fragment.getClass().getSimpleName();
    }
}
