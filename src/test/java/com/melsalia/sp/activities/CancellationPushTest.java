/*
 * Tests how the screen in front reacts to cancellation and expiry pushes. Each test signs up a
 * provider and brings the app to a request's detail screen, the reject screen or an ongoing job.
 * The backend then produces a push, and pushAndOk hands it over, waits for its message and
 * acknowledges it. The tests then check which screen remains, and one checks the order's stored
 * status.
 */
package com.melsalia.sp.activities;

import com.melsalia.sp.AndroidSystem;
import com.melsalia.sp.ProviderApi;
import com.melsalia.sp.R;
import com.melsalia.sp.fcm.LoggedInProvider;
import com.melsalia.sp.utils.CommonData;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Map;

import static com.melsalia.sp.AndroidSystem.BACKEND;
import static com.melsalia.sp.activities.NewJobDetailActivityTest.showing;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** ORDER_CANCELLED and ORDER_SYSTEM_REJECTED pushes, handled by the screen in front. */
@RunWith(RobolectricTestRunner.class)
public class CancellationPushTest {

    /** A logged-in provider opens the details of a new request; returns the request's push. */
    private static Map<String, String> openRequest(AndroidSystem system, String phone) {
        system.launch();
        assertTrue(system.waitFor(() -> system.current() instanceof HomeActivity, 30000));
        Map<String, String> push = BACKEND.bookOrder(phone, "svc-plumbing");
        LoggedInProvider.push(push);
        // The new-request dialog is awaited by its details button, then tapped to open the
        // request's detail screen.
        assertTrue(system.waitFor(() -> showing(system, R.id.btn_detail, null), 30000));
        system.dialog().findViewById(R.id.btn_detail).performClick();
        assertTrue(system.waitFor(() -> system.current() instanceof NewJobDetailActivity, 30000));
        return push;
    }

    /** Hands the push, waits for its message and taps OK. */
    private static void pushAndOk(AndroidSystem system, Map<String, String> push) {
        LoggedInProvider.push(push);
        // Waits until a dialog shows OK with the push's own notificationMessage as its text.
        assertTrue(system.waitFor(() -> showing(system, R.id.btnOk, push.get("notificationMessage")), 30000));
        system.dialog().findViewById(R.id.btnOk).performClick();
    }

    @Test
    public void cancellingTheRequestOnScreenClosesItAndReturnsHome() {
        AndroidSystem system = new AndroidSystem();
        String phone = LoggedInProvider.signUp("svc-plumbing");
        Map<String, String> request = openRequest(system, phone);
        // cancelOrder returns the push for that cancellation, which is handed to the app as it
        // stands.
        pushAndOk(system, BACKEND.cancelOrder(request.get("orderId")));
        assertTrue(system.waitFor(() -> system.current() instanceof HomeActivity, 30000));
    }

    @Test
    public void anotherOrdersCancellationOnlyShowsItsMessageAndExpiryReturnsHome() {
        AndroidSystem system = new AndroidSystem();
        String phone = LoggedInProvider.signUp("svc-plumbing");
        Map<String, String> request = openRequest(system, phone);
        // A second order from the same customer, whose cancellation must leave the first request's
        // detail open.
        String other = BACKEND.bookOrder(phone, "svc-plumbing").get("orderId");
        pushAndOk(system, BACKEND.cancelOrder(other));
        // Gives the app time to act on the push; the detail screen has to still be on top
        // afterwards.
        system.settle(3000);
        assertTrue(system.current() instanceof NewJobDetailActivity);

        // The expiry of the request on screen, unlike the other order's cancellation, returns to
        // Home.
        pushAndOk(system, BACKEND.expireRequest(request.get("orderId")));
        assertTrue(system.waitFor(() -> system.current() instanceof HomeActivity, 30000));
    }

    @Test
    public void cancellingTheOrderOnTheCancelScreenClosesItAndItsDetail() {
        AndroidSystem system = new AndroidSystem();
        String phone = LoggedInProvider.signUp("svc-plumbing");
        Map<String, String> request = openRequest(system, phone);
        // Rejecting from the detail puts the reject screen above it, so the cancellation has to
        // close both to reach Home.
        system.current().findViewById(R.id.btn_reject).performClick();
        assertTrue(system.waitFor(() -> system.current() instanceof CancelJob, 30000));
        pushAndOk(system, BACKEND.cancelOrder(request.get("orderId")));
        assertTrue(system.waitFor(() -> system.current() instanceof HomeActivity, 30000));
    }

    @Test
    public void cancellingTheJobInProgressReturnsHome() {
        AndroidSystem system = new AndroidSystem();
        String phone = LoggedInProvider.signUp("svc-plumbing");
        String orderId = BACKEND.bookOrder(phone, "svc-plumbing").get("orderId");
        // The provider accepts with a two-hour estimate using the logged-in token, and the
        // customer then accepts the quote, so launching goes straight to the ongoing job.
        ProviderApi.call("PUT", "orderAccept", CommonData.getLoginData().getData().getAccessToken(), "orderId", orderId, "estimateHours", "2");
        BACKEND.acceptQuote(orderId);
        system.launch();
        assertTrue(system.waitFor(() -> system.current() instanceof OnGoingJobActivity, 30000));
        pushAndOk(system, BACKEND.cancelOrder(orderId));
        assertTrue(system.waitFor(() -> system.current() instanceof HomeActivity, 30000));
        // A customer cancellation is stored as Cancelled, while the reject flow stores Rejected.
        assertEquals("Cancelled", BACKEND.orderStatus(orderId));
    }
}
