/*
 * Tests the reject screen reached from the dialog a new request raises. Each test signs up a
 * provider, launches to Home, has the backend book an order for that phone and push it, and taps
 * the dialog's Cancel. The reject screen is then driven by clicks on its views, with waitFor
 * covering the backend round trips. The outcome is checked both in the dialogs shown and in the
 * order's stored status and reason.
 */
package com.melsalia.sp.activities;

import android.widget.TextView;

import com.melsalia.sp.AndroidSystem;
import com.melsalia.sp.R;
import com.melsalia.sp.fcm.LoggedInProvider;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Map;

import static com.melsalia.sp.AndroidSystem.BACKEND;
import static com.melsalia.sp.activities.NewJobDetailActivityTest.showing;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class CancelJobTest {

    /** A logged-in provider on Home is sent a new request and taps the request dialog's Cancel. */
    private static String openFromRequest(AndroidSystem system) {
        // The phone returned by signUp is the one bookOrder is given below.
        String phone = LoggedInProvider.signUp("svc-plumbing");
        system.launch();
        assertTrue(system.waitFor(() -> system.current() instanceof HomeActivity, 30000));
        Map<String, String> push = BACKEND.bookOrder(phone, "svc-plumbing");
        LoggedInProvider.push(push);
        assertTrue(system.waitFor(() -> showing(system, R.id.rl_cancel, null), 30000));
        system.dialog().findViewById(R.id.rl_cancel).performClick();
        assertTrue(system.waitFor(() -> system.current() instanceof CancelJob, 30000));
        // Returns the order's id from the push, so the tests can query the backend about that
        // order.
        return push.get("orderId");
    }

    @Test
    public void requestIsRejectedWithTheChosenReason() {
        AndroidSystem system = new AndroidSystem();
        String orderId = openFromRequest(system);
        CancelJob cancel = (CancelJob) system.current();
        // The second listed reason is the one whose text the backend is later expected to store.
        cancel.findViewById(R.id.reason2).performClick();
        cancel.findViewById(R.id.btn_submit).performClick();
        // The confirmation dialog is checked without stepping, because it shows directly from the
        // click.
        assertEquals("Are you sure you want to reject this job?", system.dialogMessage());
        system.dialog().findViewById(R.id.btnOk).performClick();
        assertTrue(system.waitFor(() -> showing(system, R.id.btnOk, "The request has been rejected."), 30000));
        system.dialog().findViewById(R.id.btnOk).performClick();
        assertTrue(system.waitFor(() -> system.current() instanceof HomeActivity, 30000));
        assertEquals("Rejected", BACKEND.orderStatus(orderId));
        assertEquals("Service cannot be fulfilled", LoggedInProvider.order(orderId).get("reason").getAsString());
    }

    @Test
    public void othersNeedsTextAndThenRejectsWithIt() {
        AndroidSystem system = new AndroidSystem();
        String orderId = openFromRequest(system);
        CancelJob cancel = (CancelJob) system.current();
        cancel.findViewById(R.id.others).performClick();
        cancel.findViewById(R.id.btn_submit).performClick();
        // Choosing Others with an empty text box stops the submit with this message, before any
        // confirmation.
        assertEquals("The reason should not be empty.", system.dialogMessage());
        system.dialog().findViewById(R.id.btnOk).performClick();
        ((TextView) cancel.findViewById(R.id.input_other)).setText("Too far away");
        cancel.findViewById(R.id.btn_submit).performClick();
        system.dialog().findViewById(R.id.btnOk).performClick();
        assertTrue(system.waitFor(() -> showing(system, R.id.btnOk, "The request has been rejected."), 30000));
        assertEquals("Too far away", LoggedInProvider.order(orderId).get("reason").getAsString());
    }

    @Test
    public void rejectingARequestTheCustomerCancelledShowsWhyAndCloses() {
        AndroidSystem system = new AndroidSystem();
        String orderId = openFromRequest(system);
        CancelJob cancel = (CancelJob) system.current();
        // Only the backend learns of the cancellation; no push is handed to the app, so the reject
        // call is what meets the cancelled order.
        BACKEND.cancelOrder(orderId);
        cancel.findViewById(R.id.btn_submit).performClick();
        system.dialog().findViewById(R.id.btnOk).performClick();
        assertTrue(system.waitFor(() -> showing(system, R.id.btnOk, "The customer has cancelled this order."), 30000));
        system.dialog().findViewById(R.id.btnOk).performClick();
        // After the message is acknowledged, the reject screen closes back to Home.
        assertTrue(system.waitFor(() -> system.current() instanceof HomeActivity, 30000));
    }
}
