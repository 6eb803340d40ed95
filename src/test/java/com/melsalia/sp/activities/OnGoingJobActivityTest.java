/*
 * Follows an order the customer has confirmed through the ongoing-job screen. VerifiedProvider
 * sets up the plumbing provider and its confirmed orders, and reachHome launches the app to Home.
 * push hands a payload straight to a Robolectric-built MyFirebaseMessagingService as a received
 * message. Each press of btn_status moves the order one step on the backend: On the Way, Started,
 * then Payment Pending with the service detail screen. Before completion, the additional cost must
 * be a non-zero number.
 */
package com.melsalia.sp.activities;

import android.content.Intent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.firebase.messaging.RemoteMessage;
import com.melsalia.sp.AndroidSystem;
import com.melsalia.sp.R;
import com.melsalia.sp.fcm.MyFirebaseMessagingService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Map;

import static com.melsalia.sp.activities.VerifiedProvider.BACKEND;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class OnGoingJobActivityTest {

    static void push(Map<String, String> data) {
        // Builds a fresh service instance for every push and calls onMessageReceived directly, so
        // no messaging connection is involved.
        Robolectric.buildService(MyFirebaseMessagingService.class).create().get().onMessageReceived(new RemoteMessage(data));
    }

    static void reachHome(AndroidSystem system) {
        system.launch();
        assertTrue(system.waitFor(() -> system.current() instanceof HomeActivity, 30000));
    }

    @Test
    public void acceptedRequestRunsThroughItsStepsToTheServiceDetail() {
        AndroidSystem system = new AndroidSystem();
        VerifiedProvider provider = new VerifiedProvider("svc-plumbing");
        reachHome(system);
        // The second argument is a time. Here it is 0, and the push opens the job at once; the
        // third test passes now plus three hours and gets only an announcement.
        Map<String, String> accepted = provider.confirmedOrder("svc-plumbing", 0);
        String orderId = accepted.get("orderId");
        push(accepted);
        assertTrue(system.waitFor(() -> system.current() instanceof OnGoingJobActivity, 10000));
        OnGoingJobActivity screen = (OnGoingJobActivity) system.current();
        assertEquals("Abebe Kebede", ((TextView) screen.findViewById(R.id.name)).getText().toString());
        assertEquals("Bole, Addis Ababa", ((TextView) screen.findViewById(R.id.address)).getText().toString());
        // services_layout holds more than one child, showing that the service list was filled from
        // the order.
        assertTrue(((LinearLayout) screen.findViewById(R.id.services_layout)).getChildCount() > 1);
        GoogleMap[] map = new GoogleMap[1];
        ((SupportMapFragment) screen.getSupportFragmentManager().findFragmentById(R.id.map)).getMapAsync(m -> map[0] = m);
        assertTrue(system.waitFor(() -> map[0] != null, 2000));
        // The map is centred on the job address's latitude, 8.995.
        assertEquals(8.995, map[0].getCameraPosition().target.latitude, 1e-6);

        screen.findViewById(R.id.btn_call).performClick();
        // Call and chat start a dial intent and an smsto intent to the customer's number.
        // Robolectric records them as started activities.
        Intent call = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, call.getAction());
        assertEquals("tel", call.getScheme());
        assertEquals("+251911000111", call.getData().getSchemeSpecificPart());
        screen.findViewById(R.id.btn_chat).performClick();
        Intent sms = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(Intent.ACTION_SENDTO, sms.getAction());
        assertEquals("smsto", sms.getScheme());
        assertEquals("+251911000111", sms.getData().getSchemeSpecificPart());

        screen.findViewById(R.id.btn_status).performClick();
        // Each press moves the order one status on. The wait also requires no dialog in front
        // before the next press.
        assertTrue(system.waitFor(() -> BACKEND.orderStatus(orderId).equals("On the Way") && system.dialog() == null, 5000));
        screen.findViewById(R.id.btn_status).performClick();
        assertTrue(system.waitFor(() -> BACKEND.orderStatus(orderId).equals("Started") && system.dialog() == null, 5000));
        // The additional-cost field is visible once the order is Started.
        assertEquals(View.VISIBLE, screen.findViewById(R.id.et_additional_cost).getVisibility());
        ((EditText) screen.findViewById(R.id.et_additional_cost)).setText("150");
        screen.findViewById(R.id.btn_status).performClick();
        assertTrue(system.waitFor(() -> system.current() instanceof ServiceDetail, 5000));
        assertEquals("Payment Pending", BACKEND.orderStatus(orderId));
        // The additional cost is shown as typed, 150. The total is a formatted double that
        // includes it.
        assertEquals("Birr. 150", ((TextView) system.current().findViewById(R.id.tvAdditionalCost)).getText().toString());
        assertEquals("Birr. 350.0", ((TextView) system.current().findViewById(R.id.cost)).getText().toString());
    }

    @Test
    public void runningOrderOpensAtLoginAndRefusesAnAdditionalCostOfZeroOrNoNumber() {
        AndroidSystem system = new AndroidSystem();
        VerifiedProvider provider = new VerifiedProvider("svc-plumbing");
        String orderId = provider.confirmedOrder("svc-plumbing", 0).get("orderId");
        // moveOn moves the order through both statuses on the backend before launch. Login then
        // opens the job at its last step, with the button reading COMPLETED.
        provider.moveOn(orderId, "On the Way", "Started");
        system.launch();
        assertTrue(system.waitFor(() -> system.current() instanceof OnGoingJobActivity, 30000));
        Button status = system.current().findViewById(R.id.btn_status);
        assertEquals("COMPLETED", status.getText().toString());
        ((EditText) system.current().findViewById(R.id.et_additional_cost)).setText("0");
        status.performClick();
        assertEquals("Please enter the additional cost", system.dialogMessage());
        system.dialog().dismiss();
        ((EditText) system.current().findViewById(R.id.et_additional_cost)).setText(".");
        status.performClick();
        assertEquals("Please enter the additional cost", system.dialogMessage());
        // After a second passes, the backend status is still Started and the job screen is still
        // in front.
        system.waitFor(() -> false, 1000);
        assertEquals("Started", BACKEND.orderStatus(orderId));
        assertTrue(system.current() instanceof OnGoingJobActivity);
    }

    @Test
    public void laterOrderIsOnlyAnnouncedWhenAcceptedAndOpensWithItsReminder() {
        AndroidSystem system = new AndroidSystem();
        VerifiedProvider provider = new VerifiedProvider("svc-plumbing");
        reachHome(system);
        // A start time three hours ahead, in milliseconds.
        Map<String, String> accepted = provider.confirmedOrder("svc-plumbing", System.currentTimeMillis() + 3 * 3600000L);
        push(accepted);
        // For a later order the push only shows its message in a dialog, and Home stays in front
        // after OK.
        assertTrue(system.waitFor(() -> accepted.get("notificationMessage").equals(system.dialogMessage()), 5000));
        system.dialog().findViewById(R.id.btnOk).performClick();
        assertTrue(system.current() instanceof HomeActivity);
        Map<String, String> reminder = BACKEND.remind(accepted.get("orderId"));
        // Pushing the reminder opens the job screen with the reminder's message, at its first
        // step, ON THE WAY.
        push(reminder);
        assertTrue(system.waitFor(() -> system.current() instanceof OnGoingJobActivity
                && reminder.get("notificationMessage").equals(system.dialogMessage()), 10000));
        assertEquals("ON THE WAY", ((Button) system.current().findViewById(R.id.btn_status)).getText().toString());
    }
}
