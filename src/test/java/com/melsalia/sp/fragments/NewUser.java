/*
 * Drives the app through its real sign-up screens under Robolectric, with a fresh phone number for
 * each instance, so each test can stop at the step it checks. The steps build on one another.
 * openSignUp launches the app and leaves the login screen, and signUp fills that form and lands on
 * the OTP screen. verifyPhone then types the backend's code and reaches the finish-sign-up form,
 * and finishSignUp fills that form in the order its checks ask for. Every step hands on the View
 * it worked on, and waitFor asserts that the next screen is shown and resumed before anything is
 * typed into it.
 */
package com.melsalia.sp.fragments;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.TimePicker;

import androidx.fragment.app.Fragment;

import com.dpizarro.pinview.library.PinView;
import com.melsalia.sp.AndroidSystem;
import com.melsalia.sp.R;
import com.melsalia.sp.activities.MainActivity;
import com.melsalia.sp.activities.MapsActivity;
import com.melsalia.sp.activities.SelectServices;

import org.robolectric.RuntimeEnvironment;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.concurrent.atomic.AtomicInteger;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** A new user going through the sign-in screens from the app's start, for the sign-up tests. */
public class NewUser {
    /**
     * Seeded from the clock so numbers differ between test JVMs, then shared by every instance in
     * this one; with nanoTime ending in 457 the counter starts at 457000.
     */
    private static final AtomicInteger COUNT = new AtomicInteger((int) (System.nanoTime() % 1000) * 1000);

    public final AndroidSystem system = new AndroidSystem();
    /**
     * Always nine digits, inside the form's 9-or-10 digit rule; counter value 457001 gives
     * "940457001".
     */
    public final String phone = String.format("94%07d", COUNT.incrementAndGet());

    /** The fragment of this type once it is the screen shown in MainActivity. */
    public <T extends Fragment> T screen(Class<T> type) {
        Activity top = system.current();
        Fragment shown = top instanceof MainActivity ? ((MainActivity) top).getSupportFragmentManager().findFragmentById(R.id.frag_layout) : null;
        // Only a resumed fragment of the asked type counts, so a screen still being added, or one
        // already replaced, yields null.
        return type.isInstance(shown) && shown.isResumed() ? type.cast(shown) : null;
    }

    public <T extends Fragment> T waitFor(Class<T> type) {
        // The assertion message is the screen's class name, so a timeout tells which screen never
        // came; the screen is read again because the lambda's result is not kept.
        assertTrue(type.getSimpleName(), system.waitFor(() -> screen(type) != null, 30000));
        return screen(type);
    }

    public void fill(View form, int id, String text) {
        ((TextView) form.findViewById(id)).setText(text);
    }

    public String text(View form, int id) {
        return ((TextView) form.findViewById(id)).getText().toString();
    }

    public SignUpDetailsFragment openSignUp() {
        system.launch();
        // The login screen is waited for first because the sign-up link lives on it.
        waitFor(LoginAppFragment.class).getView().findViewById(R.id.textSignUp).performClick();
        return waitFor(SignUpDetailsFragment.class);
    }

    /** Signs up with a phone number and password only, and returns the OTP screen. */
    public OTPFragment signUp() {
        View form = openSignUp().getView();
        fill(form, R.id.input_phone_number, phone);
        fill(form, R.id.input_password, "secret1");
        fill(form, R.id.input_confirm_password, "secret1");
        form.findViewById(R.id.btn_sign_up).performClick();
        return waitFor(OTPFragment.class);
    }

    public void enterOtp(View otp, String code) {
        PinView pin = otp.findViewById(R.id.pinView);
        // Only the children at even positions 0, 2, 4 and 6 are filled, as the four digit boxes; a
        // shorter code blanks the rest, so "123" fills three boxes and leaves the fourth empty.
        for (int i = 0; i < 4; i++) {
            ((TextView) pin.getChildAt(2 * i)).setText(i < code.length() ? code.substring(i, i + 1) : "");
        }
    }

    /** Types the code that the backend texted and returns the finish-sign-up screen. */
    public UpdateDetailsFragment verifyPhone() {
        View otp = signUp().getView();
        enterOtp(otp, AndroidSystem.BACKEND.otp(phone));
        otp.findViewById(R.id.btn_proceed).performClick();
        return waitFor(UpdateDetailsFragment.class);
    }

    /** Answers the picker that the app started for a result last, as the picker app would: RESULT_OK and the file. */
    public void answerPick(File file) {
        Activity activity = system.current();
        // Robolectric hands back and removes the latest start-for-result intent, so each call
        // answers exactly one pick; passing its request code back routes the result to the code
        // that started it.
        int requestCode = shadowOf(activity).getNextStartedActivityForResult().requestCode;
        shadowOf(activity).callOnActivityResult(requestCode, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(file)));
    }

    public File file(String name, byte[] content) throws IOException {
        // Written in the current activity's external cache dir; a later file with the same name
        // overwrites this one.
        File file = new File(system.current().getExternalCacheDir(), name);
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(content);
        }
        return file;
    }

    public File jpeg(String name) throws IOException {
        ByteArrayOutputStream jpeg = new ByteArrayOutputStream();
        // A blank 120 by 80 image at quality 90; a decodable JPEG is all that is needed, not its
        // content.
        Bitmap.createBitmap(120, 80, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, jpeg);
        return file(name, jpeg.toByteArray());
    }

    /** A location fix, as the device's GPS would give it. */
    public void locateAt(double lat, double lng) {
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(lat);
        fix.setLongitude(lng);
        fix.setTime(System.currentTimeMillis());
        // The fix goes through the shadow LocationManager to its registered listeners; the wait
        // after it never meets its condition, so it only lets them run for 300 ms.
        shadowOf((LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE)).simulateLocation(fix);
        system.waitFor(() -> false, 300);
    }

    /** Taps an address field and waits until the map it opens has found the expected address. */
    public MapsActivity openMap(View addressField, String expected) {
        addressField.performClick();
        // Holds until MapsActivity is on top and its search field contains the expected text;
        // nothing in the calling form is read here.
        assertTrue(system.waitFor(() -> system.current() instanceof MapsActivity
                && text(system.current().findViewById(android.R.id.content), R.id.edt_search).contains(expected), 20000));
        return (MapsActivity) system.current();
    }

    /** On finish sign-up: a photo from the gallery; the first tap asks for camera and storage access. */
    public void pickProfilePhoto(View form) throws IOException {
        form.findViewById(R.id.img_profile).performClick();
        // The pause lets the answer to the permission request come back before the second tap.
        system.waitFor(() -> false, 500);
        form.findViewById(R.id.img_profile).performClick();
        // The second tap opens a dialog, and its btnCancel button is the one tapped before the
        // pick is answered, as with the document slots on sign-up.
        system.dialog().findViewById(R.id.btnCancel).performClick();
        answerPick(jpeg("me.jpg"));
        system.waitFor(() -> false, 1000);
    }

    /** The address where the device is (Lideta, in Addis Ababa), picked on the map. */
    public void pickAddress(View form) {
        // The fix comes first so the map opened next already has the device position to work from.
        locateAt(9.0100, 38.7350);
        openMap(form.findViewById(R.id.input_address), "Lideta").findViewById(R.id.btn_add_address).performClick();
        // The form shows the address only after the map closes, so this waits for it rather than
        // reading it at once.
        assertTrue(system.waitFor(() -> text(form, R.id.input_address).startsWith("Lideta"), 10000));
    }

    /** The rows of the catalogue, once Select services shows it. */
    public ViewGroup services() {
        // More than one child counts as loaded, so the row index a caller passes must fall within
        // the rows that have arrived by then.
        assertTrue(system.waitFor(() -> system.current() instanceof SelectServices
                && ((ViewGroup) system.current().findViewById(R.id.containerRl)).getChildCount() > 1, 20000));
        return system.current().findViewById(R.id.containerRl);
    }

    /** Opens Select services from the form, ticks the row at this place in the list and taps DONE. */
    public void pickService(View form, int row) {
        form.findViewById(R.id.input_service_provided).performClick();
        ViewGroup rows = services();
        rows.getChildAt(row).performClick();
        // The name is read from the ticked row so the form field can be compared with it after
        // DONE; only one row is ticked, so the field should hold just that name.
        String name = text(rows.getChildAt(row), R.id.name);
        system.current().findViewById(R.id.btnOk).performClick();
        assertTrue(system.waitFor(() -> text(form, R.id.input_service_provided).equals(name), 10000));
    }

    /** Picks a start (at :00) and an end (at :30) in the operating-hours picker and taps OK. */
    public void pickHours(View form, int start, int end) {
        // The activity is kept before the tap because the picker is looked up through its
        // framework FragmentManager under the tag "Timepickerdialog", not through the support one
        // that holds the screens.
        Activity main = system.current();
        form.findViewById(R.id.input_operating_hours).performClick();
        // Idling the main looper lets the dialog fragment attach and lay out before its views are
        // read.
        shadowOf(Looper.getMainLooper()).idle();
        // The picker shows From, the start time, To, the end time, then Cancel and OK.
        ViewGroup content = (ViewGroup) ((ViewGroup) main.getFragmentManager().findFragmentByTag("Timepickerdialog").getView()).getChildAt(0);
        // Children 1 and 3 of the content wrap the two pickers, and child 4 holds the buttons,
        // where index 1 is OK.
        TimePicker from = (TimePicker) ((ViewGroup) content.getChildAt(1)).getChildAt(0);
        TimePicker to = (TimePicker) ((ViewGroup) content.getChildAt(3)).getChildAt(0);
        // With start 8 and end 17 this sets 08:00 and 17:30, which the form shows as "08:00 AM -
        // 05:30 PM".
        from.setHour(start);
        from.setMinute(0);
        to.setHour(end);
        to.setMinute(30);
        ((ViewGroup) content.getChildAt(4)).getChildAt(1).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Signs up, verifies the phone and finishes sign-up with a photo, an address, a service and hours. */
    public void finishSignUp() throws IOException {
        // The steps follow the order in which the form reports missing fields: photo, name,
        // address, service, then hours.
        View form = verifyPhone().getView();
        pickProfilePhoto(form);
        fill(form, R.id.input_name, "Abebe Kebede");
        pickAddress(form);
        pickService(form, 3);
        pickHours(form, 8, 17);
        form.findViewById(R.id.btn_sign_up).performClick();
        waitFor(SentForReviewFragment.class);
    }
}
