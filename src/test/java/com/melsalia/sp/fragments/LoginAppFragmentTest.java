/*
 * Tests the login screen: where a sign-in goes by account state, the local field checks, and a
 * language switch that restarts the app with relabelled screens, including when no preference was
 * ever saved. SignInHelp supplies providers, launching to login, signing in and the current
 * fragment's name. launchedAgain recognises the restart as a different MainActivity instance with
 * its sign-in button present.
 */
package com.melsalia.sp.fragments;

import android.text.InputFilter;
import android.widget.Spinner;
import android.widget.TextView;

import com.melsalia.sp.AndroidSystem;
import com.melsalia.sp.ProviderApi;
import com.melsalia.sp.R;
import com.melsalia.sp.activities.HomeActivity;
import com.melsalia.sp.activities.MainActivity;
import com.melsalia.sp.utils.CommonData;
import com.melsalia.sp.utils.CommonUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static com.melsalia.sp.fragments.SignInHelp.awaitMessage;
import static com.melsalia.sp.fragments.SignInHelp.launchToLogin;
import static com.melsalia.sp.fragments.SignInHelp.provider;
import static com.melsalia.sp.fragments.SignInHelp.screen;
import static com.melsalia.sp.fragments.SignInHelp.signIn;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class LoginAppFragmentTest {

    @Test
    public void signInRoutesByAccountState() throws Exception {
        // Flags all false end on OTPFragment, true,false,false on UpdateDetailsFragment, and all
        // true on Home, as the sign-ins below show.
        String unverified = provider(false, false, false);
        String withoutServices = provider(true, false, false);
        String verified = provider(true, true, true);
        AndroidSystem system = new AndroidSystem();
        MainActivity main = launchToLogin(system);

        // A wrong password on a valid account only shows a message, leaving the login form in
        // place.
        signIn(system, verified, "wrong1");
        assertEquals("The password is incorrect.", awaitMessage(system));
        system.dialog().dismiss();

        signIn(system, unverified, "secret1");
        assertTrue(system.waitFor(() -> "OTPFragment".equals(screen(system)), 15000));
        // Back returns from each fragment to the login form, so the next sign-in uses the same
        // screen.
        main.onBackPressed();
        signIn(system, withoutServices, "secret1");
        assertTrue(system.waitFor(() -> "UpdateDetailsFragment".equals(screen(system)), 15000));
        main.onBackPressed();
        signIn(system, verified, "secret1");
        assertTrue(system.waitFor(() -> system.current() instanceof HomeActivity, 15000));
    }

    @Test
    public void fieldChecksShowTheirMessageAndSendNothing() {
        AndroidSystem system = new AndroidSystem();
        MainActivity main = launchToLogin(system);
        TextView phone = main.findViewById(R.id.input_phone_number);
        // The field's filter keeps letters and signs out as they are typed; the check behind it still holds.
        phone.setText("91-12a");
        // "91-12a" becomes "9112": the letter and the dash are dropped as typed.
        assertEquals("9112", phone.getText().toString());
        String unregistered = ProviderApi.newPhone();
        // Each row holds the phone, the password and the expected message. A number with "+" is
        // refused, and five characters are one short of the six required.
        String[][] cases = {{"", "secret1", "Please enter your phone number."},
                {"+" + unregistered, "secret1", "Please enter valid phone number."},
                {unregistered, "", "Please enter password."},
                {unregistered, "secre", "Password must be at least 6 characters long."}};
        for (String[] c : cases) {
            // Filters are removed before each case, so a "+" reaches the check unchanged.
            phone.setFilters(new InputFilter[0]);
            signIn(system, c[0], c[1]);
            assertEquals(c[2], awaitMessage(system));
            // The same message still showing after a one-second pause means no response arrived.
            system.waitFor(() -> false, 1000);
            assertEquals("nothing sent for " + c[2], c[2], system.dialogMessage());
            system.dialog().dismiss();
        }
    }

    @Test
    public void languageChoiceRestartsTheAppInThatLanguage() {
        AndroidSystem system = new AndroidSystem();
        MainActivity english = launchToLogin(system);
        ((Spinner) english.findViewById(R.id.selectLanguage)).setSelection(1);
        assertEquals("Changing language will restart the app.", awaitMessage(system));
        system.dialog().findViewById(R.id.btnOk).performClick();
        MainActivity amharic = launchedAgain(system, english);
        assertEquals("AM", CommonUtils.getLanguage());
        // After the restart the labels come from the AM translations, and the spinner reopens at
        // position 1.
        assertEquals("ይግቡ", ((TextView) amharic.findViewById(R.id.signInLbl)).getText().toString());
        assertEquals("ግባ", ((TextView) amharic.findViewById(R.id.btnSignIn)).getText().toString());
        assertEquals(1, ((Spinner) amharic.findViewById(R.id.selectLanguage)).getSelectedItemPosition());

        ((Spinner) amharic.findViewById(R.id.selectLanguage)).setSelection(0);
        assertEquals("ቋንቋ መቀየር መተግበሪያውን እንደገና ያስጀምረዋል።", awaitMessage(system));
        system.dialog().findViewById(R.id.btnOk).performClick();
        MainActivity back = launchedAgain(system, amharic);
        assertEquals("Sign In", ((TextView) back.findViewById(R.id.signInLbl)).getText().toString());
    }

    @Test
    public void loginScreenWithNoSavedPreferenceSignsInAndChangesLanguage() {
        String verified = provider(true, true, true);
        // The login screen brought back on its own (the process had ended), before any preference was saved.
        AndroidSystem system = new AndroidSystem();
        // Opening MainActivity directly skips Splash, so no preference is saved, yet sign-in
        // reaches Home and the language is EN.
        system.open(MainActivity.class);
        signIn(system, verified, "secret1");
        assertTrue(system.waitFor(() -> system.current() instanceof HomeActivity, 15000));
        assertEquals("EN", CommonUtils.getLanguage());

        // The session ends, which wipes what the app saved, and so does the process.
        CommonData.ClearData(RuntimeEnvironment.getApplication());
        AndroidSystem other = new AndroidSystem();
        assertNull(CommonData.getPreference());
        MainActivity main = other.open(MainActivity.class);
        ((Spinner) main.findViewById(R.id.selectLanguage)).setSelection(1);
        assertEquals("Changing language will restart the app.", awaitMessage(other));
        other.dialog().findViewById(R.id.btnOk).performClick();
        // The language change still works with no preference saved and leaves AM set.
        launchedAgain(other, main);
        assertEquals("AM", CommonUtils.getLanguage());
    }

    /** The app restarted (ProcessPhoenix starts Splash in a cleared task), back on a new login screen. */
    private static MainActivity launchedAgain(AndroidSystem system, MainActivity before) {
        // Compared by identity with the old screen, since both are MainActivity. The sign-in
        // button being found shows the new layout is inflated.
        assertTrue(system.waitFor(() -> system.current() != before && system.current() instanceof MainActivity
                && system.current().findViewById(R.id.btnSignIn) != null, 30000));
        return (MainActivity) system.current();
    }
}
