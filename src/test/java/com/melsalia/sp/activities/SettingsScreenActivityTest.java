/*
 * Drives the settings screen inside the in-process app harness against the shared backend. It
 * checks that availability and language changes reach both the backend profile and the login or
 * preference the app keeps locally. Both tests reach the screen through the settings helper, which
 * starts from Home and uses HomeActivityTest helpers to set up a logged-in verified provider and
 * to read the backend profile. The second test logs the same phone in again from outside the app,
 * and the assertions that follow show this leaves the app's token unusable, so the language save
 * meets an expired session.
 */
package com.melsalia.sp.activities;

import android.view.View;
import android.widget.Spinner;

import com.melsalia.sp.AndroidSystem;
import com.melsalia.sp.R;
import com.melsalia.sp.utils.CommonData;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static com.melsalia.sp.ProviderApi.call;
import static com.melsalia.sp.activities.HomeActivityTest.clickInDialog;
import static com.melsalia.sp.activities.HomeActivityTest.home;
import static com.melsalia.sp.activities.HomeActivityTest.loggedInVerifiedProvider;
import static com.melsalia.sp.activities.HomeActivityTest.onBackend;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class SettingsScreenActivityTest {

    /**
     * Opens settings from the Home menu and allows five seconds for it to become current. The
     * extra settle lets its start-up requests finish, and the null dialog check shows that none of
     * them failed on load.
     */
    private static SettingsScreenActivity settings(AndroidSystem system) {
        home(system).findViewById(R.id.menu_settings).performClick();
        assertTrue(system.waitFor(() -> system.current() instanceof SettingsScreenActivity, 5000));
        system.settle(1000);
        assertNull(system.dialog());
        return (SettingsScreenActivity) system.current();
    }

    @Test
    public void availabilityAndLanguageAreSavedOnTheBackendAndKept() throws Exception {
        AndroidSystem system = new AndroidSystem();
        loggedInVerifiedProvider();
        SettingsScreenActivity settings = settings(system);
        // The token is read after the provider is logged in, so the test can query the backend
        // profile directly with it.
        String token = CommonData.getLoginData().getData().getAccessToken();

        ((Spinner) settings.findViewById(R.id.availabilityStatus)).setSelection(1, false);
        // The icon swap happens only after the save round trip, which is why the test waits up to
        // ten seconds before comparing the backend value and the saved login.
        assertTrue(system.waitFor(() -> settings.findViewById(R.id.unavailableIcon).getVisibility() == View.VISIBLE, 10000));
        assertEquals(View.GONE, settings.findViewById(R.id.availableIcon).getVisibility());
        assertEquals("unavailable", onBackend(token).get("availabilityStatus").getAsString());
        assertEquals("unavailable", CommonData.getLoginData().getData().getUserDetails().getAvailabilityStatus());

        ((Spinner) settings.findViewById(R.id.selectLanguage)).setSelection(1, false);
        // A language change first asks for confirmation, and only OK sends it; the app then
        // restarts through Splash.
        assertTrue(system.waitFor(() -> system.dialogMessage() != null, 5000));
        assertEquals("Changing language will restart the app.", system.dialogMessage());
        clickInDialog(system, R.id.btnOk);
        assertTrue(system.waitFor(() -> system.current() instanceof Splash, 10000));
        assertEquals("AM", onBackend(token).get("preferredLanguage").getAsString());
        assertEquals("AM", CommonData.getPreference().getSelectedLanguage());
    }

    @Test
    public void anExpiredSessionKeepsTheSettingsAndSaysSo() throws Exception {
        AndroidSystem system = new AndroidSystem();
        String phone = loggedInVerifiedProvider();
        SettingsScreenActivity settings = settings(system);
        // A second login for the same phone, sent from outside the app; the app still holds the
        // earlier token.
        call("POST", "login", null, "countryCode", "+251", "phoneNo", phone, "password", "secret1");

        ((Spinner) settings.findViewById(R.id.selectLanguage)).setSelection(1, false);
        assertTrue(system.waitFor(() -> system.dialogMessage() != null, 5000));
        clickInDialog(system, R.id.btnOk);
        assertTrue(system.waitFor(() -> "Session has been expired.".equals(system.dialogMessage()), 10000));
        // Once the expiry message shows, the language is still EN and the saved login is gone. OK
        // on that message leads back to MainActivity, which is allowed up to thirty seconds.
        assertEquals("EN", CommonData.getPreference().getSelectedLanguage());
        assertNull(CommonData.getLoginData());
        clickInDialog(system, R.id.btnOk);
        assertTrue(system.waitFor(() -> system.current() instanceof MainActivity, 30000));
    }
}
