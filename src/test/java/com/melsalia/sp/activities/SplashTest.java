/*
 * Exercises the Splash start-up path: it fetches translations, logs a saved login in through its
 * token, and checks connectivity and location permission, ending on Home, the login screen or a
 * message dialog. Each test builds a fresh AndroidSystem, and a second one stands for the app
 * started again with whatever the first left in CommonData. The backend address comes from the
 * sp.baseUrl system property. One test swaps it for a dead address to make requests fail and
 * restores it in a finally block, so later tests still reach the backend. Permission and network
 * states are set on Robolectric shadows before launch.
 */
package com.melsalia.sp.activities;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.provider.Settings;
import android.view.ViewGroup;

import com.google.gson.Gson;
import com.google.gson.JsonObject;

import com.melsalia.sp.AndroidSystem;
import com.melsalia.sp.ProviderApi;
import com.melsalia.sp.R;
import com.melsalia.sp.fragments.LoginAppFragment;
import com.melsalia.sp.fragments.SignInHelp;
import com.melsalia.sp.models.userdata.LoginData;
import com.melsalia.sp.utils.CommonData;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;

import static com.melsalia.sp.fragments.SignInHelp.awaitMessage;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class SplashTest {

    @Test
    public void newInstallSavesTranslationsAndReachesLogin() {
        AndroidSystem system = new AndroidSystem();
        // launch returns Splash, and its content view must already have a child, which shows its
        // layout inflated before any navigation.
        Splash splash = (Splash) system.launch();
        assertNotNull(((ViewGroup) splash.findViewById(android.R.id.content)).getChildAt(0));
        // Success means MainActivity is current and holds a LoginAppFragment; thirty seconds
        // covers the translation download.
        assertTrue(system.waitFor(() -> system.current() instanceof MainActivity
                && ((MainActivity) system.current()).getSupportFragmentManager().getFragments().stream()
                .anyMatch(f -> f instanceof LoginAppFragment), 30000));
        assertNotNull(CommonData.getTranslationsData());
        assertNotNull(CommonData.getPreference());
    }

    @Test
    public void savedLoginGoesHomeThroughItsTokenUntilTheSessionEnds() throws Exception {
        // These flags give an account that, in LoginAppFragmentTest, signs in all the way to Home.
        String phone = SignInHelp.provider(true, true, true);
        JsonObject login = ProviderApi.call("POST", "login", null, "countryCode", "+251", "phoneNo", phone, "password", "secret1");
        AndroidSystem system = new AndroidSystem();
        // Saving the login before launch is what sends Splash down the token path instead of to
        // the login screen.
        CommonData.saveLoginData(new Gson().fromJson(login, LoginData.class));
        system.launch();
        assertTrue(system.waitFor(() -> system.current() instanceof HomeActivity, 30000));

        // The session is ended from outside with the saved token. The next launch must fall back
        // to the login screen and clear the saved login.
        ProviderApi.call("PUT", "logout", login.getAsJsonObject("data").get("accessToken").getAsString(), "dummy", "x");
        AndroidSystem restarted = new AndroidSystem();
        SignInHelp.launchToLogin(restarted);
        assertNull(CommonData.getLoginData());
    }

    @Test
    public void aLostConnectionAtStartKeepsTheSavedLogin() {
        String phone = SignInHelp.provider(true, true, true);
        JsonObject login = ProviderApi.call("POST", "login", null, "countryCode", "+251", "phoneNo", phone, "password", "secret1");
        // Kept so that the finally block can put the real address back whatever fails.
        String backend = System.getProperty("sp.baseUrl");
        try {
            AndroidSystem system = new AndroidSystem();
            CommonData.saveLoginData(new Gson().fromJson(login, LoginData.class));
            // Nothing listens at port 1: every request fails with no response.
            System.setProperty("sp.baseUrl", "http://127.0.0.1:1/api");
            system.launch();
            // A pure connection failure keeps the saved login, unlike an ended session, which
            // clears it.
            assertEquals("No internet connection. Please try again later.", awaitMessage(system));
            assertNotNull(CommonData.getLoginData());
            system.dialog().dismiss();

            // The translations arrive, then the connection drops before the login with the token.
            System.setProperty("sp.baseUrl", backend);
            AndroidSystem restarted = new AndroidSystem();
            restarted.launch();
            // The address is broken only after translations are saved, so the token login is the
            // request meant to fail here.
            assertTrue(restarted.waitFor(() -> CommonData.getTranslationsData() != null, 30000));
            System.setProperty("sp.baseUrl", "http://127.0.0.1:1/api");
            assertEquals("No internet connection. Please try again later.", awaitMessage(restarted));
            assertNotNull(CommonData.getLoginData());
            // After that failure the app stays on Splash behind the message instead of moving to
            // the login screen.
            assertTrue(restarted.current() instanceof Splash);
        } finally {
            System.setProperty("sp.baseUrl", backend);
        }
    }

    @Test
    public void locationPermissionDeniedAsksAgainAndDeniedForGoodOffersSettings() {
        AndroidSystem system = new AndroidSystem();
        // With grantPermissions off and the rationale flag true, Splash explains why it needs
        // location. Turning grantPermissions back on before OK lets the repeated request succeed
        // and reach login.
        system.grantPermissions = false;
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).setShouldShowRequestPermissionRationale(Manifest.permission.ACCESS_FINE_LOCATION, true);
        system.launch();
        assertEquals("Melsalia app needs your device location. Please grant access.", awaitMessage(system));
        system.grantPermissions = true;
        system.dialog().findViewById(R.id.btnOk).performClick();
        SignInHelp.launchToLogin(system);

        AndroidSystem denied = new AndroidSystem();
        denied.grantPermissions = false;
        // Denied with no rationale to show counts as denied for good. The message then points to
        // settings, and OK starts the app-details settings screen, read back with
        // peekNextStartedActivity.
        shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).setShouldShowRequestPermissionRationale(Manifest.permission.ACCESS_FINE_LOCATION, false);
        denied.launch();
        assertEquals("Please grant access to LOCATION permission from settings screen to use this app.", awaitMessage(denied));
        denied.dialog().findViewById(R.id.btnOk).performClick();
        Intent settings = shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity();
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, settings.getAction());
    }

    @Test
    public void withoutConnectionOkClosesTheApp() {
        AndroidSystem system = new AndroidSystem();
        ConnectivityManager connectivity = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        // The active network is reported as a disconnected Wi-Fi network. OK on the resulting
        // message finishes the app, so no activity is current afterwards.
        shadowOf(connectivity).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.DISCONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.DISCONNECTED));
        system.launch();
        assertEquals("No internet connection. Please try again later.", awaitMessage(system));
        system.dialog().findViewById(R.id.btnOk).performClick();
        // current() returning null is how the harness shows that no activity remains.
        assertTrue(system.waitFor(() -> system.current() == null, 5000));
    }
}
