/*
 * Drives the change-password screen under Robolectric against the test backend. Each test signs a
 * provider in, fills the three password fields through save and checks the text of the dialog the
 * screen shows. ProfileActivityTest.saved then asks the backend which password really signs in, so
 * each test checks both what the screen says and what the server holds.
 */
package com.melsalia.sp.activities;

import android.app.Activity;
import android.widget.EditText;

import com.melsalia.sp.AndroidSystem;
import com.melsalia.sp.ProviderApi;
import com.melsalia.sp.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class ChangePasswordActivityTest {

    /**
     * Types the three fields, clicks save and returns the dialog's message. It then presses OK so
     * the next call starts from the same screen, which the second test relies on when it calls
     * save six times on one activity. A dialog must follow every save, or system.dialog() has
     * nothing to click.
     */
    private static String save(AndroidSystem system, Activity screen, String oldPassword, String newPassword, String confirmation) {
        ((EditText) screen.findViewById(R.id.input_old_password)).setText(oldPassword);
        ((EditText) screen.findViewById(R.id.input_new_password)).setText(newPassword);
        ((EditText) screen.findViewById(R.id.input_confirm_password)).setText(confirmation);
        screen.findViewById(R.id.btn_save).performClick();
        String message = ProfileActivityTest.dialogText(system);
        system.dialog().findViewById(R.id.btnOk).performClick();
        return message;
    }

    @Test
    public void rightOldPasswordChangesItAndTheNewOneSignsIn() throws Exception {
        AndroidSystem system = new AndroidSystem();
        String phone = ProviderApi.newPhone();
        ProfileActivityTest.signIn(system, phone, "secret1");
        ProfileActivity profile = ProfileActivityTest.openProfile(system);
        profile.findViewById(R.id.btn_change_password).performClick();
        // The profile's change-password button opens ChangePasswordActivity on top of the profile;
        // the activity gets up to ten seconds to come to the front.
        assertTrue(system.waitFor(() -> system.current() instanceof ChangePasswordActivity, 10000));

        assertEquals("Password has been changed successfully.", save(system, system.current(), "secret1", "better2", "better2"));
        // Success returns to the very same profile instance, so the change screen closes rather
        // than opening a new profile.
        assertTrue(system.waitFor(() -> system.current() == profile, 10000));
        // Both directions are checked: the new password must sign in and the old one must not.
        assertNotNull(ProfileActivityTest.saved(phone, "better2"));
        assertNull(ProfileActivityTest.saved(phone, "secret1"));
    }

    @Test
    public void eachBadFieldShowsItsDialogAndAWrongOldPasswordTheBackendsMessage() throws Exception {
        AndroidSystem system = new AndroidSystem();
        String phone = ProviderApi.newPhone();
        ProfileActivityTest.signIn(system, phone, "secret1");
        Activity screen = system.open(ChangePasswordActivity.class);
        // Each input breaks exactly one rule, so the message shows which check fired: empty old,
        // empty new, old under 6, new under 6, then a mismatch. For example "short" has 5
        // characters and trips only the old-password length rule.
        assertEquals("Please enter the old password.", save(system, screen, "", "better2", "better2"));
        assertEquals("Please enter a new password.", save(system, screen, "secret1", "", ""));
        assertEquals("Old Password must be at least 6 characters long.", save(system, screen, "short", "better2", "better2"));
        assertEquals("New Password must be at least 6 characters long.", save(system, screen, "secret1", "bet", "bet"));
        assertEquals("New Password and Confirm Password should be the same.", save(system, screen, "secret1", "better2", "better3"));
        // "wrong12" passes every local check (7 characters, new fields matching), so only the
        // backend can reject it, and its message is shown as sent.
        assertEquals("The old password is incorrect.", save(system, screen, "wrong12", "better2", "better2"));
        // After all six failures the same screen is still in front and the original password still
        // signs in, so no attempt changed anything.
        assertTrue(system.current() == screen);
        assertNotNull(ProfileActivityTest.saved(phone, "secret1"));
    }
}
