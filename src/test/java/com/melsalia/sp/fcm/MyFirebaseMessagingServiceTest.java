/*
 * Checks how the app handles pushes. A push that arrives with no screen up raises a notification,
 * raises the stored count and keeps its data, and the next Home shows it as a dialog and clears
 * it. When the login brings pending requests, Home shows one request dialog per pending order
 * instead of the stored push. The helpers read Robolectric's shadow notification manager and its
 * record of dialogs shown so far.
 */
package com.melsalia.sp.fcm;

import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.widget.TextView;

import com.melsalia.sp.AndroidSystem;
import com.melsalia.sp.R;
import com.melsalia.sp.activities.HomeActivity;
import com.melsalia.sp.utils.CommonData;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNotificationManager;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import static com.melsalia.sp.AndroidSystem.BACKEND;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class MyFirebaseMessagingServiceTest {

    private static ShadowNotificationManager notifications() {
        return shadowOf((NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE));
    }

    /** The names on the request dialogs shown so far. */
    private static List<String> requests() {
        // A dialog counts as a request only while it is still showing and has a detail button; its
        // name text is collected.
        List<String> names = new ArrayList<>();
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            if (dialog.isShowing() && dialog.findViewById(R.id.btn_detail) != null) {
                names.add(((TextView) dialog.findViewById(R.id.name)).getText().toString());
            }
        }
        return names;
    }

    @Test
    public void pushInTheBackgroundIsNotifiedStoredAndHandledByTheNextScreen() {
        AndroidSystem system = new AndroidSystem();
        String phone = LoggedInProvider.signUp("svc-plumbing");
        String orderId = BACKEND.bookOrder(phone, "svc-plumbing").get("orderId");
        // The push the backend sends for the cancelled order is used as the push that arrives in
        // the background.
        Map<String, String> push = BACKEND.cancelOrder(orderId);
        // The count is read first and compared relatively, since it need not start at zero.
        int count = CommonData.getNotificationCount();
        LoggedInProvider.push(push);
        assertEquals(count + 1, CommonData.getNotificationCount());
        assertEquals(push, CommonData.getPushData());
        Notification notification = notifications().getNotification(0);
        assertEquals(push.get("notificationMessage"), notification.extras.getCharSequence(Notification.EXTRA_TEXT).toString());

        system.launch();
        // Requiring btnOk picks the message dialog over any other dialog on Home.
        assertTrue(system.waitFor(() -> system.current() instanceof HomeActivity && system.dialog() != null
                && system.dialog().findViewById(R.id.btnOk) != null, 30000));
        assertEquals(push.get("notificationMessage"), system.dialogMessage());
        // The counter on Home shows the raised count as text.
        assertEquals("" + (count + 1), ((TextView) system.current().findViewById(R.id.text_counter)).getText().toString());
        // Once shown, the stored push is cleared and the notification is removed.
        assertNull(CommonData.getPushData());
        assertEquals(0, notifications().size());
    }

    @Test
    public void requestsPendingAtLoginAreAllShownInsteadOfTheStoredPush() {
        AndroidSystem system = new AndroidSystem();
        String phone = LoggedInProvider.signUp("svc-plumbing");
        // A later order's message names its date, with a comma in it.
        BACKEND.bookOrder(phone, "svc-plumbing", "Almaz", "+251911000222", null, 0, 0, System.currentTimeMillis() + 24 * 3600000L, "", null);
        // A schedule time of 0 books this order for now, and its push is delivered and stored
        // before launch.
        LoggedInProvider.push(BACKEND.bookOrder(phone, "svc-plumbing", "Dawit", "+251911000333", null, 0, 0, 0, "", null));
        system.launch();
        assertTrue(system.waitFor(() -> requests().size() == 2, 30000));
        // After two dialogs appear, the test waits five more seconds so that a late extra dialog,
        // such as one for the stored push, would be counted.
        system.settle(5000);
        assertTrue(requests().contains("Almaz") && requests().contains("Dawit") && requests().size() == 2);
        // Shown requests are removed from the saved login's pending list, and the stored push is
        // dropped.
        assertTrue(CommonData.getLoginData().getData().getPendingRequests().isEmpty());
        assertNull(CommonData.getPushData());
    }
}
