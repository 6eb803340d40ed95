package com.melsalia.sp.activities;

import android.widget.ImageButton;

import androidx.appcompat.widget.Toolbar;

import com.melsalia.sp.AndroidSystem;
import com.melsalia.sp.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static com.melsalia.sp.activities.HomeActivityTest.home;
import static com.melsalia.sp.activities.HomeActivityTest.loggedInVerifiedProvider;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class CustomerSupportTest {

    @Test
    public void helpOpensFromTheDrawerAndBackReturnsHome() throws Exception {
        AndroidSystem system = new AndroidSystem();
        loggedInVerifiedProvider();
        HomeActivity home = home(system);
        home.findViewById(R.id.menu_customer_support).performClick();
        assertTrue(system.waitFor(() -> system.current() instanceof CustomerSupport, 5000));
        Toolbar toolbar = system.current().findViewById(R.id.toolbar);
        for (int i = 0; i < toolbar.getChildCount(); i++) {
            if (toolbar.getChildAt(i) instanceof ImageButton) toolbar.getChildAt(i).performClick();
        }
        assertTrue(system.waitFor(() -> system.current() == home, 5000));
    }
}
