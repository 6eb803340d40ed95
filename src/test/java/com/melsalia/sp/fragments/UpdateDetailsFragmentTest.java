/*
 * Walks the finish-sign-up form step by step. With a field missing, each tap on the sign-up button
 * names that field, and an end time before the start is refused. A full form saves the profile and
 * leads to the review screen.
 */
package com.melsalia.sp.fragments;

import android.view.View;

import com.melsalia.sp.R;
import com.melsalia.sp.models.userdata.UserDetails;
import com.melsalia.sp.utils.CommonData;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class UpdateDetailsFragmentTest {

    /**
     * Taps the button and expects this dialog message at once, then dismisses it so the next check
     * starts with no dialog.
     */
    private static void proceedSays(NewUser user, View form, String message) {
        form.findViewById(R.id.btn_sign_up).performClick();
        assertEquals(message, user.system.dialogMessage());
        user.system.dialog().dismiss();
    }

    /** Each missing field is asked for in turn; an end time before the start is refused. */
    @Test
    public void finishingSignUpSavesTheProfileAndSendsItForReview() throws Exception {
        NewUser user = new NewUser();
        View form = user.verifyPhone().getView();
        proceedSays(user, form, "Please choose profile image first.");
        user.pickProfilePhoto(form);
        proceedSays(user, form, "Please enter your name first.");
        user.fill(form, R.id.input_name, "Abebe Kebede");
        proceedSays(user, form, "Please choose your address first.");
        user.pickAddress(form);
        proceedSays(user, form, "Please choose services first.");
        user.pickService(form, 3);
        proceedSays(user, form, "Please choose operating hours.");

        // 18:00 to 09:30 ends before it starts, so the app refuses it and clears the field, and
        // the hours are asked for again.
        user.pickHours(form, 18, 9);
        assertEquals("Please enter valid operating hours.", user.system.dialogMessage());
        user.system.dialog().dismiss();
        assertEquals("", user.text(form, R.id.input_operating_hours));
        proceedSays(user, form, "Please choose operating hours.");
        user.pickHours(form, 8, 17);
        assertEquals("08:00 AM - 05:30 PM", user.text(form, R.id.input_operating_hours));

        user.fill(form, R.id.input_description, "Dish installation and repairs.");
        form.findViewById(R.id.radio_terms).performClick();
        form.findViewById(R.id.btn_sign_up).performClick();
        user.waitFor(SentForReviewFragment.class);

        UserDetails saved = CommonData.getLoginData().getData().getUserDetails();
        assertEquals("Abebe Kebede", saved.getName());
        assertEquals("Dish installation and repairs.", saved.getDescription());
        assertTrue(saved.getAddress().getLocation().startsWith("Lideta"));
        assertEquals(1, saved.getServices().size());
        // One service, because pickService ticks only row 3; the saved rate is checked as 200.
        assertEquals(200.0, saved.getServices().get(0).getHourlyRate(), 0);
        assertNotNull(saved.getOperatingHours().getStart());
        assertNotNull(saved.getProfilePicURL().getOriginal());
        // A freshly finished account is still unapproved.
        assertFalse(saved.getAdminVerified());
    }
}
