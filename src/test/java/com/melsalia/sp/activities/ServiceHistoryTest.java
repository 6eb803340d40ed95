/*
 * Checks My Jobs, which shows orders in an upcoming tab and a past tab. Rows come from the backend
 * and open the order detail, and the upcoming list refills after a push and after the activity is
 * recreated. The static helpers, shared with ServiceDetailTest, open the screen from Home's drawer
 * and locate each tab's BookedServices fragment and its RecyclerView.
 */
package com.melsalia.sp.activities;

import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.melsalia.sp.AndroidSystem;
import com.melsalia.sp.R;
import com.melsalia.sp.fragments.BookedServices;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import static com.melsalia.sp.activities.OnGoingJobActivityTest.push;
import static com.melsalia.sp.activities.OnGoingJobActivityTest.reachHome;
import static com.melsalia.sp.activities.VerifiedProvider.BACKEND;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class ServiceHistoryTest {
    /**
     * Set once when the class loads: now plus 24 * 3600000 ms, which is one day. Orders at this
     * time are listed as upcoming.
     */
    static final long LATER = System.currentTimeMillis() + 24 * 3600000L;

    /** Home's drawer entry My Jobs. */
    static ServiceHistory openMyJobs(AndroidSystem system) {
        reachHome(system);
        system.current().findViewById(R.id.menu_service_history).performClick();
        assertTrue(system.waitFor(() -> system.current() instanceof ServiceHistory, 5000));
        return (ServiceHistory) system.current();
    }

    /** The upcoming (0) or past (1) tab's list. */
    static View tab(ServiceHistory screen, int index) {
        for (Fragment f : screen.getSupportFragmentManager().getFragments()) {
            // Tabs are told apart by the boolean argument "bool": true is the upcoming tab (index
            // 0), false the past tab (index 1).
            if (f instanceof BookedServices && ((BookedServices) f).getArguments().getBoolean("bool") == (index == 0)) return f.getView();
        }
        // Fails the test when no attached BookedServices fragment matches the index.
        throw new AssertionError("no tab " + index);
    }

    static RecyclerView rows(ServiceHistory screen, int index) {
        return tab(screen, index).findViewById(R.id.booked_services_recycle_view);
    }

    static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    @Test
    public void myJobsListsUpcomingAndPastOrdersOpensTheirDetailAndRefreshesOnPush() {
        AndroidSystem system = new AndroidSystem();
        VerifiedProvider provider = new VerifiedProvider("svc-plumbing");
        // This order is completed and then paid, so it appears in the past tab with status
        // Completed.
        String past = provider.confirmedOrder("svc-plumbing", 0).get("orderId");
        provider.moveOn(past, "On the Way", "Started", "Completed");
        BACKEND.payOrder(past, false);
        provider.confirmedOrder("svc-plumbing", LATER);
        ServiceHistory screen = openMyJobs(system);
        assertTrue(system.waitFor(() -> rows(screen, 0).getChildCount() == 1 && rows(screen, 1).getChildCount() == 1, 5000));
        assertEquals("Pipe Repair", text(rows(screen, 0).getChildAt(0), R.id.service_name));
        assertEquals("Confirmed", text(rows(screen, 0).getChildAt(0), R.id.service_status));
        assertEquals("Completed", text(rows(screen, 1).getChildAt(0), R.id.service_status));

        rows(screen, 1).getChildAt(0).findViewById(R.id.item).performClick();
        assertTrue(system.waitFor(() -> system.current() instanceof ServiceDetail, 5000));
        assertEquals(past, ((ServiceDetail) system.current()).getOrderId());
        assertEquals("RATE CUSTOMER", ServiceDetailTest.button(system.current()));
        system.current().onBackPressed();
        assertTrue(system.waitFor(() -> system.current() == screen, 5000));

        // A second upcoming order, one hour after the first, is delivered by push and must appear
        // without reopening the screen.
        push(provider.confirmedOrder("svc-plumbing", LATER + 3600000L));
        assertTrue(system.waitFor(() -> rows(screen, 0).getChildCount() == 2, 5000));
    }

    @Test
    public void turningThePhoneOnMyJobsKeepsItsListsAndRefreshesThem() {
        AndroidSystem system = new AndroidSystem();
        VerifiedProvider provider = new VerifiedProvider("svc-plumbing");
        provider.confirmedOrder("svc-plumbing", LATER);
        // The activity is built and set up directly, without going through Home.
        ActivityController<ServiceHistory> controller = Robolectric.buildActivity(ServiceHistory.class).setup();
        assertTrue(system.waitFor(() -> rows(controller.get(), 0).getChildCount() == 1, 5000));
        provider.confirmedOrder("svc-plumbing", LATER + 3600000L);
        // recreate replaces the activity, so controller.get() returns the new instance. That
        // instance must list both orders, including the one added after the first load.
        controller.recreate();
        assertTrue(system.waitFor(() -> rows(controller.get(), 0).getChildCount() == 2, 5000));
        // The condition never holds, so this call only lets 1 s pass before the test ends.
        system.waitFor(() -> false, 1000);
    }
}
