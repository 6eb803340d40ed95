/*
 * Checks the notification list screen against backend data. A verified plumbing provider reaches
 * Home and a booking adds a notification. The list must show it above the earlier account-verified
 * entry. After the order is cancelled, a pull-to-refresh must fetch again and put the cancellation
 * notice first. A second test uses a just-registered, unverified login and expects an empty list
 * showing its no-notifications view, with no error dialog.
 */
package com.melsalia.sp.activities;

import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.melsalia.sp.AndroidSystem;
import com.melsalia.sp.ProviderApi;
import com.melsalia.sp.R;
import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.melsalia.sp.models.userdata.LoginData;
import com.melsalia.sp.utils.CommonData;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Field;
import java.util.Map;

import static com.melsalia.sp.activities.OnGoingJobActivityTest.reachHome;
import static com.melsalia.sp.activities.VerifiedProvider.BACKEND;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class NotificationScreenActivityTest {

    /**
     * Reads the list from whatever activity is in front, so callers must first be on the
     * notification screen.
     */
    static RecyclerView list(AndroidSystem system) {
        return system.current().findViewById(R.id.notifications_recycle_view);
    }

    static String row(AndroidSystem system, int index) {
        // getChildAt counts laid-out rows, so index 0 is the top row and the newest notification.
        return ((TextView) list(system).getChildAt(index).findViewById(R.id.notification_message)).getText().toString();
    }

    @Test
    public void listsTheProvidersNotificationsNewestFirstAndFetchesAgainOnPull() throws Exception {
        AndroidSystem system = new AndroidSystem();
        VerifiedProvider provider = new VerifiedProvider("svc-plumbing");
        reachHome(system);
        Map<String, String> request = BACKEND.bookOrder(provider.phone, "svc-plumbing");
        system.current().findViewById(R.id.rl_notification).performClick();
        // Two rows are expected: the booking notice and the account-verified notice.
        assertTrue(system.waitFor(() -> system.current() instanceof NotificationScreenActivity && list(system).getChildCount() == 2, 10000));
        assertEquals(request.get("notificationMessage"), row(system, 0));
        // The time must start with two digits, a word and a four-digit year.
        assertTrue(((TextView) list(system).getChildAt(0).findViewById(R.id.notification_time)).getText().toString().matches("\\d\\d \\w+ \\d{4}.*"));
        assertEquals("Your account has been verified. You can now receive jobs.", row(system, 1));

        Map<String, String> cancelled = BACKEND.cancelOrder(request.get("orderId"));
        SwipeRefreshLayout pull = system.current().findViewById(R.id.notifications_swipe_refresh_layout);
        // SwipeRefreshLayout's listener is read from its private mListener field by reflection. It
        // is then invoked after setRefreshing(true), the way a pull would invoke it.
        Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
        listener.setAccessible(true);
        pull.setRefreshing(true);
        ((SwipeRefreshLayout.OnRefreshListener) listener.get(pull)).onRefresh();
        // The refresh has finished when a third row appears and the spinner has stopped.
        assertTrue(system.waitFor(() -> list(system).getChildCount() == 3 && !pull.isRefreshing(), 5000));
        assertEquals(cancelled.get("notificationMessage"), row(system, 0));
    }

    @Test
    public void withNoNotificationsTheListIsEmptyWithoutAnError() {
        AndroidSystem system = new AndroidSystem();
        JsonObject registered = ProviderApi.call("POST", "register", null, "countryCode", "+251", "phoneNo", ProviderApi.newPhone(), "password", "secret1");
        // The register reply is parsed as LoginData and saved, giving the screen a token with no
        // notifications behind it.
        CommonData.saveLoginData(new Gson().fromJson(registered, LoginData.class));
        NotificationScreenActivity screen = system.open(NotificationScreenActivity.class);
        // Waits for the fetch result to be stored, then lets 500 ms pass so that any late error
        // dialog would have shown.
        assertTrue(system.waitFor(() -> CommonData.getNotificationData() != null, 5000));
        system.waitFor(() -> false, 500);
        assertNull(system.dialog());
        assertEquals(0, list(system).getChildCount());
        assertEquals(View.VISIBLE, screen.findViewById(R.id.no_notifications_found).getVisibility());
    }
}
