package com.melsalia.sp.fragments;

import android.app.Activity;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;
import android.widget.TimePicker;

import androidx.fragment.app.Fragment;

import com.melsalia.sp.AndroidSystem;
import com.melsalia.sp.R;
import com.melsalia.sp.activities.MainActivity;
import com.melsalia.sp.activities.MapsActivity;
import com.melsalia.sp.activities.SelectServices;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** A new user going through the sign-in screens from the app's start, for the tests of jobs 5 to 9. */
public class NewUser {
    private static final AtomicInteger COUNT = new AtomicInteger((int) (System.nanoTime() % 1000) * 1000);

    public final AndroidSystem system = new AndroidSystem();
    public final String phone = String.format("94%07d", COUNT.incrementAndGet());

    /** The fragment of this type once it is the screen shown in MainActivity. */
    public <T extends Fragment> T screen(Class<T> type) {
        Activity top = system.current();
        if (!(top instanceof MainActivity)) return null;
        Fragment shown = ((MainActivity) top).getSupportFragmentManager().findFragmentById(R.id.frag_layout);
        return type.isInstance(shown) && shown.isResumed() ? type.cast(shown) : null;
    }

    public <T extends Fragment> T waitFor(Class<T> type) {
        assertTrue(type.getSimpleName(), system.waitFor(() -> screen(type) != null, 30000));
        return screen(type);
    }

    public SignUpDetailsFragment openSignUp() {
        system.launch();
        waitFor(LoginAppFragment.class).getView().findViewById(R.id.textSignUp).performClick();
        return waitFor(SignUpDetailsFragment.class);
    }

    public void fill(View form, int id, String text) {
        ((TextView) form.findViewById(id)).setText(text);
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

    /** Types the code that the backend texted and returns the finish-sign-up screen. */
    public UpdateDetailsFragment verifyPhone() {
        View otp = signUp().getView();
        enterOtp(otp, AndroidSystem.BACKEND.otp(phone));
        otp.findViewById(R.id.btn_proceed).performClick();
        return waitFor(UpdateDetailsFragment.class);
    }

    public void enterOtp(View otp, String code) {
        com.dpizarro.pinview.library.PinView pin = otp.findViewById(R.id.pinView);
        for (int i = 0; i < 4; i++) {
            ((TextView) pin.getChildAt(2 * i)).setText(i < code.length() ? code.substring(i, i + 1) : "");
        }
    }

    /** A location fix, as the device's GPS would give it. */
    public void locateAt(double lat, double lng) {
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(lat);
        fix.setLongitude(lng);
        fix.setAccuracy(5);
        fix.setTime(System.currentTimeMillis());
        LocationManager manager = (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
        shadowOf(manager).simulateLocation(fix);
        system.waitFor(() -> false, 300);
    }

    /** Taps an address field and waits until the map it opens has found the address there. */
    public MapsActivity openMap(View addressField, String expected) {
        addressField.performClick();
        assertTrue(system.waitFor(() -> system.current() instanceof MapsActivity
                && ((TextView) system.current().findViewById(R.id.edt_search)).getText().toString().contains(expected), 20000));
        return (MapsActivity) system.current();
    }

    /** On finish sign-up: the photo from the gallery; the first tap asks for camera and storage access. */
    public void pickProfilePhoto(View form) throws IOException {
        Activity main = system.current();
        form.findViewById(R.id.img_profile).performClick();
        system.waitFor(() -> false, 500);
        form.findViewById(R.id.img_profile).performClick();
        system.dialog().findViewById(R.id.btnCancel).performClick();
        answerPick(main, shadowOf(main).getNextStartedActivityForResult(), jpeg("me.jpg"));
        system.waitFor(() -> false, 1000);
    }

    /** The address where the device is (in Addis Ababa's Lideta), picked on the map. */
    public void pickAddress(View form) {
        locateAt(9.0100, 38.7350);
        openMap(form.findViewById(R.id.input_address), "Lideta").findViewById(R.id.btn_add_address).performClick();
        assertTrue(system.waitFor(() -> ((TextView) form.findViewById(R.id.input_address)).getText().toString().startsWith("Lideta"), 10000));
    }

    /** Opens Select services from the form, ticks the row at this place in the list, and returns its name after DONE. */
    public String pickService(View form, int row) {
        form.findViewById(R.id.input_service_provided).performClick();
        ViewGroup rows = services();
        rows.getChildAt(row).performClick();
        String name = ((TextView) rows.getChildAt(row).findViewById(R.id.name)).getText().toString();
        system.current().findViewById(R.id.btnOk).performClick();
        assertTrue(system.waitFor(() -> ((TextView) form.findViewById(R.id.input_service_provided)).getText().toString().equals(name), 10000));
        return name;
    }

    /** The rows of the catalogue, once Select services shows it. */
    public ViewGroup services() {
        assertTrue(system.waitFor(() -> system.current() instanceof SelectServices
                && ((ViewGroup) system.current().findViewById(R.id.containerRl)).getChildCount() > 1, 20000));
        return system.current().findViewById(R.id.containerRl);
    }

    /** Picks a start (at :00) and an end (at :30) in the operating-hours picker and taps OK. */
    public void pickHours(View form, int start, int end) {
        Activity main = system.current();
        form.findViewById(R.id.input_operating_hours).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        List<View> views = new ArrayList<>();
        collect(((DialogFragment) main.getFragmentManager().findFragmentByTag("Timepickerdialog")).getView(), views);
        int hour = start;
        for (View v : views) {
            if (v instanceof TimePicker) {
                ((TimePicker) v).setHour(hour);
                ((TimePicker) v).setMinute(hour == start ? 0 : 30);
                hour = end;
            }
        }
        for (View v : views) {
            if (v instanceof Button && ((Button) v).getText().toString().equals(main.getString(android.R.string.ok))) v.performClick();
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void collect(View view, List<View> into) {
        into.add(view);
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            collect(((ViewGroup) view).getChildAt(i), into);
        }
    }

    /** Signs up, verifies the phone and finishes sign-up with a photo, an address, a service and hours. */
    public void finishSignUp() throws IOException {
        View form = verifyPhone().getView();
        pickProfilePhoto(form);
        fill(form, R.id.input_name, "Abebe Kebede");
        pickAddress(form);
        pickService(form, 3);
        pickHours(form, 8, 17);
        form.findViewById(R.id.btn_sign_up).performClick();
        waitFor(SentForReviewFragment.class);
    }

    /** The text of the dialog showing, or null. */
    public String dialogText() {
        Dialog dialog = system.dialog();
        TextView message = dialog == null ? null : dialog.findViewById(R.id.textMessage);
        return message == null ? null : message.getText().toString();
    }

    public void dismissDialog() {
        system.dialog().dismiss();
    }

    /** Answers the screen that the app started for a result as the picker app would: RESULT_OK with the file. */
    public void answerPick(Activity activity, ShadowActivity.IntentForResult started, File file) {
        assertNotNull("nothing started for a result", started);
        shadowOf(activity).callOnActivityResult(started.requestCode, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(file)));
    }

    public File jpeg(String name) throws IOException {
        File file = new File(system.current().getExternalCacheDir(), name);
        try (FileOutputStream out = new FileOutputStream(file)) {
            Bitmap.createBitmap(120, 80, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        return file;
    }

    public File file(String name, String content) throws IOException {
        File file = new File(system.current().getExternalCacheDir(), name);
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(content.getBytes("UTF-8"));
        }
        return file;
    }
}
