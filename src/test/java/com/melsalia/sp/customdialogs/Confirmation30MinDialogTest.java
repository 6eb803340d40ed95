/*
 * Covers the availability question a provider gets on Home for a quoted order, scheduled ahead,
 * that the customer has accepted. Confirming saves the order as current and opens the job in
 * progress. Declining opens a cancel form that needs a reason and then cancels the order on the
 * backend. askAvailability builds that state through the backend and LoggedInProvider and delivers
 * the question as a push, and both tests start from what it returns.
 */
package com.melsalia.sp.customdialogs;

import android.app.Dialog;
import android.widget.TextView;

import com.melsalia.sp.AndroidSystem;
import com.melsalia.sp.ProviderApi;
import com.melsalia.sp.R;
import com.melsalia.sp.activities.HomeActivity;
import com.melsalia.sp.activities.OnGoingJobActivity;
import com.melsalia.sp.fcm.LoggedInProvider;
import com.melsalia.sp.utils.CommonData;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;


import static com.melsalia.sp.AndroidSystem.BACKEND;
import static com.melsalia.sp.activities.NewJobDetailActivityTest.showing;
import static com.melsalia.sp.activities.NewJobDetailActivityTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class Confirmation30MinDialogTest {

    /** On Home, a quote for a job tomorrow is taken by the customer, and the system asks whether the provider is still available. */
    private static String askAvailability(AndroidSystem system) {
        // Signing up saves a login before launch, so Splash goes straight to Home.
        String phone = LoggedInProvider.signUp("svc-plumbing");
        system.launch();
        assertTrue(system.waitFor(() -> system.current() instanceof HomeActivity, 30000));
        // The order is scheduled one day ahead, counted in milliseconds from now.
        String orderId = BACKEND.bookOrder(phone, "svc-plumbing", "Abebe Kebede", "+251911000111", null, 0, 0,
                System.currentTimeMillis() + 24 * 3600 * 1000L, "Please call", null).get("orderId");
        String token = CommonData.getLoginData().getData().getAccessToken();
        // The quote is sent with the provider's own saved token: two hours, with a note.
        ProviderApi.call("PUT", "orderAccept", token, "orderId", orderId, "estimateHours", "2", "notes", "N/A");
        BACKEND.acceptQuote(orderId);
        // The backend returns the question's push data, and delivering it through the messaging
        // service is what makes Home show the dialog.
        LoggedInProvider.push(BACKEND.askAvailability(orderId));
        // showing checks for a dialog that has this button and this message.
        assertTrue(system.waitFor(() -> showing(system, R.id.btn_confirm, "Are you still available for this order?"), 30000));
        return orderId;
    }

    @Test
    public void confirmingIsSavedAndOpensTheJobInProgress() {
        AndroidSystem system = new AndroidSystem();
        String orderId = askAvailability(system);
        system.dialog().findViewById(R.id.btn_confirm).performClick();
        assertTrue(system.waitFor(() -> system.current() instanceof OnGoingJobActivity, 30000));
        String token = CommonData.getLoginData().getData().getAccessToken();
        // The token login response must name the order as currentOrder, checked as raw JSON text.
        assertTrue(ProviderApi.call("POST", "loginViaAccessToken", token).toString().contains("\"currentOrder\":\"" + orderId + "\""));
    }

    @Test
    public void rejectDialogNeedsAReasonAndThenCancelsTheOrder() {
        AndroidSystem system = new AndroidSystem();
        String orderId = askAvailability(system);
        Dialog question = system.dialog();
        question.findViewById(R.id.btn_cancel).performClick();
        Dialog reject = system.dialog();
        assertEquals("Cancel Service", text(reject, R.id.header));
        // Submitting with no reason shows an error. The reject dialog stays open behind it, so the
        // reason can be typed and sent again.
        reject.findViewById(R.id.btn_submit).performClick();
        assertEquals("Reason should not be empty.", system.dialogMessage());
        system.dialog().findViewById(R.id.btnOk).performClick();
        ((TextView) reject.findViewById(R.id.input_notes)).setText("I am sick");
        reject.findViewById(R.id.btn_submit).performClick();
        assertTrue(system.waitFor(() -> showing(system, R.id.btnOk, "The order has been cancelled."), 30000));
        // After a successful cancel, both the question and the reject form are closed. The backend
        // then holds status Cancelled and the typed reason.
        assertTrue(!question.isShowing() && !reject.isShowing());
        assertEquals("Cancelled", BACKEND.orderStatus(orderId));
        assertEquals("I am sick", LoggedInProvider.order(orderId).get("reason").getAsString());
    }
}
