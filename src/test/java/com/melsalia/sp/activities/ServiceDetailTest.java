/*
 * Checks the order detail screen for a verified provider. A cash-payment push opens or updates the
 * screen with an acknowledge button, and acknowledging leads to rating the customer. A rating
 * needs stars, and a cancellation needs a reason. Orders are created and advanced through
 * VerifiedProvider, and pushes are delivered with OnGoingJobActivityTest.push. Each outcome is
 * checked on screen and through BACKEND's order status and customer rating.
 */
package com.melsalia.sp.activities;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.melsalia.sp.AndroidSystem;
import com.melsalia.sp.R;
import com.melsalia.sp.utils.CustomRatingBar;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static com.melsalia.sp.activities.OnGoingJobActivityTest.push;
import static com.melsalia.sp.activities.OnGoingJobActivityTest.reachHome;
import static com.melsalia.sp.activities.VerifiedProvider.BACKEND;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class ServiceDetailTest {
    /**
     * The exact dialog text a cash-payment push shows. The tests wait on it to know the push was
     * handled.
     */
    private static final String PAID_IN_CASH = "Customer has made the payment for this Order in cash. Please acknowledge.";

    /**
     * Reads the label of the screen's single action button, which changes with the order's stage.
     */
    static String button(Activity screen) {
        return ((Button) screen.findViewById(R.id.btn)).getText().toString();
    }

    @Test
    public void cashPaymentIsAcknowledgedAndTheCustomerRated() {
        AndroidSystem system = new AndroidSystem();
        VerifiedProvider provider = new VerifiedProvider("svc-plumbing");
        String orderId = provider.confirmedOrder("svc-plumbing", 0).get("orderId");
        provider.moveOn(orderId, "On the Way", "Started", "Completed");
        reachHome(system);
        // The answer from payOrder is delivered as a push, which brings ServiceDetail up with the
        // cash dialog.
        push(BACKEND.payOrder(orderId, true));
        assertTrue(system.waitFor(() -> system.current() instanceof ServiceDetail && PAID_IN_CASH.equals(system.dialogMessage()), 10000));
        Activity screen = system.current();
        assertEquals("1 Minute", ((TextView) screen.findViewById(R.id.hours)).getText().toString());
        assertEquals("Birr. 200.0", ((TextView) screen.findViewById(R.id.cost)).getText().toString());
        system.dialog().findViewById(R.id.btnOk).performClick();
        assertEquals("ACKNOWLEDGE PAYMENT", button(screen));
        screen.findViewById(R.id.btn).performClick();
        // Acknowledging must complete the order on the backend and open the rating dialog, all
        // within 5 s.
        assertTrue(system.waitFor(() -> BACKEND.orderStatus(orderId).equals("Completed")
                && system.dialog() != null && system.dialog().findViewById(R.id.ratingBar) != null, 5000));
        Dialog rating = system.dialog();
        ((CustomRatingBar) rating.findViewById(R.id.ratingBar)).setScore(4);
        ((EditText) rating.findViewById(R.id.input_notes)).setText("Kind and on time");
        rating.findViewById(R.id.btn_submit).performClick();
        // The backend keeps the score and the notes as one string, score first, separated by a
        // space.
        assertTrue(system.waitFor(() -> "4 Kind and on time".equals(BACKEND.customerRating(orderId)), 5000));
    }

    @Test
    public void paymentPushUpdatesTheOrderOnScreenOrOpensItsOwnAndRatingNeedsStars() {
        AndroidSystem system = new AndroidSystem();
        VerifiedProvider provider = new VerifiedProvider("svc-plumbing");
        // Of two orders, other is completed and running is only started, and the launched app
        // lands on OnGoingJobActivity.
        String other = provider.confirmedOrder("svc-plumbing", 0).get("orderId");
        provider.moveOn(other, "On the Way", "Started", "Completed");
        String running = provider.confirmedOrder("svc-plumbing", 0).get("orderId");
        provider.moveOn(running, "On the Way", "Started");
        system.launch();
        assertTrue(system.waitFor(() -> system.current() instanceof OnGoingJobActivity, 30000));
        system.current().findViewById(R.id.btn_status).performClick();
        assertTrue(system.waitFor(() -> system.current() instanceof ServiceDetail, 5000));
        ServiceDetail screen = (ServiceDetail) system.current();
        assertEquals("RATE CUSTOMER", button(screen));
        screen.findViewById(R.id.btn).performClick();
        Dialog rating = system.dialog();
        // Submitting without stars is refused with a message dialog. The rating dialog stays in
        // place, and its skip is used next.
        rating.findViewById(R.id.btn_submit).performClick();
        assertEquals("Rating should be between 1-5.", system.dialogMessage());
        system.dialog().findViewById(R.id.btnOk).performClick();
        // Skip closes the rating without sending one, so the backend holds no rating for the
        // order.
        rating.findViewById(R.id.rl_skip).performClick();
        assertFalse(rating.isShowing());
        assertNull(BACKEND.customerRating(running));

        push(BACKEND.payOrder(running, true));
        assertTrue(system.waitFor(() -> PAID_IN_CASH.equals(system.dialogMessage()), 5000));
        // A push for the order already on screen updates this same instance instead of opening
        // another.
        assertTrue(system.current() == screen);
        assertEquals("ACKNOWLEDGE PAYMENT", button(screen));
        system.dialog().findViewById(R.id.btnOk).performClick();
        // A push for a different order opens a new ServiceDetail for that order.
        push(BACKEND.payOrder(other, true));
        assertTrue(system.waitFor(() -> system.current() != screen && system.current() instanceof ServiceDetail, 5000));
        assertEquals(other, ((ServiceDetail) system.current()).getOrderId());
    }

    @Test
    public void cancelNeedsAReasonAndCancelsOnTheBackend() {
        AndroidSystem system = new AndroidSystem();
        VerifiedProvider provider = new VerifiedProvider("svc-plumbing");
        // LATER schedules the order a day ahead, so it is listed in the upcoming tab.
        String orderId = provider.confirmedOrder("svc-plumbing", ServiceHistoryTest.LATER).get("orderId");
        ServiceHistory jobs = ServiceHistoryTest.openMyJobs(system);
        assertTrue(system.waitFor(() -> ServiceHistoryTest.rows(jobs, 0).getChildCount() == 1, 5000));
        ServiceHistoryTest.rows(jobs, 0).getChildAt(0).findViewById(R.id.item).performClick();
        assertTrue(system.waitFor(() -> system.current() instanceof ServiceDetail, 5000));
        assertEquals(orderId, ((ServiceDetail) system.current()).getOrderId());
        assertEquals("CANCEL SERVICE", button(system.current()));
        system.current().findViewById(R.id.btn).performClick();
        Dialog reason = system.dialog();
        // An empty reason is refused with a dialog, and the order stays as it was until a reason
        // is given.
        reason.findViewById(R.id.btn_submit).performClick();
        assertEquals("Reason should not be empty.", system.dialogMessage());
        system.dialog().findViewById(R.id.btnOk).performClick();
        ((EditText) reason.findViewById(R.id.input_notes)).setText("My van broke down");
        reason.findViewById(R.id.btn_submit).performClick();
        assertTrue(system.waitFor(() -> "The order has been cancelled.".equals(system.dialogMessage()), 5000));
        assertEquals("Cancelled", BACKEND.orderStatus(orderId));
        system.dialog().findViewById(R.id.btnOk).performClick();
        // Back on My Jobs, the cancelled order has left the upcoming list, and the empty-list
        // message is visible.
        assertTrue(system.waitFor(() -> system.current() == jobs && ServiceHistoryTest.rows(jobs, 0).getChildCount() == 0, 5000));
        assertEquals(View.VISIBLE, ServiceHistoryTest.tab(jobs, 0).findViewById(R.id.no_services_found).getVisibility());
    }
}
