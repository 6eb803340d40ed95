/*
 * Robolectric tests that switch the device's location setting through location() and then read
 * notification id 970 from the shadowed NotificationManager. location() changes the shadowed
 * LocationManager, sends PROVIDERS_CHANGED_ACTION and runs one AndroidSystem step. The first test
 * expects a warning with a tap intent when location goes off, and expects it gone once location is
 * back on. The second expects no warning with nobody logged in, and none after
 * loggedInVerifiedProvider() once the user details' admin-verified flag has been cleared.
 */
package com.melsalia.sp.location;

import android.app.Application;
import android.app.NotificationManager;
import android.content.Intent;
import android.location.LocationManager;
import android.provider.Settings;

import com.melsalia.sp.AndroidSystem;
import com.melsalia.sp.utils.CommonData;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNotificationManager;

import static com.melsalia.sp.activities.HomeActivityTest.locationManager;
import static com.melsalia.sp.activities.HomeActivityTest.loggedInVerifiedProvider;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class LocationProviderChangedReceiverTest {
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Both tests read notifications from this shadow, whose getNotification gives null for an id
     * that is not posted; every assertNull check relies on that.
     */
    private final ShadowNotificationManager notifications = shadowOf(app.getSystemService(NotificationManager.class));

    /** Turns location on or off as the user does in the system settings, which then broadcast the change. */
    private void location(AndroidSystem system, boolean on) {
        locationManager().setLocationEnabled(on);
        // The broadcast goes out after the setting has changed, so whatever handles
        // PROVIDERS_CHANGED_ACTION already reads the new state.
        app.sendBroadcast(new Intent(LocationManager.PROVIDERS_CHANGED_ACTION));
        system.step();
    }

    @Test
    public void turningLocationOffWarnsAVerifiedProviderAndTurningItOnClearsIt() throws Exception {
        AndroidSystem system = new AndroidSystem();
        loggedInVerifiedProvider();
        location(system, false);
        assertEquals("Turn on location.", shadowOf(notifications.getNotification(970)).getContentText());
        // The tap must open the system's location source settings, so the test checks the action
        // of the intent saved in the notification's PendingIntent.
        assertEquals(Settings.ACTION_LOCATION_SOURCE_SETTINGS,
                shadowOf(notifications.getNotification(970).contentIntent).getSavedIntent().getAction());
        location(system, true);
        assertNull(notifications.getNotification(970));
    }

    @Test
    public void nobodyButALoggedInAdminVerifiedProviderIsWarned() throws Exception {
        AndroidSystem system = new AndroidSystem();
        // Nobody is logged in yet, so turning location off must post nothing.
        location(system, false);
        assertNull(notifications.getNotification(970));
        loggedInVerifiedProvider();
        CommonData.getLoginData().getData().getUserDetails().setAdminVerified(false);
        // Location is turned back on first, so the following off is a real change made while the
        // account is no longer admin-verified.
        location(system, true);
        location(system, false);
        assertNull(notifications.getNotification(970));
    }
}
