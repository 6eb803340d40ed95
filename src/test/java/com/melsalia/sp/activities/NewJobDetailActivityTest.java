package com.melsalia.sp.activities;

import android.app.Dialog;
import android.view.View;
import android.widget.TextView;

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

    static String text(Dialog dialog, int id) {
        return ((TextView) dialog.findViewById(id)).getText().toString();
    }

    static boolean showing(AndroidSystem system, int id) {
        return system.dialog() != null && system.dialog().findViewById(id) != null;
    }

    @Test
    public void newRequestIsAcceptedWithEstimatedHoursAndNotes() {
        AndroidSystem system = new AndroidSystem();
        String phone = LoggedInProvider.signUp("svc-plumbing");
        system.launch();
        assertTrue(system.waitFor(() -> system.current() instanceof HomeActivity, 30000));
        Map<String, String> push = BACKEND.bookOrder(phone, "svc-plumbing");
        LoggedInProvider.push(push);
        assertTrue(system.waitFor(() -> showing(system, R.id.btn_detail)
                && text(system.dialog(), R.id.countDownView).matches("00:00:0[12]:\\d\\d"), 10000));
        assertEquals("Abebe Kebede", text(system.dialog(), R.id.name));

        system.dialog().findViewById(R.id.btn_detail).performClick();
        assertTrue(system.waitFor(() -> system.current() instanceof NewJobDetailActivity, 10000));
        NewJobDetailActivity detail = (NewJobDetailActivity) system.current();
        detail.findViewById(R.id.btn_accept).performClick();
        detail.findViewById(R.id.estimated_hours).performClick();
        ((TextView) detail.findViewById(R.id.input_time)).setText("3");
        ((TextView) detail.findViewById(R.id.input_instructions)).setText("Bring a new tap");
        detail.findViewById(R.id.btn_submit).performClick();
        assertTrue(system.waitFor(() -> showing(system, R.id.btnOk), 10000));
        assertTrue(text(system.dialog(), R.id.textMessage).startsWith("Your quote has been sent"));
        system.dialog().findViewById(R.id.btnOk).performClick();
        assertTrue(system.waitFor(() -> system.current() instanceof HomeActivity, 10000));
        assertEquals("Accepted", BACKEND.orderStatus(push.get("orderId")));
    }

    @Test
    public void expiredRequestShowsTimeIsUpAndItsDetailOnlyCloses() {
        AndroidSystem system = new AndroidSystem();
        String phone = LoggedInProvider.signUp("svc-plumbing");
        system.launch();
        assertTrue(system.waitFor(() -> system.current() instanceof HomeActivity, 30000));
        Map<String, String> push = BACKEND.bookOrder(phone, "svc-plumbing");
        BACKEND.expireRequest(push.get("orderId"));
        LoggedInProvider.push(push);
        assertTrue(system.waitFor(() -> showing(system, R.id.btn_detail), 30000));
        Dialog request = system.dialog();
        assertEquals("Time is up!", text(request, R.id.countDownView));
        assertEquals(View.GONE, request.findViewById(R.id.btn_detail).getVisibility());
        assertEquals(View.VISIBLE, request.findViewById(R.id.btn_cancel).getVisibility());

        request.findViewById(R.id.rl_cancel).performClick();
        assertTrue(system.waitFor(() -> system.current() instanceof CancelJob, 30000));
        system.current().onBackPressed();
        assertTrue(system.waitFor(() -> system.current() instanceof NewJobDetailActivity, 30000));
        NewJobDetailActivity detail = (NewJobDetailActivity) system.current();
        assertEquals("Time is up!", ((TextView) detail.findViewById(R.id.countDownView)).getText().toString());
        assertEquals(View.GONE, detail.findViewById(R.id.orderAcceptContainer).getVisibility());
        detail.findViewById(R.id.btn_cancel).performClick();
        assertTrue(system.waitFor(() -> system.current() instanceof HomeActivity, 30000));
        assertEquals("Expired", BACKEND.orderStatus(push.get("orderId")));
    }
}
