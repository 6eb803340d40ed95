/*
 * Tests the provider home screen end to end. A fresh provider is registered, verified by OTP,
 * given its details and approved by the admin through direct backend calls. Its login is then
 * stored the way the app stores one, so a launch lands on Home. The public helpers here are shared
 * with other tests: verifiedProvider builds the account, loggedInVerifiedProvider saves its login,
 * home launches and waits, and onBackend reads the server's copy of the provider. The tests act on
 * views and compare what the screen, CommonData and the backend each hold. They feed simulated GPS
 * fixes through Robolectric's shadow location manager.
 */
package com.melsalia.sp.activities;

import android.app.Activity;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.provider.Settings;
import android.view.View;
import android.widget.ImageButton;
import android.widget.RatingBar;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.melsalia.sp.AndroidSystem;
import com.melsalia.sp.R;
import com.melsalia.sp.location.BackgroundLocationService;
import com.melsalia.sp.models.userdata.LoginData;
import com.melsalia.sp.utils.CommonData;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLocationManager;

import java.io.IOException;

import static com.melsalia.sp.AndroidSystem.BACKEND;
import static com.melsalia.sp.ProviderApi.answer;
import static com.melsalia.sp.ProviderApi.call;
import static com.melsalia.sp.ProviderApi.newPhone;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class HomeActivityTest {

    /** A provider that signed up (with this referral code, or ""), verified its phone, finished its details and was verified by the admin; its login. */
    public static LoginData verifiedProvider(String phone, String referralCode) throws IOException {
        // register's reply carries the access token in data.accessToken, and that token authorises
        // the OTP and details calls that follow. The same password is used again at login below.
        String token = call("POST", "register", null, "countryCode", "+251", "phoneNo", phone, "password", "secret1", "referralCode", referralCode)
                .getAsJsonObject("data").get("accessToken").getAsString();
        // The OTP is read straight from the test backend, so verifying the phone needs no SMS.
        call("PUT", "verifyOTP", token, "OTP", BACKEND.otp(phone));
        // The address, operating hours and services are sent as JSON strings. The svc-cleaning
        // service is the one loginCarryingACurrentOrderOpensThatJob later books.
        call("POST", "updateServiceProvider", token, "name", "Alemu Bekele",
                "address", "{\"location\":\"Bole, Addis Ababa\",\"locationLat\":8.995,\"locationLong\":38.79}",
                "operating_hours", "{\"start\":\"2020-01-01T05:00:00.000Z\",\"end\":\"2020-01-01T15:00:00.000Z\"}",
                "services", "[{\"service_id\":\"svc-cleaning\",\"hourly_rate\":100}]");
        // Admin approval is set on the backend directly, after the details exist and before the
        // final login.
        BACKEND.verifyProvider(phone);
        // Logging in only after every update means the returned LoginData reflects the finished,
        // verified account, not the bare registration.
        JsonObject login = call("POST", "login", null, "countryCode", "+251", "phoneNo", phone, "password", "secret1");
        return new Gson().fromJson(login, LoginData.class);
    }

    /** Logs a new verified provider in, as the app keeps a login; returns its phone number. */
    public static String loggedInVerifiedProvider() throws IOException {
        String phone = newPhone();
        // Saving the login through CommonData is what lets a later launch go straight to Home. An
        // empty referral code is sent.
        CommonData.saveLoginData(verifiedProvider(phone, ""));
        return phone;
    }

    /** The provider's details as the backend now holds them, read with the app's kept access token. */
    public static JsonObject onBackend(String token) throws IOException {
        JsonObject reply = answer("POST", "loginViaAccessToken", token);
        // With a valid token the reply has data.userDetails. Otherwise the whole reply is
        // returned, which is how the logout test reads statusCode 401 from a dead token.
        return reply.has("data") ? reply.getAsJsonObject("data").getAsJsonObject("userDetails") : reply;
    }

    /** Launches the app as the logged-in provider and waits for the home screen. */
    public static HomeActivity home(AndroidSystem system) {
        system.launch();
        // Home counts as ready only with no dialog in front, so a dialog at startup makes this
        // wait fail after 30 seconds.
        assertTrue(system.waitFor(() -> system.current() instanceof HomeActivity && system.dialog() == null, 30000));
        return (HomeActivity) system.current();
    }

    public static void clickInDialog(AndroidSystem system, int button) {
        // Precondition: a dialog is in front and contains a view with this button id.
        system.dialog().findViewById(button).performClick();
    }

    static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    public static ShadowLocationManager locationManager() {
        return shadowOf(RuntimeEnvironment.getApplication().getSystemService(LocationManager.class));
    }

    /** A GPS fix, as the device's location hardware gives one. */
    public static void fix(double lat, double lng) {
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(lat);
        fix.setLongitude(lng);
        fix.setTime(System.currentTimeMillis());
        // Each fix is stamped with the current time before being handed to the shadow location
        // manager, which passes it on to the app.
        locationManager().simulateLocation(fix);
    }

    @Test
    public void homeShowsTheProviderCentresTheMapAndSavesAvailability() throws Exception {
        AndroidSystem system = new AndroidSystem();
        String phone = loggedInVerifiedProvider();
        // Set before launch, so Home shows 3 on its counter when it starts.
        CommonData.saveNotificationCount(3);
        HomeActivity home = home(system);
        // The token is read once, before any action, so onBackend can query the server copy later
        // in the test.
        String token = CommonData.getLoginData().getData().getAccessToken();
        assertEquals("Alemu Bekele", text(home, R.id.nameView));
        assertEquals("+251" + phone, text(home, R.id.phoneNoView));
        assertEquals("Wallet: 0.0", text(home, R.id.walletView));
        assertEquals("3", text(home, R.id.text_counter));

        fix(9.03, 38.74);
        // The app stores the fix in CommonData. Waiting for latitude 9.03 confirms the fix was
        // handled before the camera is tested.
        assertTrue(system.waitFor(() -> CommonData.getCurrentLocation().latitude == 9.03, 2000));
        home.findViewById(R.id.btn_current_location).performClick();
        // A one-element array lets the lambda hand the camera position back, since a lambda cannot
        // assign a local variable.
        CameraPosition[] camera = new CameraPosition[1];
        ((SupportMapFragment) home.getSupportFragmentManager().findFragmentById(R.id.map)).getMapAsync(map -> camera[0] = map.getCameraPosition());
        assertTrue(system.waitFor(() -> camera[0] != null, 2000));
        // After the current-location button, the camera target equals the simulated fix exactly:
        // 9.03, 38.74.
        assertEquals(new LatLng(9.03, 38.74), camera[0].target);

        ((Spinner) home.findViewById(R.id.availabilityStatus)).setSelection(1, false);
        // Index 1 is unavailable and index 0 is available. The matching icon turning visible marks
        // the choice as handled, after which the backend and the stored login must both agree.
        assertTrue(system.waitFor(() -> home.findViewById(R.id.unavailableIcon).getVisibility() == View.VISIBLE, 10000));
        assertEquals("unavailable", onBackend(token).get("availabilityStatus").getAsString());
        assertEquals("unavailable", CommonData.getLoginData().getData().getUserDetails().getAvailabilityStatus());
        ((Spinner) home.findViewById(R.id.availabilityStatus)).setSelection(0, false);
        assertTrue(system.waitFor(() -> home.findViewById(R.id.availableIcon).getVisibility() == View.VISIBLE, 10000));
        assertEquals("available", onBackend(token).get("availabilityStatus").getAsString());

        home.findViewById(R.id.rl_notification).performClick();
        // Opening notifications resets the counter to 0 at once, before the new screen is checked.
        assertEquals("0", text(home, R.id.text_counter));
        assertTrue(system.waitFor(() -> system.current() instanceof NotificationScreenActivity, 5000));
    }

    /** Help (CustomerSupport) included: each screen's toolbar back returns to Home. */
    @Test
    public void drawerEntriesOpenTheirScreens() throws Exception {
        AndroidSystem system = new AndroidSystem();
        loggedInVerifiedProvider();
        HomeActivity home = home(system);
        // These are parallel arrays: clicking entries[i] must open an instance of screens[i].
        int[] entries = {R.id.menuProfile, R.id.menu_notifications, R.id.menu_service_history, R.id.menu_settings, R.id.menu_customer_support};
        Class<?>[] screens = {ProfileActivity.class, NotificationScreenActivity.class, ServiceHistory.class, SettingsScreenActivity.class,
                CustomerSupport.class};
        for (int i = 0; i < entries.length; i++) {
            Class<?> screen = screens[i];
            home.findViewById(entries[i]).performClick();
            // The simple class name labels a failing assertion, so the broken drawer entry is
            // named.
            assertTrue(screen.getSimpleName(), system.waitFor(() -> screen.isInstance(system.current()) && system.dialog() == null, 10000));
            Toolbar toolbar = system.current().findViewById(R.id.toolbar);
            // The toolbar's navigation button is an ImageButton child. Clicking every ImageButton
            // presses it without needing its id.
            for (int child = 0; child < toolbar.getChildCount(); child++) {
                if (toolbar.getChildAt(child) instanceof ImageButton) toolbar.getChildAt(child).performClick();
            }
            assertTrue(screen.getSimpleName(), system.waitFor(() -> system.current() == home, 5000));
        }
    }

    @Test
    public void logoutAsksThenEndsTheSessionOnTheBackend() throws Exception {
        AndroidSystem system = new AndroidSystem();
        loggedInVerifiedProvider();
        HomeActivity home = home(system);
        String token = CommonData.getLoginData().getData().getAccessToken();
        home.findViewById(R.id.menu_logout).performClick();
        // Cancel comes first: the dialog must close with the provider still on Home. The second
        // attempt then confirms with OK.
        clickInDialog(system, R.id.btnCancel);
        assertNull(system.dialog());
        home.findViewById(R.id.menu_logout).performClick();
        clickInDialog(system, R.id.btnOk);
        assertTrue(system.waitFor(() -> system.current() instanceof MainActivity, 10000));
        // The old token now gets 401 from the backend, so the session ended on the server and not
        // only locally.
        assertEquals(401, onBackend(token).get("statusCode").getAsInt());
        assertNull(CommonData.getLoginData());
        // Logout also stops the BackgroundLocationService within two seconds.
        assertTrue(system.waitFor(() -> system.service(BackgroundLocationService.class) == null, 2000));
    }

    @Test
    public void outdatedVersionAndLocationOffWarnOnHome() throws Exception {
        AndroidSystem system = new AndroidSystem();
        loggedInVerifiedProvider();
        // A latest version of "999" forces the update dialog. The finally block resets it to "0"
        // so a failed wait does not leave the shared static BACKEND warning later tests.
        BACKEND.setLatestAppVersion("999");
        try {
            system.launch();
            assertTrue(system.waitFor(() -> system.current() instanceof HomeActivity && system.dialogMessage() != null, 30000));
        } finally {
            BACKEND.setLatestAppVersion("0");
        }
        HomeActivity home = (HomeActivity) system.current();
        assertEquals("Updated version of melsalia is available. Please update your application.", system.dialogMessage());
        clickInDialog(system, R.id.btnOk);
        // OK starts an activity whose data is the app's store page. Robolectric records it as the
        // next started activity.
        Intent store = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals("http://play.google.com/store/apps/details?id=com.melsalia.sp", store.getDataString());

        locationManager().setLocationEnabled(false);
        // Calling onWindowFocusChanged by hand makes Home check the location state again, as the
        // banner's visibility then shows.
        home.onWindowFocusChanged(true);
        assertEquals(View.VISIBLE, home.findViewById(R.id.location_disabled_rl).getVisibility());
        home.findViewById(R.id.location_disabled_rl).performClick();
        // Tapping the banner starts the system location-source settings.
        assertEquals(Settings.ACTION_LOCATION_SOURCE_SETTINGS, shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getAction());
        locationManager().setLocationEnabled(true);
        home.onWindowFocusChanged(true);
        assertEquals(View.GONE, home.findViewById(R.id.location_disabled_rl).getVisibility());
    }

    @Test
    public void loginCarryingACurrentOrderOpensThatJob() throws Exception {
        AndroidSystem system = new AndroidSystem();
        String phone = loggedInVerifiedProvider();
        // bookOrder returns the push payload of the booking; only its orderId is used here.
        String orderId = BACKEND.bookOrder(phone, "svc-cleaning").get("orderId");
        // The provider accepts and then the customer accepts the quote. After that, the next login
        // carries the order as current.
        call("PUT", "orderAccept", CommonData.getLoginData().getData().getAccessToken(), "orderId", orderId);
        BACKEND.acceptQuote(orderId);
        system.launch();
        assertTrue(system.waitFor(() -> system.current() instanceof OnGoingJobActivity, 30000));
        assertEquals(orderId, ((OnGoingJobActivity) system.current()).getOrderId());
        // Once Home has opened the job, the stored login holds no current order.
        assertNull(CommonData.getLoginData().getData().getCurrentOrder());
    }

    @Test
    public void walletIsRoundedAndRatingShown() throws Exception {
        AndroidSystem system = new AndroidSystem();
        loggedInVerifiedProvider();
        // The stored login is edited in place and saved back, so HomeActivity reads these values
        // when opened.
        CommonData.getLoginData().getData().getUserDetails().setWallet(12.345);
        CommonData.getLoginData().getData().getUserDetails().setRating(4);
        CommonData.saveLoginData(CommonData.getLoginData());
        HomeActivity home = system.open(HomeActivity.class);
        // 12.345 is shown with two decimals and rounds to 12.35.
        assertEquals("Wallet: 12.35", text(home, R.id.walletView));
        assertEquals(4f, ((RatingBar) home.findViewById(R.id.customerRatingBar)).getRating(), 0f);
    }
}
