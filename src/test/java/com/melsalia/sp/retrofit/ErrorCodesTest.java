/*
 * Robolectric tests of how the app handles two error answers during sign-in. The first test signs
 * a provider in and waits for the code screen. It then logs the same account in again through
 * ProviderApi, so the resend click is refused. The test expects the expiry message, cleared login
 * data and, after OK, a login screen in a new activity. The second test raises the backend's
 * minimum app version so that sign-in is refused. It expects the update message, a market intent
 * for the app's package and the main activity finishing.
 */
package com.melsalia.sp.retrofit;

import android.content.Intent;

import com.melsalia.sp.AndroidSystem;
import com.melsalia.sp.ProviderApi;
import com.melsalia.sp.R;
import com.melsalia.sp.activities.MainActivity;
import com.melsalia.sp.fragments.SignInHelp;
import com.melsalia.sp.utils.CommonData;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static com.melsalia.sp.fragments.SignInHelp.awaitMessage;
import static com.melsalia.sp.fragments.SignInHelp.screen;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ErrorCodesTest {

    @Test
    public void endedSessionRestartsTheAppLoggedOut() throws Exception {
        String phone = SignInHelp.provider(false, false, false);
        AndroidSystem system = new AndroidSystem();
        MainActivity main = SignInHelp.launchToLogin(system);
        SignInHelp.signIn(system, phone, "secret1");
        // The code screen must be showing before the second login, so that the resend button
        // exists and its call goes out under the first session.
        assertTrue(system.waitFor(() -> "OTPFragment".equals(screen(system)), 15000));
        // The same account signs in on another phone, which ends this session.
        ProviderApi.call("POST", "login", null, "countryCode", "+251", "phoneNo", phone, "password", "secret1");
        main.findViewById(R.id.text_resend).performClick();
        assertEquals("Session has been expired.", awaitMessage(system));
        // The login data is already null while the dialog is still open, before OK is pressed.
        assertNull(CommonData.getLoginData());
        system.dialog().findViewById(R.id.btnOk).performClick();
        // Comparing with main requires a new activity; the old one showing the login screen again
        // would not pass.
        assertTrue(system.waitFor(() -> system.current() != main && "LoginAppFragment".equals(screen(system)), 30000));
    }

    @Test
    public void unsupportedVersionOpensTheStorePage() throws Exception {
        String phone = SignInHelp.provider(true, true, true);
        AndroidSystem system = new AndroidSystem();
        MainActivity main = SignInHelp.launchToLogin(system);
        AndroidSystem.BACKEND.setMinimumAppVersion("1.1");
        try {
            SignInHelp.signIn(system, phone, "secret1");
            assertEquals("This version of the app is no longer supported. Please update the app to continue.", awaitMessage(system));
        } finally {
            AndroidSystem.BACKEND.setMinimumAppVersion("0");
        }
        system.dialog().findViewById(R.id.btnOk).performClick();
        // peekNextStartedActivity gives the intent that the OK click started without taking it off
        // the queue.
        Intent store = shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity();
        assertEquals("market://details?id=com.melsalia.sp", store.getDataString());
        // The activity must also finish, so the user cannot go on with the refused version.
        assertTrue(main.isFinishing());
    }
}
