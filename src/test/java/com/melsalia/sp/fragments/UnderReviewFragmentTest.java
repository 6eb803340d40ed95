/*
 * Signs in a provider whose phone and services are done but not yet approved, and checks the
 * under-review notice. It then checks that Back leads to the login screen and then closes the app.
 */
package com.melsalia.sp.fragments;

import android.widget.TextView;

import com.melsalia.sp.AndroidSystem;
import com.melsalia.sp.R;
import com.melsalia.sp.activities.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static com.melsalia.sp.fragments.SignInHelp.screen;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class UnderReviewFragmentTest {

    @Test
    public void accountAwaitingReviewSeesTheNoticeAndBackLeadsOut() throws Exception {
        String phone = SignInHelp.provider(true, true, false);
        AndroidSystem system = new AndroidSystem();
        MainActivity main = SignInHelp.launchToLogin(system);
        SignInHelp.signIn(system, phone, "secret1");
        assertTrue(system.waitFor(() -> "UnderReviewFragment".equals(screen(system)), 15000));
        assertEquals("Your account is under verification by Admin. You will be notified soon.",
                ((TextView) main.findViewById(R.id.underReviewLbl)).getText().toString());

        // The first Back returns to the login screen, and the second finishes MainActivity,
        // leaving no current activity.
        main.onBackPressed();
        assertTrue(system.waitFor(() -> "LoginAppFragment".equals(screen(system)), 5000));
        main.onBackPressed();
        assertTrue(system.waitFor(() -> system.current() == null, 5000));
    }
}
