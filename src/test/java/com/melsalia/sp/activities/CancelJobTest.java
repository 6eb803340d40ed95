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
import static com.melsalia.sp.activities.NewJobDetailActivityTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class CancelJobTest {

    /** A logged-in provider on Home is sent a new request and taps the request dialog's Cancel. */
    private static CancelJob openFromRequest(AndroidSystem system, Map<String, String>[] push) {
        String phone = LoggedInProvider.signUp("svc-plumbing");
        system.launch();
        assertTrue(system.waitFor(() -> system.current() instanceof HomeActivity, 30000));
        push[0] = BACKEND.bookOrder(phone, "svc-plumbing");
        LoggedInProvider.push(push[0]);
        assertTrue(system.waitFor(() -> showing(system, R.id.rl_cancel), 30000));
        system.dialog().findViewById(R.id.rl_cancel).performClick();
        assertTrue(system.waitFor(() -> system.current() instanceof CancelJob, 30000));
        return (CancelJob) system.current();
    }

    @Test
    public void requestIsRejectedWithTheChosenReason() {
        AndroidSystem system = new AndroidSystem();
        @SuppressWarnings("unchecked") Map<String, String>[] push = new Map[1];
        CancelJob cancel = openFromRequest(system, push);
        cancel.findViewById(R.id.reason2).performClick();
        cancel.findViewById(R.id.btn_submit).performClick();
        assertEquals("Are you sure you want to reject this job?", text(system.dialog(), R.id.textMessage));
        system.dialog().findViewById(R.id.btnOk).performClick();
        assertTrue(system.waitFor(() -> showing(system, R.id.btnOk)
                && text(system.dialog(), R.id.textMessage).equals("The request has been rejected."), 30000));
        system.dialog().findViewById(R.id.btnOk).performClick();
        assertTrue(system.waitFor(() -> system.current() instanceof HomeActivity, 30000));
        assertEquals("Rejected", BACKEND.orderStatus(push[0].get("orderId")));
        assertEquals("Service cannot be fulfilled", LoggedInProvider.order(push[0].get("orderId")).get("reason").getAsString());
    }

    @Test
    public void othersNeedsTextAndThenRejectsWithIt() {
        AndroidSystem system = new AndroidSystem();
        @SuppressWarnings("unchecked") Map<String, String>[] push = new Map[1];
        CancelJob cancel = openFromRequest(system, push);
        cancel.findViewById(R.id.others).performClick();
        cancel.findViewById(R.id.btn_submit).performClick();
        assertEquals("The reason should not be empty.", text(system.dialog(), R.id.textMessage));
        system.dialog().findViewById(R.id.btnOk).performClick();
        ((TextView) cancel.findViewById(R.id.input_other)).setText("Too far away");
        cancel.findViewById(R.id.btn_submit).performClick();
        system.dialog().findViewById(R.id.btnOk).performClick();
        assertTrue(system.waitFor(() -> showing(system, R.id.btnOk)
                && text(system.dialog(), R.id.textMessage).equals("The request has been rejected."), 30000));
        assertEquals("Too far away", LoggedInProvider.order(push[0].get("orderId")).get("reason").getAsString());
    }

    @Test
    public void rejectingARequestTheCustomerCancelledShowsWhyAndCloses() {
        AndroidSystem system = new AndroidSystem();
        @SuppressWarnings("unchecked") Map<String, String>[] push = new Map[1];
        CancelJob cancel = openFromRequest(system, push);
        BACKEND.cancelOrder(push[0].get("orderId"));
        cancel.findViewById(R.id.btn_submit).performClick();
        system.dialog().findViewById(R.id.btnOk).performClick();
        assertTrue(system.waitFor(() -> showing(system, R.id.btnOk)
                && text(system.dialog(), R.id.textMessage).equals("The customer has cancelled this order."), 30000));
        system.dialog().findViewById(R.id.btnOk).performClick();
        assertTrue(system.waitFor(() -> system.current() instanceof HomeActivity, 30000));
    }
}
