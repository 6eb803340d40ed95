/*
 * Drives the provider profile screen under Robolectric against the test backend. Each test
 * registers and verifies a provider through ProviderApi calls, then stores that login so the
 * launched app opens on Home, and reaches the profile from the drawer. Static helpers read and
 * type into views, walk a view tree for widgets of one class, answer the hours picker and the
 * gallery, and return a dialog's text once it appears. Results are checked on screen and by
 * signing in to the backend again, so each test sees what was actually stored, including whether
 * admin verification survived.
 */
package com.melsalia.sp.activities;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.TimePicker;

import androidx.appcompat.widget.Toolbar;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.melsalia.sp.AndroidSystem;
import com.melsalia.sp.R;
import com.melsalia.sp.models.custom.CustomAddress;
import com.melsalia.sp.models.custom.CustomLatLong;
import com.melsalia.sp.models.userdata.LoginData;
import com.melsalia.sp.utils.CommonData;
import com.melsalia.sp.utils.CommonUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import static com.melsalia.sp.AndroidSystem.BACKEND;
import static com.melsalia.sp.ProviderApi.answer;
import static com.melsalia.sp.ProviderApi.call;
import static com.melsalia.sp.ProviderApi.newPhone;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ProfileActivityTest {

    /** The account as the backend keeps it, read by signing in there; null when the password is refused. */
    static JsonObject saved(String phone, String password) throws Exception {
        JsonObject answer = answer("POST", "login", null, "countryCode", "+251", "phoneNo", phone, "password", password);
        // Returns only the userDetails object, so callers read name, email, address,
        // operating_hours, services, profilePicURL and adminVerified directly from it.
        return answer.has("data") ? answer.getAsJsonObject("data").getAsJsonObject("userDetails") : null;
    }

    /** Whether the sign-in screens show the fragment under this tag. */
    private static boolean shows(AndroidSystem system, String tag) {
        // Both conditions must hold at the same moment: MainActivity is on top and its support
        // fragment manager holds a fragment under the tag. The wait is 10 s.
        return system.waitFor(() -> system.current() instanceof MainActivity
                && ((MainActivity) system.current()).getSupportFragmentManager().findFragmentByTag(tag) != null, 10000);
    }

    /**
     * A provider who signed up, verified the phone, finished sign-up with one service and was
     * verified by the admin, signed in on this device: the app launched, on Home.
     */
    static void signIn(AndroidSystem system, String phone, String password) throws Exception {
        // One array serves both register and login, so both calls send the same country code,
        // phone and password.
        String[] login = {"countryCode", "+251", "phoneNo", phone, "password", password};
        // The access token from registration is sent with the next two calls.
        String token = call("POST", "register", null, login).getAsJsonObject("data").get("accessToken").getAsString();
        // Confirms the phone with the code that BACKEND holds for this number.
        call("PUT", "verifyOTP", token, "OTP", BACKEND.otp(phone));
        // Completes sign-up with name, email, address, hours of 06:00 to 15:00 in UTC (the Z
        // suffix) and one cleaning service at 150 an hour. The email is built from the phone, so
        // two providers with different phones never share an email.
        call("POST", "updateServiceProvider", token, "name", "Hana Tesfaye", "email", phone + "@mail.et",
                "address", "{\"location\":\"Bole, Addis Ababa\",\"locationLat\":8.99,\"locationLong\":38.79}",
                "operating_hours", "{\"start\":\"2020-01-01T06:00:00.000Z\",\"end\":\"2020-01-01T15:00:00.000Z\"}",
                "services", "[{\"service_id\":\"svc-cleaning\",\"hourly_rate\":150}]");
        // Admin verification is applied last. The tests later assert that an accepted edit clears
        // it and that a refused edit leaves it set.
        BACKEND.verifyProvider(phone);
        // The login answer is stored as the app's saved session before launch. This is why launch
        // is expected to end on HomeActivity rather than on the sign-in screens.
        CommonData.saveLoginData(new Gson().fromJson(call("POST", "login", null, login), LoginData.class));
        system.launch();
        assertTrue(system.waitFor(() -> system.current() instanceof HomeActivity, 30000));
    }

    /** Home's drawer entry opens the profile. */
    static ProfileActivity openProfile(AndroidSystem system) {
        // Works only while Home is the current activity, because the click goes to that screen's
        // menuProfile view.
        system.current().findViewById(R.id.menuProfile).performClick();
        assertTrue(system.waitFor(() -> system.current() instanceof ProfileActivity, 10000));
        return (ProfileActivity) system.current();
    }

    /**
     * Works for EditText too, since EditText is a TextView, and returns the text as a plain
     * String.
     */
    static String text(Activity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    private static void type(Activity screen, int id, String text) {
        ((EditText) screen.findViewById(id)).setText(text);
    }

    /**
     * Fails the test if no dialog message appears within 10 s. Otherwise it returns the message,
     * so the caller can assert it and then dismiss the dialog through system.dialog().
     */
    static String dialogText(AndroidSystem system) {
        assertTrue(system.waitFor(() -> system.dialogMessage() != null, 10000));
        return system.dialogMessage();
    }

    /**
     * Edit mode is reached through the toolbar menu item with id action_terms. The first test
     * shows that afterwards the Save button becomes visible.
     */
    private static void edit(ProfileActivity profile) {
        ((Toolbar) profile.findViewById(R.id.toolbar)).getMenu().performIdentifierAction(R.id.action_terms, 0);
    }

    /**
     * Pre-order depth-first walk: root is added first if it is a cls, then every descendant in
     * child order. The same list is filled and returned. Recursion stops at views that are not
     * ViewGroups. With two TimePickers, the one earlier in the tree comes first.
     */
    private static <T extends View> List<T> views(View root, Class<T> cls, List<T> found) {
        if (cls.isInstance(root)) found.add(cls.cast(root));
        for (int i = 0; root instanceof ViewGroup && i < ((ViewGroup) root).getChildCount(); i++) {
            views(((ViewGroup) root).getChildAt(i), cls, found);
        }
        return found;
    }

    /** Picks a range in the operating-hours picker and taps OK. */
    private static void pickHours(AndroidSystem system, ProfileActivity profile, int start, int end) {
        profile.findViewById(R.id.input_operating_hours).performClick();
        // The picker is a platform fragment, so it is looked up through getFragmentManager under
        // the tag Timepickerdialog, not through the support manager.
        assertTrue(system.waitFor(() -> profile.getFragmentManager().findFragmentByTag("Timepickerdialog") != null, 5000));
        View picker = profile.getFragmentManager().findFragmentByTag("Timepickerdialog").getView();
        // Assumes exactly two TimePickers in tree order: index 0 sets the start and index 1 the
        // end.
        List<TimePicker> times = views(picker, TimePicker.class, new ArrayList<>());
        times.get(0).setHour(start);
        times.get(0).setMinute(0);
        times.get(1).setHour(end);
        // The end minute is always 30 and the start minute 0. So pickHours(7, 17) gives 07:00 to
        // 17:30, which the first test reads back as 17 * 60 + 30 = 1050 minutes.
        times.get(1).setMinute(30);
        for (android.widget.Button b : views(picker, android.widget.Button.class, new ArrayList<>())) {
            // Buttons are matched by their label against the platform OK string, since the tree
            // walk gives no ids to tell them apart.
            if (b.getText().toString().equals(profile.getString(android.R.string.ok))) b.performClick();
        }
        // The condition never holds, so this call runs for its full 300 ms before the caller reads
        // the chosen range or a refusal dialog.
        system.waitFor(() -> false, 300);
    }

    /** Answers the gallery as the gallery app would, with a small PNG file. */
    private static void pickPhoto(AndroidSystem system, ProfileActivity profile) throws Exception {
        profile.findViewById(R.id.view_edit_image).performClick();
        if (system.dialog() == null) {
            // The first tap asks for storage and camera; the next one offers the chooser.
            system.waitFor(() -> false, 500);
            profile.findViewById(R.id.view_edit_image).performClick();
        }
        assertEquals("Choose image via...", dialogText(system));
        // On this chooser dialog, btnCancel leads to the gallery: the next started activity is
        // then asserted to be an ACTION_GET_CONTENT request.
        system.dialog().findViewById(R.id.btnCancel).performClick();
        // peek reads the pending request without removing it, and gives the request code that the
        // result must carry back.
        ShadowActivity.IntentForResult gallery = shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivityForResult();
        assertEquals(Intent.ACTION_GET_CONTENT, gallery.intent.getAction());
        // A real 40 x 40 PNG in the app cache gives the result URI a readable file for the profile
        // to load.
        File png = new File(profile.getCacheDir(), "face.png");
        Bitmap bitmap = Bitmap.createBitmap(40, 40, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(0xFF3366CC);
        try (FileOutputStream out = new FileOutputStream(png)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        // The gallery's answer is delivered by calling onActivityResult with the same request
        // code, RESULT_OK and a file URI.
        profile.onActivityResult(gallery.requestCode, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(png)));
        File chosen = new File(profile.getFilesDir(), "imagechooser");
        // The pick counts as processed once a name containing _thumb.jpg shows up under
        // files/imagechooser. list() is null while that directory does not exist, which is why the
        // null check comes first.
        assertTrue(system.waitFor(() -> chosen.list() != null && String.join(",", chosen.list()).contains("_thumb.jpg"), 10000));
        system.waitFor(() -> false, 500);
    }

    @Test
    public void editAndSaveSendsTheChangesAndLeadsToUnderReview() throws Exception {
        AndroidSystem system = new AndroidSystem();
        String phone = newPhone();
        signIn(system, phone, "secret1");
        ProfileActivity profile = openProfile(system);
        // Before any edit, the screen shows the values that signIn registered, and the phone
        // matches the number it registered with.
        assertEquals("Hana Tesfaye", text(profile, R.id.input_profile_name));
        assertEquals("Bole, Addis Ababa", text(profile, R.id.input_address));
        assertEquals(phone, text(profile, R.id.input_profile_phone_number));
        assertEquals(View.GONE, profile.findViewById(R.id.btn_save).getVisibility());
        assertFalse(profile.findViewById(R.id.input_profile_name).isFocusable());

        edit(profile);
        assertEquals(View.VISIBLE, profile.findViewById(R.id.btn_save).getVisibility());
        type(profile, R.id.input_profile_name, "Hana Bekele");
        type(profile, R.id.input_profile_email, "hana" + phone + "@mail.et");
        // Tapping the address opens MapsActivity. The test sets an OK result carrying a
        // CustomAddress and finishes it, and the profile then shows that location as the address.
        profile.findViewById(R.id.input_address).performClick();
        assertTrue(system.waitFor(() -> system.current() instanceof MapsActivity, 10000));
        system.current().setResult(Activity.RESULT_OK, new Intent().putExtra("address",
                new CustomAddress("Piassa, Addis Ababa", new CustomLatLong(9.03, 38.75), 14f)));
        system.current().finish();
        // The == check expects the same ProfileActivity instance back on top, so the edits typed
        // earlier are still in its fields.
        assertTrue(system.waitFor(() -> system.current() == profile, 10000));
        assertEquals("Piassa, Addis Ababa", text(profile, R.id.input_address));
        pickHours(system, profile, 7, 17);
        pickPhoto(system, profile);

        profile.findViewById(R.id.btn_save).performClick();
        // Save first warns that the account will lose verification. The update is sent only after
        // OK on this warning.
        assertTrue(dialogText(system).startsWith("After updating profile your account will be unverified"));
        system.dialog().findViewById(R.id.btnOk).performClick();
        assertEquals("Profile has been updated successfully.", dialogText(system));
        system.dialog().findViewById(R.id.btnOk).performClick();
        // Once the success dialog is dismissed, the app shows MainActivity's UnderReviewFragment.
        assertTrue(shows(system, "UnderReviewFragment"));
        JsonObject saved = saved(phone, "secret1");
        assertEquals("Hana Bekele", saved.get("name").getAsString());
        assertEquals("hana" + phone + "@mail.et", saved.get("email").getAsString());
        assertEquals("Piassa, Addis Ababa", saved.getAsJsonObject("address").get("location").getAsString());
        // The stored end time is parsed and compared as minutes of the day in the default time
        // zone. Picking 17:30 gives 1050.
        Calendar end = Calendar.getInstance();
        end.setTime(CommonUtils.getFormattedDateObject(saved.getAsJsonObject("operating_hours").get("end").getAsString()));
        assertEquals(17 * 60 + 30, end.get(Calendar.HOUR_OF_DAY) * 60 + end.get(Calendar.MINUTE));
        assertTrue(saved.getAsJsonObject("profilePicURL").get("original").getAsString().endsWith("_thumb.jpg"));
        // The accepted edit cleared the admin verification that signIn had set.
        assertFalse(saved.get("adminVerified").getAsBoolean());
    }

    @Test
    public void changedServicesAreSentAndLeadToUnderReview() throws Exception {
        AndroidSystem system = new AndroidSystem();
        String phone = newPhone();
        signIn(system, phone, "secret1");
        openProfile(system).findViewById(R.id.btn_select_services).performClick();
        // Waits until SelectServices is on top and the categories cache is filled, before
        // searching its rows.
        assertTrue(system.waitFor(() -> system.current() instanceof SelectServices && CommonData.getCategoriesData() != null, 20000));
        ViewGroup rows = system.current().findViewById(R.id.containerRl);
        for (TextView name : views(rows, TextView.class, new ArrayList<>())) {
            // The row is clicked through the name's grandparent, the view two levels above the
            // matching TextView.
            if (name.getText().toString().equals("Dish Installation")) ((View) name.getParent().getParent()).performClick();
        }
        system.current().findViewById(R.id.btnOk).performClick();
        assertTrue(dialogText(system).startsWith("After updating profile your account will be unverified"));
        system.dialog().findViewById(R.id.btnOk).performClick();
        assertEquals("Selected services has been updated successfully.", dialogText(system));
        system.dialog().findViewById(R.id.btnOk).performClick();
        assertTrue(shows(system, "UnderReviewFragment"));
        JsonObject saved = saved(phone, "secret1");
        // The one service from sign-up plus Dish Installation gives 2.
        assertEquals(2, saved.getAsJsonArray("services").size());
        assertFalse(saved.get("adminVerified").getAsBoolean());
    }

    @Test
    public void aChangedPhoneNumberLeadsToTheOtpScreenWithANewCode() throws Exception {
        AndroidSystem system = new AndroidSystem();
        String phone = newPhone();
        signIn(system, phone, "secret1");
        ProfileActivity profile = openProfile(system);
        edit(profile);
        String newPhone = newPhone();
        type(profile, R.id.input_profile_phone_number, newPhone);
        profile.findViewById(R.id.btn_save).performClick();
        // The warning is read here only to wait for it. Its wording is asserted in the other
        // tests.
        dialogText(system);
        system.dialog().findViewById(R.id.btnOk).performClick();
        assertEquals("Please verify your Phone Number.", dialogText(system));
        system.dialog().findViewById(R.id.btnOk).performClick();
        assertTrue(shows(system, "OTPFragment"));
        // The backend now holds a code for the new number, and the saved login records it as
        // newNumber.
        assertNotNull(BACKEND.otp(newPhone));
        assertEquals(newPhone, CommonData.getLoginData().getData().getUserDetails().getNewNumber());
    }

    @Test
    public void eachInvalidFieldShowsItsDialogAndSendsNothing() throws Exception {
        AndroidSystem system = new AndroidSystem();
        String phone = newPhone();
        signIn(system, phone, "secret1");
        ProfileActivity profile = openProfile(system);
        edit(profile);
        // With permissions refused, tapping the photo shows the grant-access dialog instead of the
        // image chooser.
        system.grantPermissions = false;
        profile.findViewById(R.id.view_edit_image).performClick();
        assertTrue(dialogText(system).startsWith("Please grant access to"));
        system.dialog().findViewById(R.id.btnCancel).performClick();
        // Each row holds name, phone, email and the expected message. The last phone has 8 digits,
        // one below the allowed 9 to 10.
        String[][] cases = {
                {"", phone, "a@mail.et", "Please enter your name first."},
                {"Hana", phone, "hana@mail", "Please enter valid email address."},
                {"Hana", "", "", "Please enter phone number first."},
                {"Hana", "91123456", "", "Phone number should be 9 or 10 digit long."},
        };
        for (String[] c : cases) {
            type(profile, R.id.input_profile_name, c[0]);
            type(profile, R.id.input_profile_phone_number, c[1]);
            type(profile, R.id.input_profile_email, c[2]);
            profile.findViewById(R.id.btn_save).performClick();
            assertEquals(c[3], dialogText(system));
            system.dialog().findViewById(R.id.btnOk).performClick();
        }
        // Puts the valid phone back, so the next Save passes the local checks and reaches the
        // backend.
        type(profile, R.id.input_profile_phone_number, phone);
        // The backend's refusal is shown as it words it.
        String other = newPhone();
        // Registers a second account that owns this email, so the backend refuses the profile's
        // switch to it.
        call("POST", "register", null, "countryCode", "+251", "phoneNo", other, "password", "secret1", "email", other + "@mail.et");
        type(profile, R.id.input_profile_email, other + "@mail.et");
        profile.findViewById(R.id.btn_save).performClick();
        dialogText(system);
        system.dialog().findViewById(R.id.btnOk).performClick();
        assertEquals("This email is already registered.", dialogText(system));
        system.dialog().findViewById(R.id.btnOk).performClick();
        // An end before the start is refused at once, and Save keeps refusing until a valid range.
        pickHours(system, profile, 18, 9);
        assertEquals("Please enter valid operating hours.", dialogText(system));
        system.dialog().findViewById(R.id.btnOk).performClick();
        // The refused range is not kept: the hours field is left empty.
        assertEquals("", text(profile, R.id.input_operating_hours));
        profile.findViewById(R.id.btn_save).performClick();
        assertEquals("Please enter valid operating hours.", dialogText(system));
        system.dialog().findViewById(R.id.btnOk).performClick();
        // None of the refused saves reached the backend: the name and the admin verification are
        // still what signIn left.
        JsonObject saved = saved(phone, "secret1");
        assertEquals("Hana Tesfaye", saved.get("name").getAsString());
        assertTrue(saved.get("adminVerified").getAsBoolean());
    }
}
