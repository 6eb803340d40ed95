/*
 * Checks the OTP screen against the backend's code. A short code and a wrong one are refused, a
 * resent code verifies the phone, and turning the phone during the check keeps both the screen and
 * the verified state.
 */
package com.melsalia.sp.fragments;

import android.view.View;

import com.melsalia.sp.AndroidSystem;
import com.melsalia.sp.R;
import com.melsalia.sp.utils.CommonData;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class OTPFragmentTest {

    @Test
    public void resentCodeVerifiesThePhoneAfterAShortAndAWrongOne() {
        NewUser user = new NewUser();
        View otp = user.signUp().getView();
        String first = AndroidSystem.BACKEND.otp(user.phone);

        // Three digits leave the fourth box empty, so the app asks for the OTP itself and sends
        // nothing.
        user.enterOtp(otp, "123");
        otp.findViewById(R.id.btn_proceed).performClick();
        assertEquals("Please enter OTP.", user.system.dialogMessage());
        user.system.dialog().dismiss();

        // Takes whichever of the two codes differs from the real one, so this code is sure to be
        // wrong.
        user.enterOtp(otp, first.equals("0000") ? "1111" : "0000");
        otp.findViewById(R.id.btn_proceed).performClick();
        assertTrue(user.system.waitFor(() -> "The verification code is not valid.".equals(user.system.dialogMessage()), 10000));
        user.system.dialog().dismiss();

        otp.findViewById(R.id.text_resend).performClick();
        assertTrue(user.system.waitFor(() -> "OTP has been sent successfully.".equals(user.system.dialogMessage()), 10000));
        user.system.dialog().dismiss();
        // The code is read again after the resend, since the backend may have issued a new one.
        user.enterOtp(otp, AndroidSystem.BACKEND.otp(user.phone));
        otp.findViewById(R.id.btn_proceed).performClick();
        user.waitFor(UpdateDetailsFragment.class);
        assertTrue(CommonData.getLoginData().getData().getUserDetails().getPhoneVerified());
    }

    @Test
    public void turningThePhoneWhileTheCodeIsCheckedKeepsTheCodeScreenAndTheVerifiedPhone() {
        NewUser user = new NewUser();
        View otp = user.signUp().getView();
        user.enterOtp(otp, AndroidSystem.BACKEND.otp(user.phone));
        otp.findViewById(R.id.btn_proceed).performClick();
        // Turning right after the tap makes the check finish while the activity is being rebuilt.
        user.system.turn();
        assertTrue(user.system.waitFor(() -> CommonData.getLoginData().getData().getUserDetails().getPhoneVerified(), 10000));
        // The extra second shows that the OTP screen stays, rather than merely not having been
        // replaced yet.
        user.system.waitFor(() -> false, 1000);
        assertNotNull(user.screen(OTPFragment.class));
    }
}
