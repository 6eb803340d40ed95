/*
 * Walks the forgot-password form from the login screen through three emails. A malformed one is
 * rejected locally. An unregistered one is rejected by the backend and left in the field. A
 * registered one gets a temporary password mail and an emptied field. The account is registered
 * through the API with a unique email.
 */
package com.melsalia.sp.fragments;

import android.view.View;
import android.widget.TextView;

import com.melsalia.sp.AndroidSystem;
import com.melsalia.sp.ProviderApi;
import com.melsalia.sp.R;
import com.melsalia.sp.activities.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static com.melsalia.sp.fragments.SignInHelp.awaitMessage;
import static com.melsalia.sp.fragments.SignInHelp.screen;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class ForgotPasswordFragmentTest {

    @Test
    public void knownEmailGetsATemporaryPassword() throws Exception {
        // newPhone supplies a unique string, so the email is unique per run.
        String email = "p" + ProviderApi.newPhone() + "@example.com";
        ProviderApi.call("POST", "register", null, "countryCode", "+251", "phoneNo", ProviderApi.newPhone(), "password", "secret1", "email", email);
        AndroidSystem system = new AndroidSystem();
        MainActivity main = SignInHelp.launchToLogin(system);
        main.findViewById(R.id.textForgotPassword).performClick();
        assertTrue(system.waitFor(() -> "ForgotPasswordFragment".equals(screen(system)), 5000));
        // The form is the view of the fragment now in frag_layout, and its fields are used for all
        // three attempts.
        View form = main.getSupportFragmentManager().findFragmentById(R.id.frag_layout).getView();
        TextView field = form.findViewById(R.id.input_email);

        field.setText("someone@");
        form.findViewById(R.id.btnProceed).performClick();
        assertEquals("Please enter valid email.", awaitMessage(system));
        // After a one-second pause the same message still shows, meaning no server reply replaced
        // it.
        system.waitFor(() -> false, 1000);
        assertEquals("nothing sent", "Please enter valid email.", system.dialogMessage());
        system.dialog().dismiss();

        // The prefix keeps the address well formed but unregistered.
        field.setText("nobody" + email);
        form.findViewById(R.id.btnProceed).performClick();
        assertEquals("No account is registered with this email.", awaitMessage(system));
        assertEquals("nobody" + email, field.getText().toString());
        system.dialog().dismiss();

        field.setText(email);
        form.findViewById(R.id.btnProceed).performClick();
        assertEquals("A temporary password has been sent to your email.", awaitMessage(system));
        assertEquals("", field.getText().toString());
        // The backend records sent mail, and a last mail for the address shows one went out.
        assertNotNull(AndroidSystem.BACKEND.lastMail(email));
    }
}
