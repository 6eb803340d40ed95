/*
 * Covers the path from an incoming job request to the provider's quote. A provider signed up for
 * plumbing sits on Home, the backend books an order, and the booking's payload arrives as a push
 * through LoggedInProvider. The request dialog shows a countdown, and its detail button opens
 * NewJobDetailActivity. There, accepting reveals the quote form, and submitting it updates the
 * order on the backend. The shared helpers showing and text test the front dialog's views and
 * message.
 */
package com.melsalia.sp.activities;

import android.app.Dialog;
import android.view.View;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.melsalia.sp.AndroidSystem;
import com.melsalia.sp.R;
import com.melsalia.sp.fcm.LoggedInProvider;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Map;

import static com.melsalia.sp.AndroidSystem.BACKEND;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class NewJobDetailActivityTest {

    /**
     * Returns the text of a TextView inside the dialog; the id must exist in that dialog.
     */
    public static String text(Dialog dialog, int id) {
        return ((TextView) dialog.findViewById(id)).getText().toString();
    }

    /** Whether the dialog in front has this view, and this message unless null. */
    public static boolean showing(AndroidSystem system, int id, String message) {
        // A null message skips the message check, so any front dialog that contains the view
        // counts.
        return system.dialog() != null && system.dialog().findViewById(id) != null
                && (message == null || message.equals(system.dialogMessage()));
    }

    /** On Home, a new request for a plumbing job arrives and the provider opens its details. */
    private static NewJobDetailActivity openRequest(AndroidSystem system, Map<String, String> push) {
        // Delivers the booking payload as a push message, which makes Home show the request
        // dialog.
        LoggedInProvider.push(push);
        // The countdown must read 01 or 02 in its third field, which marks a live request rather
        // than the "Time is up!" text an expired one shows.
        assertTrue(system.waitFor(() -> showing(system, R.id.btn_detail, null)
                && text(system.dialog(), R.id.countDownView).matches("00:00:0[12]:\\d\\d"), 30000));
        assertEquals("Abebe Kebede", text(system.dialog(), R.id.name));
        system.dialog().findViewById(R.id.btn_detail).performClick();
        assertTrue(system.waitFor(() -> system.current() instanceof NewJobDetailActivity, 30000));
        NewJobDetailActivity detail = (NewJobDetailActivity) system.current();
        // Accept is pressed before returning, so callers start from the quote form.
        detail.findViewById(R.id.btn_accept).performClick();
        return detail;
    }

    private static String onHome(AndroidSystem system) {
        // Signing up for svc-plumbing matches the service every order in these tests is booked
        // for.
        String phone = LoggedInProvider.signUp("svc-plumbing");
        system.launch();
        assertTrue(system.waitFor(() -> system.current() instanceof HomeActivity, 30000));
        return phone;
    }

    @Test
    public void newRequestIsAcceptedWithEstimatedHoursAndNotes() {
        AndroidSystem system = new AndroidSystem();
        Map<String, String> push = BACKEND.bookOrder(onHome(system), "svc-plumbing");
        NewJobDetailActivity detail = openRequest(system, push);
        // Choosing estimated hours makes the provider type a time. The 3 and the note reach the
        // backend as estimate_time and notes.
        detail.findViewById(R.id.estimated_hours).performClick();
        ((TextView) detail.findViewById(R.id.input_time)).setText("3");
        ((TextView) detail.findViewById(R.id.input_instructions)).setText("Bring a new tap");
        detail.findViewById(R.id.btn_submit).performClick();
        assertTrue(system.waitFor(() -> showing(system, R.id.btnOk,
                "Your quote has been sent to the customer. You will be notified when the customer confirms."), 30000));
        system.dialog().findViewById(R.id.btnOk).performClick();
        assertTrue(system.waitFor(() -> system.current() instanceof HomeActivity, 30000));
        JsonObject order = LoggedInProvider.order(push.get("orderId"));
        assertEquals("Accepted", order.get("order_status").getAsString());
        assertEquals("3", order.get("estimate_time").getAsString());
        assertEquals("Bring a new tap", order.get("notes").getAsString());
    }

    @Test
    public void cancelledRequestShowsNothingAndHoursAreNeededUnlessBasedOnInspection() {
        AndroidSystem system = new AndroidSystem();
        String phone = onHome(system);
        Map<String, String> cancelled = BACKEND.bookOrder(phone, "svc-plumbing");
        BACKEND.cancelOrder(cancelled.get("orderId"));
        // The cancelled booking is still pushed. After five seconds of settling, Home must be in
        // front with no request dialog.
        LoggedInProvider.push(cancelled);
        system.settle(5000);
        assertTrue(system.current() instanceof HomeActivity && !showing(system, R.id.btn_detail, null));

        Map<String, String> push = BACKEND.bookOrder(phone, "svc-plumbing");
        NewJobDetailActivity detail = openRequest(system, push);
        // Submitting without hours or inspection is refused locally. The dialog is checked at
        // once, with no wait.
        detail.findViewById(R.id.btn_submit).performClick();
        assertTrue(showing(system, R.id.btnOk, "Please enter estimated hours."));
        system.dialog().findViewById(R.id.btnOk).performClick();
        // Based on inspection needs no hours. With no note typed, the backend records notes as
        // "N/A".
        detail.findViewById(R.id.based_on_inspection).performClick();
        detail.findViewById(R.id.btn_submit).performClick();
        assertTrue(system.waitFor(() -> showing(system, R.id.btnOk,
                "Your quote has been sent to the customer. You will be notified when the customer confirms."), 30000));
        JsonObject order = LoggedInProvider.order(push.get("orderId"));
        assertTrue(order.get("based_on_inspection").getAsBoolean());
        assertEquals("N/A", order.get("notes").getAsString());
    }

    @Test
    public void expiredRequestShowsTimeIsUpAndItsDetailOnlyCloses() {
        AndroidSystem system = new AndroidSystem();
        Map<String, String> push = BACKEND.bookOrder(onHome(system), "svc-plumbing");
        // The order is expired on the backend before its push arrives, so the dialog opens already
        // timed out.
        BACKEND.expireRequest(push.get("orderId"));
        LoggedInProvider.push(push);
        assertTrue(system.waitFor(() -> showing(system, R.id.btn_detail, null), 30000));
        Dialog request = system.dialog();
        assertEquals("Time is up!", text(request, R.id.countDownView));
        assertEquals(View.GONE, request.findViewById(R.id.btn_detail).getVisibility());
        assertEquals(View.VISIBLE, request.findViewById(R.id.btn_cancel).getVisibility());

        // The cancel area opens CancelJob. Pressing back from it lands on the job detail, not on
        // Home.
        request.findViewById(R.id.rl_cancel).performClick();
        assertTrue(system.waitFor(() -> system.current() instanceof CancelJob, 30000));
        system.current().onBackPressed();
        assertTrue(system.waitFor(() -> system.current() instanceof NewJobDetailActivity, 30000));
        NewJobDetailActivity detail = (NewJobDetailActivity) system.current();
        assertEquals("Time is up!", ((TextView) detail.findViewById(R.id.countDownView)).getText().toString());
        // The accept area is hidden for an expired request, leaving only the cancel button.
        assertEquals(View.GONE, detail.findViewById(R.id.orderAcceptContainer).getVisibility());
        detail.findViewById(R.id.btn_cancel).performClick();
        assertTrue(system.waitFor(() -> system.current() instanceof HomeActivity, 30000));
        // After the detail is closed, the backend holds the order as Expired.
        assertEquals("Expired", BACKEND.orderStatus(push.get("orderId")));
    }
}
