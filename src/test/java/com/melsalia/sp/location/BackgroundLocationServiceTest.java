/*
 * Checks BackgroundLocationService against the backend in three ways. It posts the provider's
 * location every ten seconds. When stopped, it ends its posts and removes its location listener.
 * Without permission it warns once by notification, and it stops when the login is cleared. Each
 * test logs in a verified provider through HomeActivityTest's helpers, feeds GPS fixes, and reads
 * the stored location back with onBackend.
 */
package com.melsalia.sp.location;

import android.Manifest;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;

import com.melsalia.sp.AndroidSystem;
import com.melsalia.sp.utils.CommonData;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNotificationManager;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.io.IOException;
import java.util.concurrent.Executors;

import static com.melsalia.sp.activities.HomeActivityTest.fix;
import static com.melsalia.sp.activities.HomeActivityTest.home;
import static com.melsalia.sp.activities.HomeActivityTest.locationManager;
import static com.melsalia.sp.activities.HomeActivityTest.loggedInVerifiedProvider;
import static com.melsalia.sp.activities.HomeActivityTest.onBackend;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class BackgroundLocationServiceTest {
    private final Application app = RuntimeEnvironment.getApplication();

    /** Loops that earlier tests left running in this JVM hold AsyncTask's serial executor. */
    @Before
    public void ownExecutor() {
        // A new cached pool for each test keeps this test's AsyncTasks from queuing behind those
        // loops.
        ShadowPausedAsyncTask.overrideExecutor(Executors.newCachedThreadPool());
    }

    /** Whether the backend holds this location of the provider, as [longitude,latitude]. */
    private static boolean backendHas(String token, String location) {
        try {
            // The stored value is compared as JSON text, longitude first: fix(9.02, 38.76) is
            // expected as "[38.76,9.02]", and 38.70 prints as 38.7.
            return onBackend(token).get("currentLocation").toString().equals(location);
        } catch (IOException e) {
            // Wrapped as unchecked because this runs inside waitFor's lambda, which cannot throw
            // IOException.
            throw new IllegalStateException(e);
        }
    }

    @Test
    public void postsTheProvidersLocationEveryTenSeconds() throws Exception {
        AndroidSystem system = new AndroidSystem();
        loggedInVerifiedProvider();
        home(system);
        String token = CommonData.getLoginData().getData().getAccessToken();
        fix(9.02, 38.76);
        // Up to 25 s for the first post, since the service has to start and reach its first round.
        assertTrue(system.waitFor(() -> backendHas(token, "[38.76,9.02]"), 25000));
        long first = System.currentTimeMillis();
        fix(9.05, 38.70);
        assertTrue(system.waitFor(() -> backendHas(token, "[38.7,9.05]"), 15000));
        // The second location is seen more than 8 s after the first, which fits a ten-second
        // period while leaving slack for when the first was noticed.
        assertTrue(System.currentTimeMillis() - first > 8000);
    }

    @Test
    public void aStoppedServiceEndsItsPostsAndItsLocationUpdates() throws Exception {
        AndroidSystem system = new AndroidSystem();
        loggedInVerifiedProvider();
        String token = CommonData.getLoginData().getData().getAccessToken();
        // Coarse location only, in a new process where nothing has started location updates yet.
        shadowOf(app).denyPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_COARSE_LOCATION);
        // Clearing the static flag makes this start begin location updates as a new process would.
        BackgroundLocationService.mIsLocationGetterStarted = false;
        app.startService(new Intent(app, BackgroundLocationService.class));
        fix(9.02, 38.76);
        assertTrue(system.waitFor(() -> backendHas(token, "[38.76,9.02]"), 30000));
        assertFalse(locationManager().getLocationUpdateListeners().isEmpty());

        app.stopService(new Intent(app, BackgroundLocationService.class));
        assertTrue(system.waitFor(() -> system.service(BackgroundLocationService.class) == null, 5000));
        fix(9.05, 38.70);
        // 12 s is longer than one ten-second round, so a post would have shown up if the service
        // still ran; waitFor must return false here.
        assertFalse(system.waitFor(() -> backendHas(token, "[38.7,9.05]"), 12000));
        assertTrue(locationManager().getLocationUpdateListeners().isEmpty());
    }

    @Test
    public void withoutPermissionItWarnsOnceAndWithoutLoginItStops() throws Exception {
        AndroidSystem system = new AndroidSystem();
        loggedInVerifiedProvider();
        shadowOf(app).denyPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        app.startService(new Intent(app, BackgroundLocationService.class));
        ShadowNotificationManager notifications = shadowOf(app.getSystemService(NotificationManager.class));
        assertTrue(system.waitFor(() -> notifications.getNotification(BackgroundLocationService.NOTIFICATION_ID) != null, 15000));
        Notification warning = notifications.getNotification(BackgroundLocationService.NOTIFICATION_ID);
        assertEquals("Grant Location Permission", shadowOf(warning).getContentText());
        // 11 s spans more than one round, and the same Notification object afterwards shows the
        // warning was not posted again.
        system.waitFor(() -> false, 11000);
        assertSame(warning, notifications.getNotification(BackgroundLocationService.NOTIFICATION_ID));

        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        // With permission back but the login data cleared, the service must stop itself and remove
        // its notification.
        CommonData.ClearData(app);
        assertTrue(system.waitFor(() -> system.service(BackgroundLocationService.class) == null, 25000));
        assertNull(notifications.getNotification(BackgroundLocationService.NOTIFICATION_ID));
    }
}
